/*
 * Runs the app's home screen: it shows the stored display name and gender icon, loads a banner,
 * and turns a tap on the center image or the call text into a video-call launch. A tap goes first
 * through a terms dialog on first run. After that it either shows an interstitial ad (when the
 * static counter is 0) or calls connect(), which checks camera and microphone permission before
 * starting VidTalkCallActivity; closing the ad also leads to connect(). onResume resets the
 * counter once it reaches three and preloads the next interstitial, with the call button swapped
 * for a waiting message while loading. Ad settings, first-run and referrer flags and the emoji
 * list live in Constant, which this screen reads and updates.
 */
package com.caldador.panda;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.caldador.panda.utils.Constant;

import java.io.IOException;
import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VidTalkMainActivity extends AppCompatActivity {
    public static final int RC_CALL = 111;
    ImageView imgMoreOption;
    ImageView imgGenderType;
    ImageView centerImage;
    LinearLayout linGender;
    TextView txtTapToCall, txtWaitingMessage, txtDisplayName;
    MaxInterstitialAd interstitialAd;
    MaxAdView adView;
    /**
     * Static, so the count survives this activity being recreated within the same process. Each
     * call tap adds one; at 0 the tap goes through the interstitial, otherwise straight to
     * connect(), and onResume sets it back to 0 once it reaches 3. Example: tap 1 shows the ad (0
     * to 1), taps 2 and 3 connect directly (to 2, then 3), and the next resume resets it so tap 4
     * shows an ad again.
     */
    public static int fullAdsCounter = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, or the window
        // rejects the request with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vid_talk_main_activity);
        // Views must be bound here before the listeners below use them.
        initialization();
        try {
            // Errors from reading the asset folder are only logged, so the screen still opens with
            // an unfilled emoji list.
            getEmojisList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        centerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On first run the tap only opens the terms dialog and returns without touching
                // the counter; the dialog's accept button then runs the same ad-or-call step.
                if (Constant.isFirstRunApp(VidTalkMainActivity.this)) {
                    showTermsDialog();
                    return;
                }
                // Same choice as the tap-to-call text below: the ad is offered only when the
                // counter is 0, and the counter grows even when showAdsFullScreen fell back to
                // connect() or showed the network dialog. Example: offline with counter 0, the
                // first tap shows the error and leaves the counter at 1, so the next tap goes
                // straight to connect().
                if (fullAdsCounter==0){
                    showAdsFullScreen();
                }else {
                    connect();
                }
                fullAdsCounter++;
            }
        });
        txtTapToCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.isFirstRunApp(VidTalkMainActivity.this)) {
                    showTermsDialog();
                } else {
                    if (fullAdsCounter==0){
                        showAdsFullScreen();
                    }else {
                        connect();
                    }
                    fullAdsCounter++;
                }
            }
        });
        linGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender row opens the profile screen in edit mode, the same way as the
                // profile-settings menu item.
                Intent intent = new Intent(VidTalkMainActivity.this, ProfileEditOrViewActivity.class);
                intent.putExtra("isEdit", true);
                startActivity(intent);
            }
        });
        imgMoreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(VidTalkMainActivity.this, imgMoreOption);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.activity_main_drawer, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every branch returns true, including default, so any menu item click
                        // counts as handled.
                        switch (item.getItemId()) {
                            case R.id.nav_privacy:
                                Constant.privacyPolicy(VidTalkMainActivity.this);
                                return true;
                            case R.id.nav_profile_setting: {
                                Intent intent = new Intent(VidTalkMainActivity.this, ProfileEditOrViewActivity.class);
                                intent.putExtra("isEdit", true);
                                startActivity(intent);
                            }
                            return true;
                            case R.id.nav_rate:
                                Constant.rateusDialog(VidTalkMainActivity.this);
                                return true;
                            case R.id.nav_settings: {
                                Intent intent = new Intent(VidTalkMainActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            case R.id.nav_share: {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // The shared text is the app name followed by a store link built
                                // from this package name.
                                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " app install from this link https://play.google.com/store/apps/details?id=" + getPackageName());
                                intent.setType("text/plain");
                                // Sending is checked first so a device with no app for ACTION_SEND
                                // gets a message dialog instead of a failed start.
                                if (Constant.isAvailable(intent, VidTalkMainActivity.this)) {
                                    startActivity(intent);
                                } else {
                                    showDialogCustomMessage("No apps found", "There is no app availalbe for this task. Please install apps first to perform this action!");
                                }
                                return true;
                            }
                            default:
                                return true;
                        }

                    }
                });
                popup.show();
            }
        });
        // The banner is only requested when online, and any exception while creating it is logged
        // instead of crashing onCreate.
        if (Constant.isConnected(this)) {
            try {
                addBannerAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views, fills them from stored profile values and starts the one-time install
     * referrer check.
     */
    void initialization() {
        imgMoreOption = findViewById(R.id.imgMoreOption);
        imgGenderType = findViewById(R.id.imgGenderType);
        txtDisplayName = findViewById(R.id.txtDisplayName);
        linGender = findViewById(R.id.linGender);
        centerImage = findViewById(R.id.centerImage);
        txtTapToCall = findViewById(R.id.txtTapToCall);
        txtWaitingMessage = findViewById(R.id.txtWaitingMessage);
        boolean isFirstTime = Constant.isFirstRunApp(this);
        String displayName = Constant.getUserName(VidTalkMainActivity.this);
        int gender = Constant.getGender(this);
        // The privacy policy opens automatically only when online and the first-run flag is still
        // set; the flag is cleared later, when the terms dialog is accepted.
        if (Constant.isConnected(this) && isFirstTime) {
            Constant.privacyPolicy(this);
        }
        // Gender code 2 selects the female icon and 3 the combined icon; any other value,
        // including an unset default, falls back to the male icon.
        if (gender == 2) {
            imgGenderType.setImageResource(R.drawable.ic_female_icon);
        } else if (gender == 3) {
            imgGenderType.setImageResource(R.drawable.ic_male_female_icon);
        } else {
            imgGenderType.setImageResource(R.drawable.ic_male_icon);
        }
        txtDisplayName.setText(displayName);
        loadInstallReferrer();
    }

    /**
     * Shows the call controls and hides the waiting text; hideAdsLoader uses it to restore the
     * screen after an interstitial load ends.
     */
    void showContinueButton() {
        centerImage.setVisibility(View.VISIBLE);
        txtTapToCall.setVisibility(View.VISIBLE);
        txtWaitingMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides both call controls while an interstitial loads, so no second tap can start a call
     * before the ad is ready.
     */
    void hideContinueButton() {
        centerImage.setVisibility(View.INVISIBLE);
        txtTapToCall.setVisibility(View.INVISIBLE);
        txtWaitingMessage.setVisibility(View.VISIBLE);
    }

    void showAdsLoader() {
        hideContinueButton();
    }

    void hideAdsLoader() {
        showContinueButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Starts the call screen only when both camera and audio permissions are held; otherwise it
     * asks for them under RC_CALL, and EasyPermissions calls this method again after a full grant.
     */
    @AfterPermissionGranted(RC_CALL)
    private void connect() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivity(new Intent(this, VidTalkCallActivity.class));
        } else {
            EasyPermissions.requestPermissions(this, "Need some permissions", RC_CALL, perms);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the user must confirm in the exit dialog.
        showExitDialog();
    }

    /**
     * Builds a full-screen, non-cancelable confirm dialog from the shared custom layout, so only
     * its two buttons can close it.
     */
    public void showExitDialog() {
        final Dialog dialogCustomExit = new Dialog(this, R.style.AdsDialog);
        dialogCustomExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCustomExit.setContentView(R.layout.cust_dialouge_layout);
        dialogCustomExit.setCancelable(false);
        dialogCustomExit.show();
        dialogCustomExit.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        TextView txtTileDialog = dialogCustomExit.findViewById(R.id.txtTileDialog);
        TextView txtMessageDialog = dialogCustomExit.findViewById(R.id.txtMessageDialog);
        Button btnNegative = dialogCustomExit.findViewById(R.id.btnNegative);
        Button btnPositive = dialogCustomExit.findViewById(R.id.btnPositive);
        LinearLayout linearAdsBanner = dialogCustomExit.findViewById(R.id.linearAdsBanner);
        // The dialog's own banner is created only when online and is destroyed in the dismiss
        // listener, so each dialog releases its ad whichever button closes it.
        if (Constant.isConnected(this)) {
            MaxAdView adView = new MaxAdView(Constant.ADS_MODEL.getBanner_ads(), MaxAdFormat.BANNER, this);
            linearAdsBanner.addView(adView);
            adView.loadAd();
            dialogCustomExit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adView.destroy();
                }
            });
        }
        txtTileDialog.setText("Exit");
        txtMessageDialog.setText("Are you sure want to exit from app?");
        btnPositive.setText("Yes");
        btnNegative.setText("No");
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustomExit.dismiss();
                // The dialog is dismissed before finish() so the window is gone and its banner
                // destroyed before the activity ends.
                finish();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustomExit.dismiss();
            }
        });
    }

    /**
     * Keeps the banner in the adView field so onDestroy can release it; when offline the field
     * stays null.
     */
    void addBannerAds() {
        LinearLayout linearAdsBanner = findViewById(R.id.linearAdsBanner);
        if (Constant.isConnected(this)) {
            adView = new MaxAdView(Constant.ADS_MODEL.getBanner_ads(), MaxAdFormat.BANNER, this);
            linearAdsBanner.addView(adView);
            adView.loadAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is checked on every return to this screen: from 3 it wraps to 0, which
        // starts a fresh interstitial load below.
        if (fullAdsCounter>=3){
            fullAdsCounter = 0;
        }

        if (fullAdsCounter==0){
            // At counter 0 the next tap will want an interstitial, so one is preloaded now; for
            // counters 1 and 2 nothing loads.
            reloadFullAds();
        }
    }

    @Override
    public void onDestroy() {
        // The banner created in addBannerAds and the interstitial are destroyed before
        // super.onDestroy(). They stay null when the device was offline.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the interstitial only if it finished loading; if not, the call starts at once without
     * an ad. Offline, neither happens and a network error dialog is shown.
     */
    void showAdsFullScreen() {
        if (Constant.isConnected(VidTalkMainActivity.this)) {
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showAd();
            } else {
                connect();
            }
        } else {
            showDialogCustomMessage(getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message));
        }
    }

    /**
     * Single-button message dialog: the No button is hidden, and since the dialog is not
     * cancelable, Ok is the only way to close it.
     */
    public void showDialogCustomMessage(String title, String description) {
        final Dialog dialogCustomMessage = new Dialog(this, R.style.AdsDialog);
        dialogCustomMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCustomMessage.setContentView(R.layout.cust_dialouge_layout);
        dialogCustomMessage.setCancelable(false);
        dialogCustomMessage.show();
        dialogCustomMessage.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        TextView txtTileDialog = dialogCustomMessage.findViewById(R.id.txtTileDialog);
        TextView txtMessageDialog = dialogCustomMessage.findViewById(R.id.txtMessageDialog);
        Button btnNegative = dialogCustomMessage.findViewById(R.id.btnNegative);
        Button btnPositive = dialogCustomMessage.findViewById(R.id.btnPositive);
        btnNegative.setVisibility(View.GONE);
        txtTileDialog.setText(title);
        txtMessageDialog.setText(description);
        btnPositive.setText("Ok");
        btnNegative.setText("No");
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustomMessage.dismiss();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustomMessage.dismiss();
            }
        });
    }

    /**
     * Keeps an already loaded interstitial and builds a new one only when none is ready. A thrown
     * exception restores the call button so the screen is not left on the waiting text; offline it
     * shows the network error dialog, on each resume where the counter is 0.
     */
    void reloadFullAds() {
        if (Constant.isConnected(VidTalkMainActivity.this)) {
            try {
                if (interstitialAd != null && interstitialAd.isReady()) {

                } else {
                    addFullscreenAds();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideAdsLoader();
            }
        } else {
            showDialogCustomMessage(getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message));
        }
    }

    private void addFullscreenAds() {
        // If the ads model is null, disabled, or has an empty interstitial id, no ad is requested,
        // and the call button stays. Else it is hidden until a load callback fires.
        if (Constant.ADS_MODEL != null) {
            if (Constant.ADS_MODEL.isStatus()) {
                if (Constant.ADS_MODEL.getInterstitial_ads() != null && !Constant.ADS_MODEL.getInterstitial_ads().equals("")) {
                    showAdsLoader();
                    // Any earlier ad object is destroyed before being replaced so it stops holding
                    // resources and no longer calls back into this screen.
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                    }
                    interstitialAd = new MaxInterstitialAd(Constant.ADS_MODEL.getInterstitial_ads(), this);
                    interstitialAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            hideAdsLoader();
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            // Closing a displayed ad is what moves the user on to the call, so the
                            // ad path ends in the same permission check as the direct path.
                            connect();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        // Load failure restores the call button; since the interstitial is then
                        // not ready, the next tap in showAdsFullScreen falls through to connect().
                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                            hideAdsLoader();
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                            // A display failure only restores the call button and does not start
                            // the call.
                            hideAdsLoader();
                        }
                    });
                    interstitialAd.loadAd();
                }
            }
        }
    }

    /**
     * Non-cancelable terms dialog with a single accept button, so first-run users can only
     * continue by accepting.
     */
    void showTermsDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(getResources().getString(R.string.alertdialog_content));
        alert.setIcon(R.drawable.ic_report_uer);
        alert.setCancelable(false);

        alert.setPositiveButton(getResources().getString(R.string.accept_process), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The first-run flag is cleared before the ad-or-call step, so later taps skip
                // this dialog and initialization no longer opens the privacy policy.
                Constant.isFirstRunAppUpdate(VidTalkMainActivity.this, false);
                if (fullAdsCounter==0){
                    showAdsFullScreen();
                }else {
                    connect();
                }
                fullAdsCounter++;
            }
        });
        alert.show();
    }
    /**
     * Runs the referrer connection only when online and the stored loaded flag is false; the flag
     * is set on OK or FEATURE_NOT_SUPPORTED, so only SERVICE_UNAVAILABLE leaves it false and the
     * check is tried again on a later launch.
     */
    void loadInstallReferrer(){
        boolean isLoaded = Constant.isLoaded(VidTalkMainActivity.this);
        if(Constant.isConnected(VidTalkMainActivity.this) && !isLoaded){
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(VidTalkMainActivity.this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            Log.d("Install_Reffer", " Connection established");
                            Constant.isLoadedUpdate(VidTalkMainActivity.this,true);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            Log.d("Install_Reffer", " API not available on the current Play Store app.");
                            Constant.isLoadedUpdate(VidTalkMainActivity.this,true);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            Log.d("Install_Reffer", " Connection couldn't be established.");
                            break;
                    }
                    // The connection is closed after any setup result, including codes that match
                    // none of the cases.
                    referrerClient.endConnection();
                }
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }
    /**
     * Replaces Constant.EMOJI_LIST with the file names found in the assets emojis folder and
     * returns that same list. An IOException from listing reaches the caller before the list is
     * replaced.
     */
    public ArrayList<String> getEmojisList() throws IOException {
        String[] list = getAssets().list("emojis");
        Constant.EMOJI_LIST = new ArrayList<>();
        for (int i = 0; i < list.length; i++) {
            Constant.EMOJI_LIST.add(list[i]);
        }
        return Constant.EMOJI_LIST;
    }
}
