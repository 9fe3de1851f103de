/*
 * Shared activity base that opens the app's private preferences in onCreate and builds the options
 * menu from them, choosing the admin or the normal menu from a stored flag. Item selection handles
 * about, settings, logout, add and home, and passes anything else to the superclass. Logout asks
 * first, then clears the stored credentials, sets the first-start flag and finishes this activity.
 */
package com.syvinor.q_tool.lib.presentation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.syvinor.q_tool.lib.Constants;
import com.syvinor.q_tool.lib.R;

/**
 * Base Activity for sharing basic functionality.
 */

public class BaseActivity extends ActionBarActivity {

    /**
     * Assigned in onCreate and again on every menu selection; onCreateOptionsMenu relies on
     * onCreate having run first.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences(Constants.PREFERENCES, MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // A missing flag counts as non-admin, so the normal menu is inflated.
        boolean admin = preferences.getBoolean(Constants.USER_ADMIN_PREFERENCE, false);
        MenuInflater inflater = getMenuInflater();
        if (admin) {
            inflater.inflate(R.menu.admin_menu, menu);
        } else {
            inflater.inflate(R.menu.menu, menu);
        }
        return true;
    }

    /**
     * Looks the package name up through PackageManager and returns null if the lookup throws
     * NameNotFoundException.
     */
    private static String getPackageName(Context context) {
        String applicationName = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            applicationName = ai.packageName;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        // Fetches the preferences and a new editor again, so the logout listener below writes
        // through this editor.
        preferences = getSharedPreferences(Constants.PREFERENCES, MODE_PRIVATE);
        editor = preferences.edit();

        // Library resource ids are not constant, so no switch here
        int itemId = item.getItemId();
        if (itemId == R.id.menu_about_menu) {
            String versionName;
            try {
                // A failed lookup leaves the title showing unknown as the version.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(this), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "unknown";
                e.printStackTrace();
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.app_name) + " Version: " + versionName);
            // about_message is a format string that receives the add_menu label.
            alert.setMessage(String.format(getString(R.string.about_message), getString(R.string.add_menu)));
            alert.setPositiveButton(R.string.ok, null);
            alert.show();

        } else if (itemId == R.id.menu_settings_menu) {
            Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(i);

        } else if (itemId == R.id.menu_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through Yes or No.
            builder.setMessage(getString(R.string.logout_question)).setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override public void onClick(@SuppressWarnings("unused") DialogInterface dialog,
                                    @SuppressWarnings("unused") int id) {
                            // The cleared username and password and the first-start flag are
                            // committed together before finish closes only this activity.
                            editor.putString(Constants.USERNAME, "");
                            editor.putString(Constants.PASSWORD, "");
                            editor.putBoolean(Constants.FIRST_START_PREFERENCE, true);
                            editor.commit();
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog,
                                    @SuppressWarnings("unused") int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else if (itemId == R.id.menu_add) {
            Intent j = new Intent(this, CreateActivity.class);
            startActivity(j);

        } else if (itemId == android.R.id.home) {
            // The action bar home button behaves the same as the Back key.
            onBackPressed();

        } else {
            // Any other item goes to the superclass, whose result is returned.
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

}
