/*
 * Builds the settings screen from a preference XML resource and attaches click behaviour to
 * individual entries by key. The five hide entries get a composed title and a listener that raises
 * the static isChanged flag. The other entries open dialogs (licenses, translations, thanks),
 * start the widget activity while setting the static fromSettings flag, warn with a toast, or open
 * a store listing. Both static flags are package-visible and are only ever set to true here.
 */
package veldatro.restarter;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public class Settings extends PreferenceActivity {

    /**
     * Set to true only when the widget activity is started from this screen; nothing in this class
     * resets it.
     */
    static boolean fromSettings;
    /**
     * Static, so the value outlives this activity instance and is shared by every instance.
     */
    static boolean isChanged = false;
    /**
     * Counts taps on the author entry since the last reset; onCreate zeroes it, so recreating the
     * activity restarts the count.
     */
    int click;
    /**
     * Used to put each translation credit on its own line in the translations dialog.
     */
    String lineSeperator = System.getProperty("line.separator");

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        click = 0;

        // The theme is applied before the preference hierarchy is inflated from the XML resource.
        setTheme(R.style.SettingsTheme);
        addPreferencesFromResource(R.xml.preferences);

        // Each title reads "<hide>: <action>". Every key looked up here must exist in the XML, or
        // findPreference returns null and the call throws.
        findPreference("hide_poweroff").setTitle(getString(R.string.hide) + ": " + getString(R.string.poweroff));
        preferenceClickListener("hide_poweroff");
        findPreference("hide_restart").setTitle(getString(R.string.hide) + ": " + getString(R.string.restart));
        preferenceClickListener("hide_restart");
        findPreference("hide_restartrecovery").setTitle(getString(R.string.hide) + ": " + getString(R.string.restartrecovery));
        preferenceClickListener("hide_restartrecovery");
        findPreference("hide_restarthot").setTitle(getString(R.string.hide) + ": " + getString(R.string.restarthot));
        preferenceClickListener("hide_restarthot");
        findPreference("hide_systemui").setTitle(getString(R.string.hide) + ": " + getString(R.string.restartsystemui));
        preferenceClickListener("hide_systemui");

        findPreference("about_opensource").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Notices notices = new Notices();
                // Both listed libraries are credited under the Apache 2.0 license.
                notices.addNotice(new Notice("LicensesDialog", "http://psdev.de", "Copyright 2013 Max Example <contact@licenses.example>", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Libsuperuser", "https://github.com/Chainfire/libsuperuser", "Copyright 2012 Sam Example", new ApacheSoftwareLicense20()));

                // A new dialog is built on every click, so the notices are rebuilt each time.
                new LicensesDialog.Builder(Settings.this)
                        .setNotices(notices)
                        .setTitle(getString(R.string.opensources))
                        .setCloseText(R.string.ok)
                        .build()
                        .show();
                // Returning false leaves the click unconsumed, so default preference handling
                // still runs.
                return false;
            }
        });

        findPreference("about_translations").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Settings.this, R.style.Dialog_Material);
                dialog.setTitle(getString(R.string.translations))
                        .setMessage(
                                getString(R.string.finnish) + ": Aino Laine" + lineSeperator +
                                        getString(R.string.german) + ": Jonas Becker" + lineSeperator +
                                        getString(R.string.turkish) + ": Deniz Arslan"
                        )
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Left empty because the button only needs to close the dialog, which
                            // AlertDialog does on any button press.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setNeutralButton(R.string.join_translations, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the translation page in whichever app handles ACTION_VIEW
                                // for that URL.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://translations.example/restarter/values/strings.xml"));
                                startActivity(browserIntent);
                            }
                        })
                        .show();
                return false;
            }
        });

        // Every third tap on the author entry shows the thanks dialog
        findPreference("author").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // For example, taps 1 and 2 only count. Tap 3 shows the dialog and resets the
                // count to 0, so tap 6 shows it again.
                click++;
                if (click == 3) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Settings.this, R.style.Dialog_Material);
                    dialog.setTitle(getString(R.string.thanks))
                            .setMessage("Aino Laine, Jonas Becker")
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    click = 0;
                                }
                            })
                            .show();
                    // The reset happens right after show(), so the count restarts even if the
                    // dialog is closed without pressing OK.
                    click = 0;
                }
                return false;
            }
        });

        findPreference("add_widget").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Settings.this, MainActivity.Widget.class);
                startActivity(i);
                // startActivity returns before the new activity starts, so the flag is already set
                // when the widget activity runs.
                fromSettings = true;
                return false;
            }
        });

        findPreference("disable_ads").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads the stored disable_ads value at click time, treating a missing value as
                // true, and shows the warning toast when it is true.
                if (MainActivity.sharedPreferences.getBoolean("disable_ads", true)) {
                    Toast.makeText(getApplicationContext(), R.string.disable_ads_warn, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        // The version summary is a fixed string, not read from the package info.
        findPreference("version").setSummary("5.2");
        findPreference("version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The market: scheme asks a store app to show this package's listing.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=veldatro.restarter"));
                try {
                    // If no app can handle market: URIs, the exception is swallowed and the tap
                    // does nothing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return false;
            }
        });
    }

    /**
     * Every tap on the entry sets the shared isChanged flag, even if a second tap restores the
     * old value, and nothing in this class ever clears it.
     */
    public void preferenceClickListener(String preference) {
        findPreference(preference).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                isChanged = true;
                // Returning true marks the click as consumed by this listener.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both switch branches overwrite this initial value.
        boolean returnValue = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home/up arrow behaves like the back button.
                onBackPressed();
                returnValue = true;
                break;
            default:
                // Any other menu item falls through to the default PreferenceActivity handling.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
