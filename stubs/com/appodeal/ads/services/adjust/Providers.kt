/*
 * Stand-in for the Appodeal SDK's Adjust service types, which ship in the SDK and cannot be had
 * here.
 */
package com.appodeal.ads.services.adjust

typealias EventNameProvider = (String) -> String?

typealias PartnerParamsProvider = () -> Map<String, String>
