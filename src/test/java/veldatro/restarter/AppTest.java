/*
 * Robolectric tests that drive the real activities: each test gets a freshly set-up MainActivity
 * whose onResume has already shown the menu, and the helpers read the latest dialog's list, open
 * Settings through the menu's last entry, and tap preferences. Root commands land in the stub
 * Shell.SU list rather than running. Settings and Widget intents are only recorded by Robolectric,
 * so the tests build the next activity themselves from the started intent.
 */
package veldatro.restarter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.chainfire.libsuperuser.Shell;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * JUnit makes a new instance per test, so setup (create, start, resume) runs once per test and
     * the menu dialog is already showing.
     */
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    ListView menu() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    Settings openSettings() {
        // Position 5 is Settings only while all five actions are listed.
        menu().performItemClick(null, 5, 5);
        // Robolectric records the started intent without launching it, so Settings is built and
        // set up from that intent here.
        return Robolectric.buildActivity(Settings.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
    }

    static Dialog tap(Settings settings, String key) {
        // Returns the most recent dialog, which is an earlier one when this tap opened none.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String opened(Intent intent) {
        // Class name of the component the shortcut would launch.
        return intent.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT).getComponent().getClassName();
    }

    @Test
    public void menuRunsRestartAsRoot() {
        // Five actions plus the Settings entry.
        assertEquals(6, menu().getCount());
        assertEquals("Settings", menu().getItemAtPosition(5));
        menu().performItemClick(null, 1, 1);
        // The last element is read because the static list keeps commands from earlier tests.
        assertEquals("reboot", Shell.SU.commands.get(Shell.SU.commands.size() - 1));
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void hiddenActionLeavesMenu() {
        Settings settings = openSettings();
        assertEquals("Hide: Power off", settings.findPreference("hide_poweroff").getTitle());
        tap(settings, "hide_restart");
        assertTrue(((CheckBoxPreference) settings.findPreference("hide_restart")).isChecked());
        assertTrue(Settings.isChanged);
        // Pausing then resuming reruns onResume, which rebuilds because isChanged is set: Restart
        // is gone, so 4 actions plus Settings make 5 and recovery moves up to index 1.
        main.pause().resume();
        assertEquals(5, menu().getCount());
        assertEquals("Restart to recovery", menu().getItemAtPosition(1));
        assertFalse(Settings.isChanged);
    }

    @Test
    public void licencesShowBothNotices() {
        Dialog dialog = tap(openSettings(), "about_opensource");
        // The licences dialog is the platform AlertDialog; its view is a WebView whose loaded HTML
        // is checked.
        String html = shadowOf((WebView) shadowOf((android.app.AlertDialog) dialog).getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("LicensesDialog") && html.contains("Libsuperuser"));
    }

    @Test
    public void translationsListTranslatorsAndOpenPage() {
        Settings settings = openSettings();
        AlertDialog dialog = (AlertDialog) tap(settings, "about_translations");
        assertEquals("Finnish: Aino Laine\nGerman: Jonas Becker\nTurkish: Deniz Arslan", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs work posted to the main thread, so the started activity is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://translations.example/restarter/values/strings.xml", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void thirdAuthorTapThanks() {
        Settings settings = openSettings();
        tap(settings, "author");
        // The second tap must leave no dialog showing; the third shows the thanks.
        assertFalse(tap(settings, "author").isShowing());
        assertEquals("Aino Laine, Jonas Becker", message(tap(settings, "author")));
    }

    @Test
    public void tickingDisableAdsWarns() {
        Settings settings = openSettings();
        tap(settings, "disable_ads");
        assertEquals(settings.getString(R.string.disable_ads_warn), ShadowToast.getTextOfLatestToast());
        // Cleared so the second tap, which unticks, is shown to raise no toast of its own.
        ShadowToast.reset();
        tap(settings, "disable_ads");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void versionOpensMarket() {
        Settings settings = openSettings();
        assertEquals("5.2", settings.findPreference("version").getSummary());
        tap(settings, "version");
        assertEquals("market://details?id=veldatro.restarter", shadowOf(settings).getNextStartedActivity().getDataString());
        // From here startActivity throws when nothing handles the intent, so the second tap passes
        // only if Settings copes with no market app.
        shadowOf(settings.getApplication()).checkActivities(true);
        tap(settings, "version");
    }

    @Test
    public void upArrowFinishes() {
        Settings settings = openSettings();
        assertTrue((settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Simulates the up arrow, delivered as the home menu item.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void addWidgetInstallsShortcut() {
        Settings settings = openSettings();
        tap(settings, "add_widget");
        // Only onCreate is needed; Settings.fromSettings is still set from the tap, so the
        // broadcast path runs.
        Robolectric.buildActivity(MainActivity.Widget.class, shadowOf(settings).getNextStartedActivity()).create();
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals(MainActivity.class.getName(), opened(broadcast));
        assertFalse(Settings.fromSettings);
    }

    @Test
    public void launcherWidgetReturnsShortcut() {
        // Started as the launcher would, with no flag set, so the shortcut comes back as the
        // result and nothing is broadcast.
        Activity widget = Robolectric.buildActivity(MainActivity.Widget.class).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(widget).getResultCode());
        assertEquals(MainActivity.class.getName(), opened(shadowOf(widget).getResultIntent()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
