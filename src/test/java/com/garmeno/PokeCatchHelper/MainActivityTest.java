/*
 * Drives MainActivity under Robolectric through its licence dialog, quick help screen, overlay
 * start button, game launch button, close button and menu, checking the stored preference,
 * dialogs, toasts and the intents and services it starts. Because the licence dialog comes up on a
 * launch with nothing accepted, most tests go through launchAccepted before touching the main
 * screen. Each click is followed by idling the main looper so that work the click posts has run
 * before anything is asserted. Started activities and services are read back from the activity's
 * shadow queues, one entry per call.
 */
package com.garmeno.PokeCatchHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The default preferences of the Robolectric application, the same store where accepting the
     * licence writes "eula_1", as the first test shows.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eulaAcceptedOnceIsNotShownAgain() {
        // setup runs the whole launch through resume, so the dialog opened during launch is
        // already the latest one.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertEquals("PokeHelper v1.0", shadowOf(eula).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eula_string),
                shadowOf(eula).getMessage().toString());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the click's posted handling might not have run and the preference could
        // still be missing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("eula_1", false));

        // Forgetting the first dialog means a null latest dialog can only come from the second
        // launch showing none.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void eulaCancelFinishesAndStoresNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // contains rather than getBoolean separates a key never written from one written false;
        // cancelling must write nothing.
        assertFalse(prefs().contains("eula_1"));
    }

    @Test
    public void mainScreenShowsQuickHelpAndAdOnOrdinaryDevice() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PokeCatchHelperApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String quickHelp = ((TextView) activity.findViewById(R.id.tvQuickHelp)).getText().toString();
        assertTrue(quickHelp.startsWith("Quick help"));
        // The quick help is shown rendered, so no literal HTML tag may survive in the visible
        // text.
        assertFalse(quickHelp.contains("<b>"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvDeviceId).getVisibility());
    }

    /**
     * Launches the main screen and accepts the licence dialog through its button.
     */
    private MainActivity launchAccepted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Checks both queues: the overlay service is stopped and then started again, so starting it
     * always restarts it.
     */
    private void assertStartsOverlay(Activity activity) {
        assertEquals(PokeHelperOverlay.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(PokeHelperOverlay.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startOverlayWithPermissionRestartsService() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = launchAccepted();
        activity.findViewById(R.id.btnStartService).performClick();
        assertStartsOverlay(activity);
    }

    @Test
    public void startOverlayWithoutPermissionAsksThenActsOnResult() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = launchAccepted();
        activity.findViewById(R.id.btnStartService).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        // The permission request goes out with code 251, and the result is handed back below with
        // the same request intent.
        assertEquals(251, forResult.requestCode);
        Intent request = forResult.intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("package:com.garmeno.PokeCatchHelper", request.getDataString());

        // Both results are RESULT_CANCELED, so the outcome hangs only on canDrawOverlays at result
        // time: false gives the toast and no service, true starts the overlay.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Sorry. Overlays need the permissions...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertStartsOverlay(activity);
    }

    /**
     * Registers a launcher activity for the package so that the package manager can give a launch
     * intent for it.
     */
    private void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void goToGamePrefersFirstPackageAndDoesNothingWithoutEither() {
        MainActivity activity = launchAccepted();
        activity.findViewById(R.id.btnGoToPoGo).performClick();
        // With neither package installed the button starts nothing and fails silently.
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.nianticlabs.pokemongo.ares");
        activity.findViewById(R.id.btnGoToPoGo).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.nianticlabs.pokemongo.ares", started.getComponent().getPackageName());
        // The launch intent carries FLAG_ACTIVITY_NEW_TASK, checked by masking the flags.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With both packages installed the plain package wins over the ".ares" one, so it is tried
        // first.
        install("com.nianticlabs.pokemongo");
        activity.findViewById(R.id.btnGoToPoGo).performClick();
        assertEquals("com.nianticlabs.pokemongo",
                shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void closeFinishesAndGoesHome() {
        MainActivity activity = launchAccepted();
        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
        // Besides finishing, the close button starts an intent in the home category, sending the
        // user to the launcher.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void menuOpensSettingsAndHelp() {
        MainActivity activity = launchAccepted();
        // Parallel arrays: reasons[i] is the Reason extra expected when items[i] is clicked; both
        // items open SettingsActivity.
        String[] reasons = {"Settings", "Help"};
        int[] items = {R.id.action_settings, R.id.action_help};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(reasons[i], intent.getStringExtra("Reason"));
            // The default here is true, so a false result proves the extra was really put as
            // false.
            assertFalse(intent.getBooleanExtra("IsTest", true));
        }
    }
}
