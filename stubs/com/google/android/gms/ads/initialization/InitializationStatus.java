/*
 * Stand-in for Google Mobile Ads (see MobileAds): the state after start-up.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
