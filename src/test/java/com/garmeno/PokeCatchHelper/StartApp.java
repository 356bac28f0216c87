/*
 * Launches MainActivity under Robolectric, prints the licence dialog's title and message if it is
 * showing, then the activity title and the text of every visible TextView in the content tree,
 * walking it depth first. It asserts nothing, so it fails only if the launch itself throws.
 */
package com.garmeno.PokeCatchHelper;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would and prints what the screen shows. It accepts
 * nothing, so the licence dialog stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        if (eula != null && eula.isShowing()) {
            System.out.println("Dialog: " + shadowOf(eula).getTitle());
            System.out.println(shadowOf(eula).getMessage());
        }
        System.out.println("Screen: " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    private void print(View view) {
        // An invisible or gone group hides its children, so the walk skips the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print too; a TextView is tested before ViewGroup.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
