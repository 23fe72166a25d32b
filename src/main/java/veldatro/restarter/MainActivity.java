/*
 * Shows a dialog of power actions that run as root, plus a Widget activity that makes a launcher
 * shortcut to this screen. onResume fills two parallel lists from shared preferences, skipping
 * each action whose hide key is true, and shows a dialog built from them that is reused until
 * Settings.isChanged asks for a rebuild. A tap runs the matching command through Shell.SU and
 * finishes; the extra last entry opens Settings instead.
 */
package veldatro.restarter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

import eu.chainfire.libsuperuser.Shell;

public class MainActivity extends Activity {

    /**
     * Set in onCreate, which Android runs before onResume, so addAction always has it.
     */
    static SharedPreferences sharedPreferences;
    AlertDialog menu;
    /**
     * Display titles; one entry longer than commands because the Settings title is appended last.
     */
    ArrayList<String> items = new ArrayList<>();
    /**
     * Shell commands at the same index as their titles in items.
     */
    ArrayList<String> commands = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from Settings after a hide entry was tapped, the menu is built afresh.
        if (menu == null || Settings.isChanged) {
            // Reset so later resumes reuse the built dialog instead of rebuilding it.
            Settings.isChanged = false;
            // Without clearing, a rebuild would append a second copy of every entry.
            items.clear();
            commands.clear();
            addAction("hide_poweroff", R.string.poweroff, "reboot -p");
            addAction("hide_restart", R.string.restart, "reboot");
            addAction("hide_restartrecovery", R.string.restartrecovery, "reboot recovery");
            addAction("hide_restarthot", R.string.restarthot, "setprop ctl.restart zygote");
            addAction("hide_systemui", R.string.restartsystemui, "pkill com.android.systemui");
            items.add(getString(R.string.settings));

            menu = new AlertDialog.Builder(this, R.style.Dialog_Material)
                    .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The index past the last command is Settings: with nothing hidden
                            // there are 5 commands and Settings is item 5; hiding one moves it to
                            // item 4.
                            if (i == commands.size()) {
                                startActivity(new Intent(MainActivity.this, Settings.class));
                            } else {
                                // The returned output is ignored; the activity closes straight
                                // after.
                                Shell.SU.run(commands.get(i));
                                finish();
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Back or an outside tap closes the activity as well, so no empty
                            // screen stays behind.
                            finish();
                        }
                    })
                    .create();
        }
        // Shown on every resume, including a return from Settings.
        menu.show();
    }

    void addAction(String key, int title, String command) {
        // A missing key reads as false, so every action is listed until its hide key is set.
        if (!sharedPreferences.getBoolean(key, false)) {
            items.add(getString(title));
            commands.add(command);
        }
    }

    public static class Widget extends Activity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, MainActivity.class));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // When Settings set the flag, the shortcut is installed by broadcast; otherwise the
            // launcher's create-shortcut request gets it back as the activity result.
            if (Settings.fromSettings) {
                // Cleared so a later launcher request takes the result path.
                Settings.fromSettings = false;
                sendBroadcast(shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT"));
            } else {
                setResult(RESULT_OK, shortcut);
            }
            finish();
        }
    }
}
