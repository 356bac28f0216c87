/*
 * Runs PokeHelperOverlay as a started service under Robolectric, presses its overlay buttons and
 * reads the service's view fields to check labels, timer texts, visibility taken from preferences,
 * seek bar position and button tints. Time moves only when the paused main looper is idled, so the
 * gaps between presses are exact and the timer texts come out the same on every run. The overlay
 * is found through the window manager shadow, which lists the views the service added, and
 * destroying the service through the kept controller must empty that list.
 */
package com.garmeno.PokeCatchHelper;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PokeHelperOverlayTest {
    /**
     * Kept so that a test can destroy the very service it started.
     */
    private ServiceController<PokeHelperOverlay> controller;

    private PokeHelperOverlay start() {
        // startCommand passes flags 0 and start id 1 to onStartCommand after create.
        controller = Robolectric.buildService(PokeHelperOverlay.class).create().startCommand(0, 1);
        return controller.get();
    }

    private List<View> windowViews(PokeHelperOverlay service) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Waits first, then clicks, then runs posted work, so press(b, 20) clicks exactly 20 s after
     * the earlier press.
     */
    private void press(View button, long secondsLater) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsLater));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overlayShownWithPreferencesAndRemovedOnDestroy() {
        PokeHelperOverlay service = start();
        assertEquals(1, windowViews(service).size());
        // The only window view is the root holding controlButton; the other buttons are looked up
        // from it.
        assertEquals(service.controlButton.getRootView(), windowViews(service).get(0));
        assertEquals(View.INVISIBLE, service.firstBadView.getVisibility());
        assertEquals(View.INVISIBLE, service.lastGoodView.getVisibility());
        assertEquals(View.VISIBLE, service.windowLabel.getVisibility());
        // With no outcome yet, the seek bar rests at the middle of its range.
        assertEquals(service.windowSeekBar.getMax() / 2, service.windowSeekBar.getProgress());

        press(service.controlButton.getRootView().findViewById(R.id.btnBad), 0);
        int progress = service.windowSeekBar.getProgress();
        // After a miss, the seek bar keeps moving as time passes, driven by looper callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(progress != service.windowSeekBar.getProgress());

        controller.destroy();
        assertTrue(windowViews(service).isEmpty());

        // commit writes synchronously, so the next start reads the changed values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_show_timers", true).putBoolean("pref_show_window", false).commit();
        service = start();
        assertEquals(View.VISIBLE, service.firstBadView.getVisibility());
        assertEquals(View.VISIBLE, service.firstGoodView.getVisibility());
        assertEquals(View.VISIBLE, service.lastBadView.getVisibility());
        assertEquals(View.VISIBLE, service.lastGoodView.getVisibility());
        assertEquals(View.INVISIBLE, service.windowLabel.getVisibility());
    }

    @Test
    public void missThenCatchCalibratesAndRunsTimers() {
        PokeHelperOverlay service = start();
        View overlay = service.controlButton.getRootView();
        press(overlay.findViewById(R.id.btnBad), 0);
        // Label reads O:offset/ W:window; one miss leaves offset 0 and the 60 s window, and the
        // control button turns to Reset.
        assertEquals("O:0/ W:60", service.windowLabel.getText().toString());
        assertEquals("Reset", service.controlButton.getText().toString());

        // The catch comes 20 s after the miss, so the model moves the catch half forward.
        press(overlay.findViewById(R.id.btnGood), 20);
        assertEquals("O:30/ W:60", service.windowLabel.getText().toString());
        assertEquals("0:23", service.firstBadView.getText().toString());
        assertEquals("", service.lastBadView.getText().toString());
        assertEquals("0:05", service.firstGoodView.getText().toString());
        assertEquals("", service.lastGoodView.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Sixty seconds later the same timer reads one minute more, so it counts with the looper
        // clock.
        assertEquals("1:23", service.firstBadView.getText().toString());
    }

    /**
     * The background is a RippleDrawable, which hands a color filter on to its layers.
     */
    private ColorFilter tint(Button button) {
        // Layer 0 of the background carries the tint; null means no color filter is set.
        return ((LayerDrawable) button.getBackground()).getDrawable(0).getColorFilter();
    }

    @Test
    public void windowButtonsTintTheChoiceAndRecalibrate() {
        PokeHelperOverlay service = start();
        View overlay = service.controlButton.getRootView();
        press(overlay.findViewById(R.id.btnBad), 0);
        press(overlay.findViewById(R.id.btnGood), 20);
        // Parallel arrays: labels[i] is the label after pressing buttons[i]; best fit goes back to
        // the calibrated O:30/ W:60.
        Button[] buttons = {service.button30, service.button60, service.buttonBestFit};
        String[] labels = {"O:0/ W:30", "O:30/ W:60", "O:30/ W:60"};
        for (int chosen = 0; chosen < buttons.length; chosen++) {
            press(buttons[chosen], 0);
            assertEquals(labels[chosen], service.windowLabel.getText().toString());
            // Only the chosen button may carry a tint, so each press must clear the others.
            for (int i = 0; i < buttons.length; i++) {
                if (i == chosen) {
                    assertNotNull(tint(buttons[i]));
                } else {
                    assertNull(tint(buttons[i]));
                }
            }
        }
    }

    @Test
    public void resetWhileRunningThenExitStopsService() {
        PokeHelperOverlay service = start();
        press(service.controlButton.getRootView().findViewById(R.id.btnGood), 0);
        assertEquals("Reset", service.controlButton.getText().toString());

        // With an outcome recorded, the control button clears the timers, recentres the seek bar
        // and turns to Exit without stopping the service.
        press(service.controlButton, 5);
        assertEquals("Exit", service.controlButton.getText().toString());
        assertEquals("", service.firstGoodView.getText().toString());
        assertEquals(service.windowSeekBar.getMax() / 2, service.windowSeekBar.getProgress());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The next press, now as Exit, stops the service itself.
        press(service.controlButton, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
