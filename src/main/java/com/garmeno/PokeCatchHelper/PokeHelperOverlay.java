/*
 * Runs as a started service that draws a floating control panel over other apps and records the
 * good and bad taps the user makes. onStartCommand reads two display preferences, inflates the
 * panel and wires its buttons, adds it to the window manager, then creates a TimingTracker sized
 * to the slider maximum and clears the clocks. Outcome taps record into the tracker, recalibrate
 * it for the chosen window and post updateRunnable, which refreshes four elapsed-time labels and
 * the slider every second. The control button either resets the session or stops the service;
 * onDestroy cancels the refresh and removes the panel.
 */
package com.garmeno.PokeCatchHelper;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class PokeHelperOverlay extends Service {


    /**
     * Fetched in onStartCommand; showOverlay uses it to add the panel and onDestroy to remove it.
     */
    private WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;

    private View overlayView;
    Button controlButton;
    TextView windowLabel;
    Button button30;
    Button button60;
    Button buttonBestFit;
    SeekBar windowSeekBar;
    TextView firstBadView;
    TextView lastBadView;
    TextView firstGoodView;
    TextView lastGoodView;

    /**
     * Created in onCreate on the main thread, so updateRunnable and the UI updates it makes run on
     * that thread.
     */
    Handler handler;
    /**
     * Created in onStartCommand after the panel exists, because its size argument is the slider
     * maximum; its four time fields are displayed through formatElapsed, where 0 means unset.
     */
    private TimingTracker tracker;
    /**
     * True after the first outcome tap and decides whether the control button resets the session
     * or stops the service; resetClocks and stopTracking clear it.
     */
    boolean running = false;
    /**
     * Copied from preferences in onStartCommand before createOverlayView, which hides the timer
     * labels and the window label when these are false.
     */
    boolean showTimers = false;
    boolean showWindow = false;
    /**
     * Set to this service in onCreate; onStartCommand reads preferences through it, and the
     * control button casts it back to stop the service.
     */
    private Context context;

    /**
     * Refreshes the four elapsed labels and the slider, then reposts itself with a one-second
     * delay; the chain ends only when removeCallbacks runs in onDestroy or on reset. If a label
     * update throws, the outer catch skips the repost, and refreshing stops until the next tap
     * posts the runnable again.
     */
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                firstGoodView.setText(formatElapsed(tracker.goodRunStart));
                lastGoodView.setText(formatElapsed(tracker.lastGoodTime));
                firstBadView.setText(formatElapsed(tracker.badRunStart));
                lastBadView.setText(formatElapsed(tracker.lastBadTime));
                try {
                    // Slider errors get their own catch so the repost below still happens.
                    updateSlider();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "E7 setSlider " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Let's do that every second from now on...
                handler.postDelayed(this, 1000);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "E7" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    public PokeHelperOverlay() {

    }

    /**
     * Returning null means clients cannot bind, so the service is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // Not used
        return null;
    }

    /**
     * Context and handler are ready before onStartCommand, which needs both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        context = this;
    }

    @Override
    public void onDestroy() {

        try {
            // Cancels pending refreshes so updateRunnable does not touch views after the panel is
            // removed.
            if (handler != null && updateRunnable != null) {
                handler.removeCallbacks(updateRunnable);
            }
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "E2"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        try {
            // The null check covers a service destroyed before its panel was inflated.
            if (overlayView != null) windowManager.removeView(overlayView);
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "E3"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        super.onDestroy();
    }

    private void showOverlay() {
        try {
            // TYPE_APPLICATION_OVERLAY exists only from API 26, so older versions use TYPE_PHONE;
            // in both cases NOT_FOCUSABLE leaves key input to the app underneath and
            // NOT_TOUCH_MODAL lets touches outside the panel pass through to it.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            else
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);



            // The panel is pinned to the top edge and shifted 150 pixels down.
            layoutParams.gravity = Gravity.TOP;
            layoutParams.y = 150;

            //Add the view to the window.
            windowManager.addView(overlayView, layoutParams);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "E1a "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the panel and attaches every listener; it must run after showTimers and showWindow
     * are read and before showOverlay and the tracker creation, which use overlayView and
     * windowSeekBar.
     */
    private void createOverlayView(Intent intent) {

        //Inflate the view from a predefined XML layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);



        // inflate the layout
        RelativeLayout mainLayout = new RelativeLayout(this) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return super.dispatchKeyEvent(event);
            }

        };

        // Inflating with mainLayout as root attaches the layout to it and returns that root, so
        // overlayView is mainLayout.
        if (inflater != null) overlayView = inflater.inflate(R.layout.overlay, mainLayout);

        // These flags request immersive fullscreen, asking the system to hide the status and
        // navigation bars while the panel is shown.
        overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        firstBadView = overlayView.findViewById(R.id.tvTimeFirstBad);
        lastBadView = overlayView.findViewById(R.id.tvTimeLastBad);
        firstGoodView = overlayView.findViewById(R.id.tvTimeFirstGood);
        lastGoodView = overlayView.findViewById(R.id.tvTimeLastGood);
        windowLabel = overlayView.findViewById(R.id.tvWindow);

        // INVISIBLE hides the labels but keeps their space, so the layout does not shift;
        // updateRunnable keeps writing to them.
        if (!showTimers) {
            firstBadView.setVisibility(View.INVISIBLE);
            lastBadView.setVisibility(View.INVISIBLE);
            firstGoodView.setVisibility(View.INVISIBLE);
            lastGoodView.setVisibility(View.INVISIBLE);
        }
        if (!showWindow) {
            windowLabel.setVisibility(View.INVISIBLE);
        }

        // outcomeButton first holds the bad button and is then reused for the good button. Each
        // listener is attached before the variable is reassigned.
        Button outcomeButton = overlayView.findViewById(R.id.btnBad);
        outcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // startTracking comes first, so the control button reads Reset. Each press
                    // then records, recalibrates with the current windowSeconds, and restarts the
                    // refresh at once.
                    startTracking();
                    // Recording, calibrating and posting the refresh each sit in their own try, so
                    // a failed record still lets calibrate update the window label and the refresh
                    // start.
                    try {
                        tracker.recordBad();
                    }
                    catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "recordBadClick "+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    try {
                        windowLabel.setText(tracker.calibrate(windowSeconds));
                    } catch (Exception ec) {
                        Toast.makeText(getApplicationContext(), "Bad 1 " + ec.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // A zero delay runs updateRunnable on the next handler turn, refreshing the
                    // labels at once and starting the one-second cycle.
                    handler.postDelayed(updateRunnable, 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Bad 2 " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        outcomeButton = overlayView.findViewById(R.id.btnGood);
        outcomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same sequence as the bad button, recording a good outcome instead.
                    startTracking();
                    try {
                        tracker.recordGood();
                    }
                    catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "recordGoodClick "+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    try {
                        windowLabel.setText(tracker.calibrate(windowSeconds));
                    } catch (Exception ec) {
                        Toast.makeText(getApplicationContext(), "Good 1 " + ec.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    handler.postDelayed(updateRunnable, 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Good 2 " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        controlButton = overlayView.findViewById(R.id.btnControl);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before any tap or after a reset, the button stops the whole service, which
                    // leads to onDestroy; during a session it ends the session by restoring the
                    // Exit label, cancelling the refresh and clearing the tracker and labels.
                    if (!running) {
                        ((PokeHelperOverlay) context).stopSelf();
                    } else {
                        stopTracking();

                        if (updateRunnable != null) {
                            handler.removeCallbacks(updateRunnable);
                        }
                        resetClocks();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "BE3 " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        button30 = overlayView.findViewById(R.id.btn30);
        button30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // LightingColorFilter multiplies by WHITE and adds a red tint, marking this
                    // button as selected; the other two window buttons lose their filter, so only
                    // one stays highlighted.
                    button30.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0xffaa0000));
                    buttonBestFit.getBackground().clearColorFilter();
                    button60.getBackground().clearColorFilter();

                    try {
                        // Storing windowSeconds before calibrating makes later outcome taps
                        // recalibrate with 30 seconds too.
                        windowSeconds = 30;
                        windowLabel.setText(tracker.calibrate(windowSeconds));
                    } catch (Exception ec) {
                        Toast.makeText(getApplicationContext(), "b30 1 " + ec.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    handler.postDelayed(updateRunnable, 0);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "b30 2 " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        button60 = overlayView.findViewById(R.id.btn60);
        button60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    button60.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0xffaa0000));
                    button30.getBackground().clearColorFilter();
                    buttonBestFit.getBackground().clearColorFilter();

                    try {
                        // Same as the 30-second button with 60; windowSeconds keeps the value for
                        // later taps.
                        windowSeconds = 60;
                        windowLabel.setText(tracker.calibrate(windowSeconds));
                    } catch (Exception ec) {
                        Toast.makeText(getApplicationContext(), "b60 1 " + ec.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    handler.postDelayed(updateRunnable, 0);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "b60 2 " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonBestFit = overlayView.findViewById(R.id.btnBestFit);
        buttonBestFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    buttonBestFit.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0xffaa0000));
                    button30.getBackground().clearColorFilter();
                    button60.getBackground().clearColorFilter();

                    try {
                        // -1 selects best fit. It is also windowSeconds' initial value.
                        windowSeconds = -1;
                        windowLabel.setText(tracker.calibrate(windowSeconds));
                    } catch (Exception ec) {
                        Toast.makeText(getApplicationContext(), "bfit 1 " + ec.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    handler.postDelayed(updateRunnable, 0);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "bfit 2 " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        windowSeekBar = overlayView.findViewById(R.id.sbWindow);
        // The listener only stores the latest progress; the slider position itself is set from
        // updateSlider.
        windowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Marks a session as active and relabels the control button Reset.
     */
    private void startTracking() {
        running = true;
        controlButton.setText("Reset");
    }

    private  void stopTracking() {
        running = false;
        controlButton.setText("Exit");
    }

    /**
     * Clears the tracker, redraws the four labels from its reset times, clears running and updates
     * the slider; each half has its own catch, so a failing tracker still lets the slider update
     * run.
     */
    private void resetClocks() {
        try {
            tracker.reset();
            firstGoodView.setText(formatElapsed(tracker.goodRunStart));
            lastGoodView.setText(formatElapsed(tracker.lastGoodTime));
            firstBadView.setText(formatElapsed(tracker.badRunStart));
            lastBadView.setText(formatElapsed(tracker.lastBadTime));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ResetClocks Error1 "+e.getMessage(), Toast.LENGTH_LONG).show();
        }

        try {
            running = false;
            updateSlider();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ResetClocks Error2 "+e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @TargetApi(26)
    private void updateSlider() {
        try {
            // Clamps the tracker's confidence to the slider range, with 0 as the floor before API
            // 26 and getMin from then on; with a max of 100, 130 becomes 100 and -5 becomes the
            // floor.
            int progress = tracker.currentConfidence();
            if (progress > windowSeekBar.getMax()) progress = windowSeekBar.getMax();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (progress < 0) progress = 0;
            }
            else {
                if (progress < windowSeekBar.getMin()) progress = windowSeekBar.getMin();
            }

            windowSeekBar.setProgress(progress);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "setSlider: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private String formatElapsed(long startTime) {
        try {
            // 0 means the tracker has no time yet, so the label is blank.
            if (startTime == 0)
                return "";

            long currentTime = SystemClock.uptimeMillis();
            // Elapsed time is measured against uptimeMillis, so startTime must come from the same
            // clock; for example, 125,000 ms gives 125 s, shown as 2:05, and minutes are not
            // capped, so 3,660 s shows 61:00.
            long totalSeconds = (currentTime - startTime) / 1000;
            int minutes = (int) (totalSeconds / 60);
            int seconds = (int) (totalSeconds % 60);

            return String.valueOf(minutes) + ":" + String.format("%02d", seconds);
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "E6" + e.getMessage(), Toast.LENGTH_LONG).show();
            return "";
        }
    }

    /**
     * Set by the three window buttons and read by every calibrate call, including the ones made on
     * outcome taps.
     */
    int windowSeconds = -1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Preferences are read on each start, before the panel is built, so settings changes take
        // effect when MainActivity restarts the service.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        showTimers = PrefsHelper.getBooleanPref(context, "pref_show_timers", false);
        showWindow = PrefsHelper.getBooleanPref(context, "pref_show_window", true);

        try {
            createOverlayView(intent);
            showOverlay();
            try {
                // The tracker is created only after createOverlayView because it takes the slider
                // maximum; resetClocks then gives the labels and slider their starting state.
                tracker = new TimingTracker(context, windowSeekBar.getMax());
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "E0"+e.getMessage(), Toast.LENGTH_LONG).show();
            }
            resetClocks();
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "E1"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
