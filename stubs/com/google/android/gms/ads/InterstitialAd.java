package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's interstitial ad class, which no registry here serves. It only lets
 * Activity_Share's field type compile; it shows no ads.
 */
public class InterstitialAd {
}
