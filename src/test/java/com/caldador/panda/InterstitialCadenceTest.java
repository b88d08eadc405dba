/*
 * Checks how the main screen handles resume when the interstitial counter reaches its limit. The
 * counter resets, and a waiting message replaces the call button while an ad load is tried. A
 * failed load brings the button back, so a tap goes straight to the permission request.
 */
package com.caldador.panda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.caldador.panda.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Its own class, so that the ad SDK starts afresh in a new JVM. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialCadenceTest {
    @Test
    public void resumeWrapsTheCounterAndWaitsForANewInterstitial() throws InterruptedException {
        VidTalkMainActivityTest.waitForAdSdkStart();
        Constant.isFirstRunAppUpdate(RuntimeEnvironment.getApplication(), false);
        // Starting at 3, the launch is expected to wrap the counter to 0 and show the waiting
        // message in place of the call image.
        VidTalkMainActivity.fullAdsCounter = 3;
        VidTalkMainActivity activity = VidTalkMainActivityTest.launch();
        View waiting = activity.findViewById(R.id.txtWaitingMessage);
        assertEquals(0, VidTalkMainActivity.fullAdsCounter);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.centerImage).getVisibility());

        // Waits until the waiting message stops being visible, which here follows the ad load
        // failing.
        VidTalkMainActivityTest.idleWhileShown(waiting);
        assertEquals("a failed load brings the call button back", View.VISIBLE, activity.findViewById(R.id.centerImage).getVisibility());
        activity.findViewById(R.id.centerImage).performClick();
        assertEquals("with no ad ready the tap connects", VidTalkMainActivity.RC_CALL,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        // With the counter at 2, a fresh launch is expected not to request a new interstitial, so
        // interstitialAd stays null.
        VidTalkMainActivity.fullAdsCounter = 2;
        assertNull("no reload between ads", VidTalkMainActivityTest.launch().interstitialAd);
    }
}
