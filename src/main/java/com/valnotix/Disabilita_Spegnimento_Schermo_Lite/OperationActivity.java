/*
 * Switches the system screen-off timeout between the device's current value and a 24-hour maximum,
 * choosing the direction each time the activity is created. onCreate prepares a custom toast, the
 * notification channel and the exit button, then Check_permesso either opens PermissionActivity
 * when system settings cannot be written or calls activity(). activity() either saves the current
 * timeout in the "varie" preferences and runs a five-second progress dialog that ends by writing
 * the maximum and posting an ongoing notification, or restores the saved value, cancels that
 * notification and closes. Tapping the notification creates this activity again, which then
 * normally finds the maximum in place and takes the restore branch.
 */
package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class OperationActivity extends AppCompatActivity {
    /**
     * Static, so it holds whichever instance last ran onCreate; activity() reads and writes the
     * saved timeout through it and through editor.
     */
    private static SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private Button but_exit;
    final String NOTIFICATION_CHANNEL_ID = "4655";
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it from
     * the worker thread run on the UI thread, where views and the toast may be touched.
     */
    private Handler handler = new Handler();
    String CHANNEL_ID = "my_channel_01";
    CharSequence name = "my_channel";
    String Description = "Screen on channel";
    /**
     * Fallback timeout in milliseconds (30 s), used when the system setting is missing and when no
     * saved timeout exists yet.
     */
    private static final int DELAY_BASE = 30000;
    /**
     * 24 h in milliseconds; any current timeout at or above this counts as "already kept on".
     */
    private static final int SCREEN_OFF_TIMEOUT_MAX = 24 * 60 * 60 * 1000;  // = 86400000
    private TextView text; // Messaggio toast
    Toast toast;
    private static final int SIMPLE_NOTIFICATION_ID = 1;
    NotificationManager notificationManager;
    /**
     * The same id is used to post and to cancel the notification, so both must keep this value.
     */
    int NOTIFICATION_ID = 36243;                // Id della notifica status bar
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ME", "OperActi-OnCreate");
        setContentView(R.layout.activity_operation);

        // "time_originale" in this file holds the timeout to restore.
        prefs = getSharedPreferences("varie",MODE_PRIVATE);
        // Editor used by activity() to store the timeout before it is replaced.
        editor=prefs.edit();        // istanzio l'editor delle preferences
       // Creo il layout del toast
        LayoutInflater inflater = getLayoutInflater();
        // The toast view is built once here and reused; each branch of activity() only changes its
        // text before showing it.
        View layout = inflater.inflate(R.layout.custom_toast,findViewById(R.id.custom_toast_container));
        // Creo il messaggio del toast
        text = layout.findViewById(R.id.text);
        // A toast with a custom view needs the application context and an explicit duration and
        // view before show().
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        //creo il canale per la notifica
         notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //bottone per uscire
        but_exit = findViewById(R.id.but_exit);
        // ANDROID O
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("ME","OperActi- Creo notification channel");
            // The channel id must match CHANNEL_ID given to the builder in sendSimpleNotification,
            // otherwise the notification has no channel on API 26+.
            CharSequence name = getResources().getText(R.string.TitChannel);                // traduco il titolo del canale
            String description = getResources().getString(R.string.DescChannel);// traduco la descrizione del canale
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            // Creating a channel that already exists does not duplicate it, so running this on
            // every launch is harmless.
            notificationManager.createNotificationChannel(mChannel);

        }


        ////////////////////////////////////////////////////////////
        //grestione bottone per uscite chiudendo l'app
        //////////////////////////////////////////////////////////
        but_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 // Sends the task to the background before finishing so the user returns to
                 // whatever was on screen.
                 moveTaskToBack(true);
                 finish();

            }
        });
        /////////////////////////////////////////////////////
        Check_permesso();

    }  // FINE ONCREATE

    ////////////////////////////////////////////////////////
    // ************** Controllo permesso ****************//
    protected void Check_permesso() {
        Log.i("ME", "OperActi-Check permesso");
        Log.i("ME", "OperActi-Versione api superiore a M");
        // Writing screen_off_timeout needs the write-settings grant; without it the user is sent
        // to PermissionActivity and this activity stays open without changing anything.
        if (!Settings.System.canWrite(this)) {
            Log.i("ME", "OperActi-permesso non trovato");
            startActivity(new Intent(this, PermissionActivity.class));
        }else{
            Log.i("ME", "OperActi-permesso trovato");
           activity();
        }


    }

    protected void activity(){
        Log.i("ME","OperActi-activity");
        Log.i("ME","OperActi-TEMPO_IMPOSTATO_A:"+Settings.System.getInt(getContentResolver(),"screen_off_timeout", DELAY_BASE));
        // The current value decides the direction: below 86400000 the screen is to be kept on, at
        // or above it the saved value is put back.
        if(Settings.System.getInt(getContentResolver(),"screen_off_timeout", DELAY_BASE)< SCREEN_OFF_TIMEOUT_MAX) {
            // The value is saved before anything is written and with a synchronous commit, so the
            // restore branch of a later launch finds it even if the process ends right after.
            Log.i("ME", "OperActi- tempo inferiore al massimo - modifico per tenere accesso");

            //salvo il tempo di accensione schermo in nel cell (lo salvo per poterlo ripristinare successivamente)
            editor.putInt("time_originale", (Settings.System.getInt(getContentResolver(), "screen_off_timeout", DELAY_BASE)));
            // Commit the edits!
            editor.commit();
            Log.i("ME","mando avanti il processo per lasciare acceso");
            startTimeConsumingTask();


        }else{
            Log.i("ME", "OperActi- tempo è uguale o superiore al massimo - lo riporto al normale");
            // If nothing was ever saved, prefs falls back to 30000, so the timeout becomes 30
            // seconds.
            Settings.System.putInt(getContentResolver(),"screen_off_timeout", prefs.getInt("time_originale", DELAY_BASE));
            Log.i("ME", "OperActi- tempo impostato: "+prefs.getInt("time_originale",DELAY_BASE)/1000);

            // The saved milliseconds are shown in seconds, e.g. 60000 / 1000 gives "60" between
            // the two text pieces.
            text.setText( getResources().getText(R.string.primo)+" "+ prefs.getInt("time_originale",DELAY_BASE)/1000+" "+getResources().getText(R.string.secondo));
            toast.show();
            // Removes the ongoing notification posted when the maximum was set, since it no longer
            // applies.
            cancelSimpleNotification(); // cancello la notifica
            moveTaskToBack(true);   // porto ildietro APP
            finish(); //chiudo APP


        }
    }

    // in questo modo posso uscire dalla notifica
    protected void cancelSimpleNotification(){
        notificationManager.cancel(NOTIFICATION_ID);
    }

    ////////////////////////////////////////////////////////
    // ******************* Processo ********************//
    private void startTimeConsumingTask() {
                Log.i("ME","OperActi- startTimeConsumingTask");
                // The dialog is built and shown on the UI thread; the worker thread below only
                // advances its progress.
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getResources().getText(R.string.adb_pro_mes_segnala));
                // Not cancelable, so back or outside touches cannot close it; it ends either by
                // the worker finishing or by the negative button.
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getText(R.string.adb_passa_pro), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        progressDialog.dismiss();
                        try {
                            // The market: scheme opens the store app's page for the other edition;
                            // if no app handles it, the catch opens the same page in a browser.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=exampledev.Disabilita_Spegnimento_Schermo_PRO")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=exampledev.Disabilita_Spegnimento_Schermo_PRO")));
                        }
                        // Ends the process at once, so the timeout is left unchanged and the
                        // worker never writes the maximum.
                        System.exit(0);
                    }
                });
                progressDialog.show();

                // Runs the five-step wait off the UI thread so the dialog stays responsive; about
                // five seconds pass before the post below.
                new Thread() {
                    @Override
                    public void run() {
                        // Five steps of one second each, so the bar fills in fifths.
                        progressDialog.setMax(5); //set the max value
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog.setProgress(1);
                        Log.i("ME","OperActi- Progress_1");

                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        progressDialog.setProgress(2);

                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog.setProgress(3);
                        Log.i("ME","OperActi- Progress_3");
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog.setProgress(4);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        progressDialog.setProgress(5);
                        // To dismiss the dialog
                        handler.post(new Runnable() {
                            // This runnable runs on the UI thread via handler, so the settings
                            // write, notification, toast and finish happen together in that order.
                            @Override
                            public void run() {
                                // Only reached after the previous value was committed in
                                // activity(), so a later launch can restore it.
                                Settings.System.putInt(getContentResolver(),"screen_off_timeout",SCREEN_OFF_TIMEOUT_MAX); // Tempo massimo possibile android
                                Log.i("ME", "OperActi- tempo impostato: "+SCREEN_OFF_TIMEOUT_MAX);
                                sendSimpleNotification(); // Lancio la notifica
                                //aprio un messaggio toast che ti avvisa del funzionamento dell'app
                                text.setText( getResources().getText(R.string.on));
                                toast.show();
                                moveTaskToBack(true); // porto indetro APP
                                finish();       //chiudo APP

                                // Dismiss may throw once the activity is finishing; any exception
                                // is discarded so the rest of the step is not affected.
                                try {
                                    progressDialog.dismiss();
                                }catch(Exception ignored){}
                            }
                        });
                    }
                }.start();
    }

    /////////////////////////////////////////////////////////
    // *************  Notifica  ****************************//
    private void sendSimpleNotification() {
        Log.i("ME", "OperActi- sendSimpleNotification");
        Log.i("ME", "OperActi- Creo la notifica");
        //notifica title
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,CHANNEL_ID);
        // All texts come from resources so they follow the device language.
        notificationBuilder.setContentTitle(getResources().getText(R.string.title));

        //notifica text
        notificationBuilder.setContentText(getResources().getText(R.string.text));

        //notifica Ticker
        notificationBuilder.setTicker(getResources().getText(R.string.ticker));

        //notifica time
        notificationBuilder.setWhen(System.currentTimeMillis());

        //Notifica small icon
        notificationBuilder.setSmallIcon(R.drawable.mini_icon);

        //notification is persistent
        notificationBuilder.setOngoing(true);

        // The tap intent reopens this activity in a fresh task, which runs onCreate again and so
        // reaches activity() to restore the timeout.
        Intent intent = new Intent(this, OperationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE keeps the wrapped intent from being altered by whoever sends it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,
                PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent);

        //notifica manager
         NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // senza il permesso per le notifiche non viene mostrato nulla
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Without the notification grant nothing is posted, but the timeout was already set to
            // the maximum by the caller.
            return;
        }
        // Posts under NOTIFICATION_ID; the local manager here hides the field of the same name,
        // which cancelSimpleNotification uses.
        notificationManager.notify(NOTIFICATION_ID,notificationBuilder.build());


    }
}
