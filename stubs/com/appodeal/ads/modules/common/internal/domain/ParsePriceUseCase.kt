/*
 * Stand-in for the Appodeal SDK's price parser, which ships in the SDK and cannot be had here.
 */
package com.appodeal.ads.modules.common.internal.domain

class ParsePriceUseCase {

    /**
     * The number in a price text such as "$4.99", "4,99 €" or "1,299.00", or null when there is
     * none. A last separator followed by one or two digits is the decimal point; others group.
     */
    operator fun invoke(price: String?, currency: String?): Double? {
        val number = price?.let { NUMBER.find(it)?.value }?.filter { it.isDigit() || it == '.' || it == ',' }
            ?: return null
        val point = maxOf(number.lastIndexOf('.'), number.lastIndexOf(','))
        val digits = if (point >= 0 && number.length - point - 1 in 1..2) {
            number.substring(0, point).filter(Char::isDigit) + "." + number.substring(point + 1)
        } else {
            number.filter(Char::isDigit)
        }
        return digits.toDoubleOrNull()
    }

    private companion object {
        val NUMBER = Regex("\\d[\\d.,\\s]*")
    }
}
