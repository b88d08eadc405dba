/*
 * Tests the main screen with Robolectric and provides static helpers that the other test classes
 * reuse. The helpers launch the screen, wait out the ad SDK's background work, read an icon's
 * resource id, click a popup menu item and read dialog text. The tests cover what launch shows and
 * does online and offline, the terms dialog on the first tap, the permission request before the
 * call screen, each menu entry and the exit dialog. launchAfterTerms stores the first run as done
 * before launching, and the other tests see the first-run state.
 */
package com.caldador.panda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applovin.sdk.AppLovinSdk;
import com.caldador.panda.utils.AdsModel;
import com.caldador.panda.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VidTalkMainActivityTest {
    /**
     * The two permissions the call needs, and granting both lets onRequestPermissionsResult open
     * the call screen.
     */
    static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    final Application app = RuntimeEnvironment.getApplication();

    static VidTalkMainActivity launch() {
        // setup() drives create, start, resume and visible, so the work done on resume has run
        // when this returns.
        return Robolectric.buildActivity(VidTalkMainActivity.class).setup().get();
    }

    VidTalkMainActivity launchAfterTerms() {
        Constant.isFirstRunAppUpdate(app, false);
        return launch();
    }

    /** Lets the ad SDK's threads end what they started (up to 30 s). */
    static void idleWhileShown(View view) throws InterruptedException {
        // Each round sleeps 200 ms of real time for the SDK's own threads and then advances the
        // paused main looper by 200 ms. The loop ends as soon as the view is INVISIBLE or GONE, or
        // after 150 rounds.
        for (int i = 0; i < 150 && view.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** A load asked for while the ad SDK starts may stay unanswered. */
    static void waitForAdSdkStart() throws InterruptedException {
        // A throwaway view serves as a flag: the init callback hides it, and idleWhileShown waits
        // for that.
        View sdkStarting = new View(RuntimeEnvironment.getApplication());
        AppLovinSdk.getInstance(sdkStarting.getContext()).initializeSdk(configuration -> sdkStarting.setVisibility(View.GONE));
        idleWhileShown(sdkStarting);
    }

    static int iconOf(ImageView imageView) {
        // Works only for drawables that Robolectric created from a resource, since its shadow
        // records that resource id.
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    static void clickMenuItem(VidTalkMainActivity activity, int position) {
        // The more-options image opens a popup list. Idling the main looper lets the popup show
        // before its ListView is clicked at the given position, and idling again runs the click's
        // effects.
        activity.findViewById(R.id.imgMoreOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Explicit intents give the target class name, and implicit ones, such as a VIEW of a URL,
        // give their data string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void launchShowsProfileAndDoesTheFirstRunOnlineWork() {
        // Saved before launch, so the new screen finds this name and gender code 2, which is
        // female.
        Constant.setUserName(app, "Ann");
        Constant.setGender(app, 2);
        VidTalkMainActivity activity = launch();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.txtDisplayName)).getText().toString());
        assertEquals(R.drawable.ic_female_icon, iconOf(activity.findViewById(R.id.imgGenderType)));
        // On a first online run, launch is expected to open the privacy policy, mark the referrer
        // as loaded, fill four emoji names and add one banner view.
        assertEquals(app.getString(R.string.privacy_policy_url), nextStarted());
        assertTrue(Constant.isLoaded(app));
        assertEquals(4, Constant.EMOJI_LIST.size());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.linearAdsBanner)).getChildCount());
    }

    @Test
    public void offlineSkipsOnlineWorkAndTapShowsNetworkError() {
        // A null active network makes Constant.isConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VidTalkMainActivity activity = launchAfterTerms();
        assertEquals("no gender saved", R.drawable.ic_male_icon, iconOf(activity.findViewById(R.id.imgGenderType)));
        assertFalse(Constant.isLoaded(app));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.linearAdsBanner)).getChildCount());
        ShadowDialog.getLatestDialog().dismiss(); // the one that onResume shows
        activity.findViewById(R.id.txtTapToCall).performClick();
        // A tap while offline is expected to show the network error dialog and start nothing.
        assertEquals(app.getString(R.string.network_error_title), dialogText(R.id.txtTileDialog));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstTapShowsTermsAndAcceptingGoesOnWithTheCall() {
        VidTalkMainActivity activity = launch();
        // Both the image and the text are expected to show the terms dialog while the first run is
        // pending, and no permission is requested yet.
        for (int id : new int[]{R.id.centerImage, R.id.txtTapToCall}) {
            activity.findViewById(id).performClick();
            assertEquals(app.getString(R.string.alertdialog_content), dialogText(android.R.id.message));
        }
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted. After that the first run must be stored as
        // false and the call must have gone on to the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constant.isFirstRunApp(app));
        assertEquals(VidTalkMainActivity.RC_CALL, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void resumeWithAdsOffKeepsTheCallButton() {
        // With ads off and the counter at 0, resume is expected to keep the tap-to-call text
        // visible instead of waiting for an ad.
        Constant.ADS_MODEL = new AdsModel(false, "b", "i");
        VidTalkMainActivity.fullAdsCounter = 0;
        assertEquals(View.VISIBLE, launchAfterTerms().findViewById(R.id.txtTapToCall).getVisibility());
    }

    @Test
    public void callAsksForPermissionsThenOpensTheCallScreenOnceGranted() {
        VidTalkMainActivity activity = launchAfterTerms();
        activity.findViewById(R.id.centerImage).performClick();
        assertEquals(VidTalkMainActivity.RC_CALL, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        // The callback is called directly with both permissions granted, since 0 is
        // PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(VidTalkMainActivity.RC_CALL, CALL_PERMISSIONS, new int[]{0, 0});
        assertEquals(VidTalkCallActivity.class.getName(), nextStarted());
    }

    @Test
    public void menuOpensPrivacyPolicyProfileRateUsAndShare() {
        VidTalkMainActivity activity = launchAfterTerms();
        // Menu positions are 0 privacy policy, 1 profile in edit mode, 2 rate dialog and 4 share,
        // while 3, settings, is tested in ProfileAndSettingsTest.
        clickMenuItem(activity, 0);
        assertEquals(app.getString(R.string.privacy_policy_url), nextStarted());
        clickMenuItem(activity, 1);
        // peek leaves the intent queued so that nextStarted can still read its class name.
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("isEdit", false));
        assertEquals(ProfileEditOrViewActivity.class.getName(), nextStarted());
        clickMenuItem(activity, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.caldador.panda", nextStarted());
        // With nothing that resolves a text/plain SEND, share is expected to show a no-apps dialog
        // and start nothing. Once one ResolveInfo is registered, the share intent starts and its
        // text ends with this package's store id.
        clickMenuItem(activity, 4);
        assertEquals("No apps found", dialogText(R.id.txtTileDialog));
        assertNull(shadowOf(app).getNextStartedActivity());
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        clickMenuItem(activity, 4);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.caldador.panda"));
    }

    @Test
    public void backAsksBeforeExiting() {
        VidTalkMainActivity activity = launchAfterTerms();
        // The first back shows the exit dialog with one banner inside. Its negative button closes
        // the dialog and keeps the activity, and after a second back the positive button finishes
        // the activity.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit", dialogText(R.id.txtTileDialog));
        assertEquals(1, ((ViewGroup) exit.findViewById(R.id.linearAdsBanner)).getChildCount());
        exit.findViewById(R.id.btnNegative).performClick();
        // Both must be false, meaning the dialog is closed and the activity is still alive.
        assertFalse(exit.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(activity.isFinishing());
    }
}
