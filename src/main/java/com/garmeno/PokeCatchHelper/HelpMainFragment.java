/*
 * Shows the help menu and routes every button press to the hosting SettingsActivity. Each of the
 * nine buttons uses this fragment as its listener. onClick forwards the pressed view's id to
 * showTopic, which uses that id as the key into its topic map, so button ids and map keys must
 * match.
 */
package com.garmeno.PokeCatchHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

/**
 * Help menu fragment listing the help topics.
 */
public class HelpMainFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    public HelpMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_help, container, false);

        // Every id looked up here must exist in fragment_help, since the result is used without a
        // null check.
        Button buttonHelp = view.findViewById(R.id.btnHowItWorksHelp);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnBadHelp);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnExitHelp);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnResetHelp);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnGoodHelp);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnSeekBarHelp);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnStartServiceHelp);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnGoToPoGo);
        buttonHelp.setOnClickListener(this);
        buttonHelp = view.findViewById(R.id.btnClose);
        buttonHelp.setOnClickListener(this);

        return view;
    }

    public void showMessage(String message, boolean longMsg)
    {
        // longMsg picks LENGTH_LONG, otherwise LENGTH_SHORT.
        Toast.makeText(getActivity(), message, (longMsg?Toast.LENGTH_LONG:Toast.LENGTH_SHORT)).show();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        // Shows the raw view id in a long toast, then asks the host to show that topic with a
        // back-stack entry; the cast fails if the host is not a SettingsActivity.
        showMessage("Click happened " + id, true);
        ((SettingsActivity) getActivity()).showTopic(id, true);

    }
}
