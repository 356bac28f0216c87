/*
 * Starts SettingsActivity with the Reason and IsTest extras and checks which preference entries
 * are visible, that a switch tapped on screen is stored where PrefsHelper reads it, and how the
 * help screens page through topics. Help shows HelpMainFragment in R.id.help_content; opening a
 * topic adds one back stack entry, while next and previous swap topics without adding more, so
 * back always returns to the help menu. Each click idles the main looper so the fragment
 * transaction has run before the shown fragment is read.
 */
package com.garmeno.PokeCatchHelper;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity launch(String reason, boolean isTest) {
        Intent intent = new Intent().putExtra("Reason", reason).putExtra("IsTest", isTest);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private PreferenceFragmentCompat settings(boolean isTest) {
        SettingsActivity activity = launch("Settings", isTest);
        // The settings fragment sits in android.R.id.content, not in a view of its own layout.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsHideTestEntriesUnlessIsTest() {
        // These keys are hidden unless IsTest is true.
        String[] testOnly = {"pref_debug_features", "pref_file_logging", "pref_show_ads"};
        PreferenceFragmentCompat ordinary = settings(false);
        PreferenceFragmentCompat test = settings(true);
        for (String key : testOnly) {
            assertFalse(ordinary.findPreference(key).isVisible());
            assertTrue(test.findPreference(key).isVisible());
        }
        // These two stay hidden whatever IsTest says.
        for (String key : new String[] {"pref_build", "pref_secret_code"}) {
            assertFalse(ordinary.findPreference(key).isVisible());
            assertFalse(test.findPreference(key).isVisible());
        }
        assertTrue(ordinary.findPreference("pref_show_timers").isVisible());
    }

    @Test
    public void settingChangedOnScreenIsReadByPrefsHelper() {
        PreferenceFragmentCompat fragment = settings(false);
        RecyclerView list = fragment.getListView();
        // A RecyclerView makes rows only once measured and laid out; without this childCount would
        // be 0 and no row would be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertFalse(PrefsHelper.getBooleanPref(fragment.getActivity(), "pref_show_timers", false));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(android.R.id.title);
            // contentEquals compares the row title as a CharSequence, which may be styled text,
            // against the plain string.
            if (title != null && "Show timers".contentEquals(title.getText())) {
                row.performClick();
            }
        }
        assertTrue(PrefsHelper.getBooleanPref(fragment.getActivity(), "pref_show_timers", false));
    }

    private void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownText(SettingsActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.help_content);
        assertTrue(shown instanceof HelpTopicFragment);
        return ((TextView) shown.getView().findViewById(R.id.topic_text)).getText().toString();
    }

    private String topicText(SettingsActivity activity, int textId) {
        // Renders the HTML resource the same way the topic view shows it, so the two texts compare
        // equal.
        return Html.fromHtml(activity.getString(textId)).toString();
    }

    @Test
    public void helpTopicsWalkTheirChainAndBackReturnsToMenu() {
        SettingsActivity activity = launch("Help", false);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.help_content) instanceof HelpMainFragment);

        click(activity, R.id.btnGoodHelp);
        assertEquals(topicText(activity, R.string.topic_catch), shownText(activity));
        assertEquals("PokeHelper - Help - Catch Button", activity.getTitle().toString());
        // Opening a topic from the menu adds exactly one back stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        click(activity, R.id.next_button);
        assertEquals(topicText(activity, R.string.topic_no_catch), shownText(activity));
        assertEquals("PokeHelper - Help - No Catch Button", activity.getTitle().toString());
        click(activity, R.id.previous_button);
        assertEquals(topicText(activity, R.string.topic_catch), shownText(activity));
        // Paging next and back added no entries, so one back press is enough to reach the menu.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.help_content) instanceof HelpMainFragment);

        // The close topic is one next press after the topic that btnClose opens.
        click(activity, R.id.btnClose);
        click(activity, R.id.next_button);
        assertEquals(topicText(activity, R.string.topic_close), shownText(activity));
        assertEquals("PokeHelper - Help - Close Button", activity.getTitle().toString());
    }
}
