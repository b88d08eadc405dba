package com.caldador.panda.utils;

public class AdsModel {
    private final boolean status;
    private final String banner_ads;
    private final String intrestitial_ads;

    public AdsModel(boolean status, String banner_ads, String intrestitial_ads) {
        this.status = status;
        this.banner_ads = banner_ads;
        this.intrestitial_ads = intrestitial_ads;
    }

    public boolean isStatus() {
        return status;
    }

    public String getBanner_ads() {
        return banner_ads;
    }

    public String getIntrestitial_ads() {
        return intrestitial_ads;
    }
}
