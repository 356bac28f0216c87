/*
 * Hosts either the settings screen or the help pages, chosen by the "Reason" intent extra. In help
 * mode HelpMainFragment sends button ids to showTopic. showTopic looks each id up in the topics
 * map, puts a HelpTopicFragment in help_content and records the id in currentTopic. The previous
 * and next buttons then walk the neighbour ids stored in the entry for currentTopic, with 0
 * meaning there is no neighbour.
 */
package com.garmeno.PokeCatchHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Keyed by help button id; each entry carries a title, a text resource id and previous and
     * next ids.
     */
    Map<Integer, HelpTopic> topics = new HashMap<>();
    /**
     * Starts at 0, which has its own entry in topics, so Previous and Next work before any topic
     * is chosen.
     */
    int currentTopic = 0;
    boolean isTest;

    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 0 doubles as "no move": it stays in place for unknown buttons and failed lookups,
            // and it is also the value stored at each end of the chain.
            int nextTopic = 0;
            try{
                if (v.getId() == R.id.previous_button) {
                    nextTopic = topics.get(currentTopic).previous;
                }

                else if (v.getId() == R.id.next_button) {
                    nextTopic = topics.get(currentTopic).next;
                }

                else
                {
                    Toast.makeText(getApplicationContext(), "Something went wrong",
                            Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                // Missing topic: stay on the current one
            }

            if (nextTopic != 0)
            {
                // false: Previous and Next replace the fragment without a back-stack entry, unlike
                // menu clicks.
                showTopic(nextTopic, false);
            }
        }
    };

    public SettingsActivity() {
        // Each entry names two neighbouring ids from this list, and 0 fills one neighbour slot at
        // the two ends of the chain, the how-it-works and Close entries.
        topics.clear();
        topics.put(0, new HelpTopic(R.id.btnHowItWorksHelp, 0, "Help", 0));
        topics.put(R.id.btnHowItWorksHelp, new HelpTopic(R.id.btnGoodHelp, 0, "Help", R.string.topic_how_it_works));
        topics.put(R.id.btnGoodHelp, new HelpTopic(R.id.btnBadHelp, R.id.btnHowItWorksHelp, "Catch Button", R.string.topic_catch));
        topics.put(R.id.btnBadHelp, new HelpTopic(R.id.btnExitHelp, R.id.btnGoodHelp, "No Catch Button", R.string.topic_no_catch));
        topics.put(R.id.btnExitHelp, new HelpTopic(R.id.btnResetHelp, R.id.btnBadHelp, "Exit Button", R.string.topic_exit));
        topics.put(R.id.btnResetHelp, new HelpTopic(R.id.btnSeekBarHelp, R.id.btnExitHelp, "Reset Button", R.string.topic_reset));
        topics.put(R.id.btnSeekBarHelp, new HelpTopic(R.id.btnStartServiceHelp, R.id.btnResetHelp, "Throw Bar", R.string.topic_slider));
        topics.put(R.id.btnStartServiceHelp, new HelpTopic(R.id.btnGoToPoGo, R.id.btnSeekBarHelp, "Start Overlay Button", R.string.topic_start_overlay));
        topics.put(R.id.btnGoToPoGo, new HelpTopic(R.id.btnClose, R.id.btnStartServiceHelp, "Go To Pokemon Go Button", R.string.topic_goto_pogo));
        topics.put(R.id.btnClose, new HelpTopic(0, R.id.btnGoToPoGo, "Close Button", R.string.topic_close));
    }

    public void showTopic(int topicId, boolean addToBackStack)
    {
        try {
            // Set before the lookup, so later Previous and Next clicks start from topicId.
            currentTopic = topicId;
            HelpTopic topic = topics.get(currentTopic);

            HelpTopicFragment fragment = new HelpTopicFragment();
            Bundle args = new Bundle();
            // HelpTopicFragment reads this "textId" key in onCreateView.
            args.putInt("textId", topic.textId);
            fragment.setArguments(args);
            setTitle("PokeHelper - Help - " + topic.title);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.help_content, fragment);
            if (addToBackStack)
            {
                // The back-stack entry is named by the topic title, so Back returns help_content
                // to the fragment shown before.
                fragmentTransaction.addToBackStack(topic.title);
            }
            fragmentTransaction.commit();
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        android.support.v4.app.Fragment fragment = null;
        FragmentTransaction fragmentTransaction;
        // Settings mode puts its fragment straight into the window content; help mode switches
        // this to help_content after setContentView.
        int id = android.R.id.content;

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String reason = intent.getStringExtra("Reason");
        isTest = intent.getBooleanExtra("IsTest", false);
        // Any value other than "Settings" falls through to the help branch.
        if (reason.equals("Settings")) {
            setTitle("PokeHelper - Settings");
            fragment = new SettingsFragment();
            Bundle args = new Bundle();
            // SettingsFragment hides its test-only preferences when this is false.
            args.putBoolean("IsTest", isTest);
            fragment.setArguments(args);
        } else {
            setContentView(R.layout.help_main);

            Button previousBtn = findViewById(R.id.previous_button);
            previousBtn.setOnClickListener(navClickListener);

            Button nextBtn = findViewById(R.id.next_button);
            nextBtn.setOnClickListener(navClickListener);

            setTitle("PokeHelper - Help");
            fragment = new HelpMainFragment();
            id = R.id.help_content;
        }

        // Display the fragment as the main content
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(id, fragment).commit();
    }


}
