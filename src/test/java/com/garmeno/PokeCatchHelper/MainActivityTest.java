package com.garmeno.PokeCatchHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eulaAcceptedOnceIsNotShownAgain() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertEquals("PokeHelper v1.0", shadowOf(eula).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.eula_string),
                shadowOf(eula).getMessage().toString());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("eula_1", false));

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
        assertFalse(prefs().contains("eula_1"));
    }

    @Test
    public void mainScreenShowsQuickHelpAndAdOnOrdinaryDevice() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PokeCatchHelperApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String quickHelp = ((TextView) activity.findViewById(R.id.tvQuickHelp)).getText().toString();
        assertTrue(quickHelp.startsWith("Quick help"));
        assertFalse(quickHelp.contains("<b>"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvDeviceId).getVisibility());
    }
}
