/*
 * Immutable holder for whether ads are on and for the banner and interstitial ad unit strings,
 * built by VidTalkApplication at start and read through Constant.ADS_MODEL.
 */
package com.caldador.panda.utils;

public class AdsModel {
    private final boolean status;
    private final String banner_ads;
    private final String interstitial_ads;

    public AdsModel(boolean status, String banner_ads, String interstitial_ads) {
        this.status = status;
        this.banner_ads = banner_ads;
        this.interstitial_ads = interstitial_ads;
    }

    public boolean isStatus() {
        return status;
    }

    public String getBanner_ads() {
        return banner_ads;
    }

    public String getInterstitial_ads() {
        return interstitial_ads;
    }
}
