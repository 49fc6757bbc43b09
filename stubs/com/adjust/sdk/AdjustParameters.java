/*
 * Stand-in for the Adjust SDK (see Adjust): the parameters that an event or a subscription
 * carries to partners and to callbacks.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustParameters {

    private final Map<String, String> partnerParameters = new LinkedHashMap<>();
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "partner=" + partnerParameters + ", callback=" + callbackParameters;
    }
}
