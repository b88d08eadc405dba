/*
 * Keeps process-wide static state, namely the ads model and the emoji names. It wraps the default
 * SharedPreferences for the first-run flag, the install-referrer flag, the display name and the
 * gender. It also has helpers for connectivity, the privacy policy page, a rate dialog and intent
 * resolution. Every setter writes with apply(), which updates the in-memory preferences at once
 * and saves to disk in the background, so a read right after a write sees the new value. The name
 * and gender keys are also the settings screen's preference keys, so values edited there are read
 * here.
 */
package com.caldador.panda.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.caldador.panda.R;

import java.util.ArrayList;

/** Shared state; the stored values live in the default SharedPreferences. */
public class Constant {
    public static final String KEY_FIRST_RUN = "first_run";
    public static final String KEY_INSTALL_REFERRER_LOADED = "install_referrer_loaded";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_GENDER = "gender";

    /**
     * Null until VidTalkApplication.onCreate sets it, and tests replace it to switch ads off.
     */
    public static AdsModel ADS_MODEL;
    /**
     * A mutable shared list that the call screen reads as file names under assets/emojis.
     */
    public static ArrayList<String> EMOJI_LIST = new ArrayList<>();

    static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isFirstRunApp(Context context) {
        // Defaults to true, so a fresh install counts as a first run until false is stored through
        // isFirstRunAppUpdate.
        return preferences(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void isFirstRunAppUpdate(Context context, boolean isFirstRun) {
        preferences(context).edit().putBoolean(KEY_FIRST_RUN, isFirstRun).apply();
    }

    public static boolean isLoaded(Context context) {
        return preferences(context).getBoolean(KEY_INSTALL_REFERRER_LOADED, false);
    }

    public static void isLoadedUpdate(Context context, boolean isLoaded) {
        preferences(context).edit().putBoolean(KEY_INSTALL_REFERRER_LOADED, isLoaded).apply();
    }

    public static String getUserName(Context context) {
        // With no stored name this returns the default_user_name resource, not null.
        return preferences(context).getString(KEY_USER_NAME, context.getString(R.string.default_user_name));
    }

    public static void setUserName(Context context, String userName) {
        preferences(context).edit().putString(KEY_USER_NAME, userName).apply();
    }

    /** 1 male, 2 female, 3 both; kept as text, as the settings' ListPreference keeps it. */
    public static int getGender(Context context) {
        // A missing value gives "1", which is male, and a stored text that is not an integer makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(preferences(context).getString(KEY_GENDER, "1"));
    }

    public static void setGender(Context context, int gender) {
        // Stored through String.valueOf, so 2 becomes "2" and matches both the ListPreference
        // values and getGender's parse.
        preferences(context).edit().putString(KEY_GENDER, String.valueOf(gender)).apply();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void privacyPolicy(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url))));
    }

    public static void rateusDialog(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Rate us");
        alert.setMessage("Enjoying " + context.getString(R.string.app_name) + "? Please rate it on the store.");
        alert.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens the store details page for this app's own package
                // name, so the link follows whatever package the app is built as.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
            }
        });
        // A null listener means the negative button only dismisses the dialog.
        alert.setNegativeButton("Later", null);
        alert.show();
    }

    public static boolean isAvailable(Intent intent, Context context) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, which are
        // the ones startActivity can pick, and true means at least one exists.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
