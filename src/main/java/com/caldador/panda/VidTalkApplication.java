/*
 * At process start, builds Constant.ADS_MODEL from the ad status flag and the banner and
 * interstitial unit strings in resources. Then it starts the AppLovin SDK with MAX mediation using
 * the SDK key resource.
 */
package com.caldador.panda;

import android.app.Application;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.caldador.panda.utils.AdsModel;
import com.caldador.panda.utils.Constant;

/** Fills Constant.ADS_MODEL from res/values/ads.xml and starts the AppLovin SDK. */
public class VidTalkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Constant.ADS_MODEL = new AdsModel(getResources().getBoolean(R.bool.ads_status),
                getString(R.string.banner_ads), getString(R.string.interstitial_ads));
        AppLovinSdkInitializationConfiguration configuration = AppLovinSdkInitializationConfiguration
                .builder(getString(R.string.applovin_sdk_key), this)
                .setMediationProvider(AppLovinMediationProvider.MAX)
                .build();
        // With a null listener nothing here waits for initialization to finish, so the tests poll
        // for it themselves.
        AppLovinSdk.getInstance(this).initialize(configuration, null);
    }
}
