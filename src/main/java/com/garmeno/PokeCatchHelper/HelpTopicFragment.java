/*
 * Renders one help string as HTML with tappable links. It takes the string resource id from the
 * "textId" argument that SettingsActivity.showTopic sets; an id of 0 leaves the layout's text view
 * untouched.
 */
package com.garmeno.PokeCatchHelper;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the HTML text of a single help topic.
 */
public class HelpTopicFragment extends android.support.v4.app.Fragment {
    int textId = 0;

    public HelpTopicFragment() {
        // Required empty public constructor
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments must not be null here; a missing key gives 0.
        textId = getArguments().getInt("textId", 0);
        View view =  inflater.inflate(R.layout.fragment_help_topic, container, false);
        if (textId != 0) {
            TextView text = view.findViewById(R.id.topic_text);
            // LinkMovementMethod makes links in the HTML respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setText(Html.fromHtml(getString(textId)));
        }
        return view;
    }

}
