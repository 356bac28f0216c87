/*
 * Shows a licence agreement dialog once per app version code and remembers acceptance in the
 * default shared preferences. showEula builds its key from the eula_prefix string plus
 * versionCode, so a new versionCode brings the dialog back. While the dialog is up the activity is
 * held in portrait, and both buttons hand orientation back to the sensor.
 */
package com.garmeno.PokeCatchHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class EulaChecker {
    private Activity activity;

    public EulaChecker(Activity context) {
        activity = context;
    }

    /**
     * Looks up this app's own package info; on NameNotFoundException the stack trace is printed
     * and null is returned.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void showEula() {
        final PackageInfo versionInfo = getPackageInfo();
        final String eulaKey = activity.getString(R.string.eula_prefix) + versionInfo.versionCode;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
        if (!hasBeenShown) {
            String title = activity.getString(R.string.app_name) + "v" + versionInfo.versionName;
            String message = activity.getString(R.string.eula_string);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Not cancelable, so back or an outside touch cannot dismiss it; the user must press
            // accept or cancel.
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(eulaKey, true);
                            // commit writes synchronously, so the flag is stored before the dialog
                            // closes and later showEula calls for this versionCode skip the
                            // dialog.
                            editor.commit();
                            dialog.dismiss();

                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }

                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Cancel stores nothing, so the dialog appears again on the next call; the
                    // activity is finished.
                    activity.finish();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }).create().show();
        }
    }
}
