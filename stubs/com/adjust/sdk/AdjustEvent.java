/*
 * Stand-in for the Adjust SDK (see Adjust): an event to track.
 */
package com.adjust.sdk;

public class AdjustEvent extends AdjustParameters {

    private final String eventToken;
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + eventToken + ", revenue=" + revenue + " " + currency
                + ", " + super.toString() + "}";
    }
}
