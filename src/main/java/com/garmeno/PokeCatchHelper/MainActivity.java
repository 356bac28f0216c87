/*
 * Runs the app's launch screen: it shows the license prompt, builds an ad request whose
 * test-device list decides isTest, loads display preferences, and wires three buttons and an
 * options menu. The start button goes through startOverlay, which on API 23 and up first checks
 * the draw-over-other-apps permission. When that permission is missing, the system settings screen
 * opens with request code 251, and onActivityResult checks again on return. Both paths end in
 * restartService, which stops and restarts PokeHelperOverlay. The menu opens SettingsActivity with
 * a Reason extra and the isTest flag.
 */
package com.garmeno.PokeCatchHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements Callback {

    /**
     * Holds this activity and is set first in onCreate; restartService and the click listeners use
     * it, so they must not run before onCreate.
     */
    private Activity activity;

    /**
     * Preference-backed flags filled in onCreate; isTest comes from the ad request's test-device
     * check and is forwarded to SettingsActivity.
     */
    Boolean debugFeatures = false;
    Boolean fileLogging = false;
    Boolean isTest = false;
    Boolean showTimers = false;
    Boolean showWindow = false;

    /**
     * Stopping before starting makes a running overlay service go through onDestroy, which removes
     * its window, so the following start builds a fresh overlay with the current preferences; when
     * no service is running, the stop has no effect.
     */
    private void restartService() {
        final Intent intent = new Intent(activity, PokeHelperOverlay.class);
        activity.stopService(intent);
        activity.startService(intent);

    }

    public void startOverlay() {

        try {

            //Check if the application has draw over other apps permission or not?
            //This permission is by default available for API<23. But for API > 23
            //you have to ask for the permission in runtime
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Starts false, so if the permission check throws, the toast is shown and the code
                // falls through to opening the permission settings screen.
                boolean canDraw = false;
                try {
                    canDraw = Settings.canDrawOverlays(this);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (canDraw)
                    restartService();

                else {
                    //If the draw over permission is not available open the settings screen
                    //to grant the permission.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // 251 is the request code onActivityResult matches to know the user is
                    // returning from the permission screen.
                    startActivityForResult(intent, 251);
                }
            } else {
                restartService();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 251 is handled; results for any other code are ignored.
        switch (requestCode) {

            case 251: {
                try {
                    //Check if the permission is granted or not.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The grant is read again from Settings, and resultCode is not consulted.
                        if (!Settings.canDrawOverlays(activity)) {

                            //If permission is not granted display a toast.
                            Toast.makeText(this, "Sorry. Overlays need the permissions...", Toast.LENGTH_SHORT).show();
                        } else {

                            //If the permission is granted start the overlay.
                            restartService();
                        }
                    } else

                        //If the API is lower than 23 then start the overlay.
                        restartService();

                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_main);

        new EulaChecker(this).showEula();

        // Registered test-device IDs let isTestDevice below report whether this device is one of
        // them; that result sets isTest, which changes ad visibility, the file-logging default and
        // the device label.
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice("AD54F24E4DE6FF48006894F13D8E971B");
        adBuilder.addTestDevice("84F704986A172449CDCC5C5638046AFA");
        adBuilder.addTestDevice("4BEFBABD423C15F3F20AC35B01D7B686");
        adBuilder.addTestDevice("ED70C06C6C0929542E10FB4418FCAA39");
        adBuilder.addTestDevice("9164BF1DBBC4652F7C257AA6E24BB2C2");
        adBuilder.addTestDevice("2DB7E811A1A49866A2DBC7E8E0419AA6");
        adBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = adBuilder.build();
        isTest = adRequest.isTestDevice(this);

        debugFeatures = PrefsHelper.getBooleanPref(this, "pref_debug_features", false);
        // The file-logging default follows isTest, so on a test device logging is on until the
        // preference is set to false.
        fileLogging = PrefsHelper.getBooleanPref(this, "pref_file_logging", isTest);
        PrefsHelper.getStringPref(this, "pref_build", "");
        PrefsHelper.getStringPref(this, "pref_build", "");
        showTimers = PrefsHelper.getBooleanPref(this, "pref_show_timers", false);
        showWindow = PrefsHelper.getBooleanPref(this, "pref_show_window", true);

        AdView adView = findViewById(R.id.adView);
        // Ads are hidden only when this is a test device and pref_show_ads is false, and INVISIBLE
        // keeps the ad's layout space; every other case shows the view and loads the ad with the
        // request built above.
        if (isTest && !PrefsHelper.getBooleanPref(this, "pref_show_ads", true))
            adView.setVisibility(View.INVISIBLE);
        else {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }
        if (isTest) {
            TextView tv = findViewById(R.id.tvDeviceId);
            tv.setVisibility(View.VISIBLE);
            tv.setText("Is Test Device");
        }

        TextView tvQuickHelp = findViewById(R.id.tvQuickHelp);
        // The quick-help string resource is parsed as HTML so its markup renders as styled text.
        tvQuickHelp.setText(Html.fromHtml(getString(R.string.quickHelpHtml)));

        Button btnStart = findViewById(R.id.btnStartService);
        Button btnExit = findViewById(R.id.btnClose);
        Button btnPokeGo = findViewById(R.id.btnGoToPoGo);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity; the HOME intent, started with NEW_TASK, then brings the
                    // launcher forward.
                    activity.finishAffinity();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startOverlay();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnPokeGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Looks up the launch intent for one fixed package, then for a second one;
                    // when neither is installed, the click does nothing.
                    Intent pokeIntent = activity.getPackageManager().getLaunchIntentForPackage("com.nianticlabs.pokemongo");
                    if (pokeIntent == null)
                    {
                        pokeIntent = activity.getPackageManager().getLaunchIntentForPackage("com.nianticlabs.pokemongo.ares");
                        if (pokeIntent == null)
                            return;
                    }
                    // NEW_TASK starts the other app in its own task rather than on top of this
                    // one.
                    pokeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(pokeIntent);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated settings menu visible.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both menu items open SettingsActivity; only the Reason extra, Settings or Help, differs,
        // and isTest is passed along in both cases.
        if (id == R.id.action_settings) {
            try {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("Reason", "Settings");
                intent.putExtra("IsTest", isTest);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (id == R.id.action_help) {
            try {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("Reason", "Help");
                intent.putExtra("IsTest", isTest);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        // Unmatched item ids are also reported as handled, so they never reach the superclass.
        return true;
    }
}
