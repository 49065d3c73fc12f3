/*
 * Shows a progress bar counting one step per second on a worker thread and then sets the system
 * screen-off timeout to the 24-hour maximum and ends the process. No previous timeout is saved
 * here.
 */
package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ProgressActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private int progressStatus = 0;
    private Handler handler = new Handler();
    private TextView textView;
    private static final int SCREEN_OFF_TIMEOUT_MAX = 24 * 60 * 60 * 1000;  // = 86400000 - le 24 ore

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ME", "ProgActi- OnCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);

        // codice che crea una finta attesa
        Log.i("ME","ProgActi- Progress: "+progressStatus);
        /////////////////////////////////////////////
        // parte che attiva la progress bar
        //////////////////////////////////////////
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("ME","ProgActi- Progress: "+progressStatus);
                // progressStatus starts at 0 and goes up to 5 over five passes of one second; on
                // the fifth pass exit_function ends the process, so the loop does not go on.
                while (progressStatus <= 5) {
                    progressStatus += 1;
                    Log.i("ME", "ProgActi- Progress: " + progressStatus);
                    // Update the progress bar; only the UI thread may set the text view
                    progressBar.setProgress(progressStatus);
                    // The TextView may only be changed on the UI thread, so the text "n/max" is
                    // set there, max being whatever the bar holds.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressStatus);
                            // Show the progress on TextView
                            textView.setText(progressStatus + "/" + progressBar.getMax());

                        }
                    });
                    // Sleep for 1 sec to simulate a long task
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after the sleep, so the bar shows 5 for about a second before the
                    // app closes.
                    if (progressStatus == 5) {
                        Log.i("ME", "fine while");
                        exit_function();

                    }

                }
            }


        }).start(); // end new Thread
    }

    protected void exit_function() {
        Log.i("ME", "exit_function");
        // Writes 86400000 ms straight to screen_off_timeout with no check of the write-settings
        // grant in this class.
        Settings.System.putInt(getContentResolver(), "screen_off_timeout", SCREEN_OFF_TIMEOUT_MAX); // - le 24 ore 86400000
        Log.i("ME", "ProgActi- tempo impostato: " + SCREEN_OFF_TIMEOUT_MAX);
        Log.i("ME", "ProgActi- adesso esco");
        finish();
        // Terminates the whole process right after finish(), which also stops the worker thread.
        System.exit(0);
    }
}
