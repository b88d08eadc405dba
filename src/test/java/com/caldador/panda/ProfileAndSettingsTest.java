/*
 * Tests both ways of editing the profile: the profile screen reached from the main screen's gender
 * area, and the settings screen reached from its menu. Each time it checks that the relaunched
 * main screen shows the new name and gender icon. Each test first stores the first run as done so
 * that the main screen skips its first-run behaviour.
 */
package com.caldador.panda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.caldador.panda.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next intent the app started and checks that it carries CLEAR_TOP. It then builds
     * the main screen from that intent and compares the name text and the gender icon's resource
     * id.
     */
    void assertMainScreenShows(String name, int icon) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        VidTalkMainActivity main = Robolectric.buildActivity(VidTalkMainActivity.class, intent).setup().get();
        assertEquals(name, ((TextView) main.findViewById(R.id.txtDisplayName)).getText().toString());
        assertEquals(icon, VidTalkMainActivityTest.iconOf(main.findViewById(R.id.imgGenderType)));
    }

    ProfileEditOrViewActivity profileFromMainScreen() {
        Constant.isFirstRunAppUpdate(app, false);
        VidTalkMainActivityTest.launch().findViewById(R.id.linGender).performClick();
        // The click on the gender area is expected to start the profile screen, and that same
        // intent is replayed to build it.
        return Robolectric.buildActivity(ProfileEditOrViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void profileRefusesAnEmptyNameThenSavesAndShowsItOnTheMainScreen() {
        ProfileEditOrViewActivity profile = profileFromMainScreen();
        // Whitespace only, so saveProfile trims it to empty and must refuse it before storing the
        // both gender that is chosen next.
        profile.edtDisplayName.setText("  ");
        profile.findViewById(R.id.rbBoth).performClick();
        profile.btnSave.performClick();
        assertNotNull(profile.edtDisplayName.getError());
        assertFalse(profile.isFinishing());
        // Still 1, the default male, which shows that the refused save stored nothing.
        assertEquals(1, Constant.getGender(app));

        profile.edtDisplayName.setText("Bea");
        profile.btnSave.performClick();
        assertTrue(profile.isFinishing());
        // Gender 3 from the earlier rbBoth click maps to the combined male-female icon.
        assertMainScreenShows("Bea", R.drawable.ic_male_female_icon);
    }

    @Test
    public void settingsChangesShowOnTheMainScreenAndAnEmptyNameIsRefused() {
        Constant.isFirstRunAppUpdate(app, false);
        // Menu position 3 is expected to start SettingsActivity.
        VidTalkMainActivityTest.clickMenuItem(VidTalkMainActivityTest.launch(), 3);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference name = (EditTextPreference) fragment.findPreference(Constant.KEY_USER_NAME);
        // Calls the listener directly, and a blank name must return false, which a preference
        // takes as refusing the change.
        assertFalse(name.getOnPreferenceChangeListener().onPreferenceChange(name, " "));
        name.setText("Cleo"); // what the name's and the gender's dialogs set
        ((ListPreference) fragment.findPreference(Constant.KEY_GENDER)).setValue("2");
        // onBackPressed is called directly, and SettingsActivity overrides it to relaunch the main
        // screen and finish.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertMainScreenShows("Cleo", R.drawable.ic_female_icon);
    }
}
