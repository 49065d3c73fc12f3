package valnotix.Disabilita_Spegnimento_Schermo_Lite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.valnotix.Disabilita_Spegnimento_Schermo_Lite.PermissionActivity;
import com.valnotix.Disabilita_Spegnimento_Schermo_Lite.R;

/**
 * Toggles the system screen-off timeout. If it is below 24 hours, the current value is saved and
 * the timeout is set to 24 hours. Otherwise the saved value is restored. Each launch flips the
 * state.
 */
public class OperationActivity extends AppCompatActivity {
	private static final int TIME_STANDARD = 30000;
	private static SharedPreferences preferences;
	SharedPreferences.Editor prefsEditor;
	private ProgressDialog progressDialog;
	private TextView statusText;
	Toast toast;
	NotificationManager notificationManager;
	final String appCode = "4655";
	private Handler handler = new Handler();
	// Vero da quando PermissionActivity e' stata aperta finche' onResume non applica il tempo.
	private boolean permessoChiesto = false;

	/**
     * This method shows the head-up notification
     */
    private void showNotification() {
    	//Variabili
    	String CHANNEL_ID = "my_channel_01";
    	
    	//Preparazione gestore
    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	
    	//Controllo la versione di android per associare il Canale.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		CharSequence name = "my_channel";
    		String Description = "Screen on channel";
    		int importance = NotificationManager.IMPORTANCE_HIGH;
    		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
    		mChannel.setDescription(Description);
    		mChannel.enableLights(false);
    		mChannel.enableVibration(false);
    		nm.createNotificationChannel(mChannel);
    	}
    	//Preparazione notifica
    	NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this,CHANNEL_ID)
										    	.setContentTitle(getResources().getText(R.string.title)) // title for notification
										        .setContentText(getResources().getText(R.string.text))// message for notification
										        .setTicker(getResources().getText(R.string.ticker))
										        .setWhen(System.currentTimeMillis()) // set time and date
										        .setSmallIcon(R.drawable.mini_icon); // small icon
    	mNotifyBuilder.setAutoCancel(true);
    	
        // pending intent for Notification
        Intent notificationIntent = new Intent(this, OperationActivity.class);
        // Tapping the notification reopens this activity. Since the timeout is then at 24 hours,
        // that launch restores the original value.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        mNotifyBuilder.setContentIntent(pendingIntent); 
        // Id 1 must match the id that cancelNotification() removes.
        nm.notify(1, mNotifyBuilder.build()); //show notification
    }
    
    private void startProgressAndSetTimeout() {
		//start the progress bar	    	   
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getResources().getText(R.string.adb_pro_mes_segnala));
		// The dialog cannot be dismissed with Back. Only the negative button closes it early.
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getText(R.string.adb_passa_pro), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// This does not stop the worker thread, so the timeout is still applied when the
            	// thread finishes.
            	progressDialog.dismiss();
        		closeActivity();
            	Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=valnotix.Disabilita_Spegnimento_Schermo_PRO"));
                startActivity(intent);
            }
        });
		progressDialog.show();			    	  
		// The worker sleeps five times for one second each, stepping the bar from 0 to its max of
		// 5. The timeout is applied only after about five seconds.
		new Thread() {
			@Override
			public void run() {
				progressDialog.setMax(5);
				try {
					sleep(1000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
				progressDialog.setProgress(1);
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
				// The handler was created on the main thread, so the settings write and UI calls
				// below run there.
				handler.post(new Runnable() {
					public void run() {
	    				// Sets the same 24-hour value that applyScreenTimeout() treats as the "on"
	    				// threshold.
	    				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60*60*24*1000);
	    				Log.e("ME", "OperActi- tempo impostato: "+60*60*24*1000);
	    				showNotification();
	    				// statusText belongs to the toast layout, so the text must be set before
	    				// toast.show().
	    				statusText.setText(getResources().getText(R.string.on));
	    				toast.show();
	    				// Sends the task to the background so the user returns to the previous
	    				// screen.
	    				moveTaskToBack(true);
	    				closeActivity();
	    				// The dialog may already be gone after closeActivity(), so any exception
	    				// from dismiss() is ignored.
	    				try{progressDialog.dismiss();}catch(Exception e){}
					}
			    	});
			}
		}.start();
	}
    
	/**
	 * From API 23 (M) on, writing system settings needs a grant the user gives in
	 * PermissionActivity. Earlier versions are granted at install time.
	 */
	protected void checkWriteSettingsPermission() {
		Log.i("ME","OperActi-Check permesso");
		//CONTROLLO LA VERSIONE API
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Log.i("ME","OperActi-Versione api superiore a M");
			//PER ANDROID 6 E SUPERIORI, DEVO CHIEDERE IL PERMESSO.
			if(!Settings.System.canWrite(this)){
				//Non sono autorizzato
				Log.i("ME","OperActi-permesso non trovato");	        	  
				permessoChiesto = true;
				Intent intent = new Intent(this, PermissionActivity.class);
				startActivity(intent);
			}else{
				//SONO AUTORIZZATO	
				applyScreenTimeout();
			}
		}else{
			//PER ANDROID 5 E INFERIORI NON DEVO CHIEDERE IL PERMESSO
			applyScreenTimeout();
		}
	}

    protected void applyScreenTimeout() {
    	Log.i("ME","OperActi-activity");
    	//Controllo stato del tempo di attesa dello schermo
    	Log.i("ME","OperActi-TEMPO_IMPOSTATO_A:"+Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, TIME_STANDARD));
    	// 60*60*24*1000 = 86,400,000 ms, which is 24 hours. A value at or above this counts as
    	// already switched on, so this path restores instead.
    	if(Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, TIME_STANDARD)<60*60*24*1000){
    		Log.i("ME","OperActi- tempo inferiore al massimo");
    		// The original value must be saved before the timeout is overwritten, because the
    		// restore branch reads it back. commit() writes it synchronously.
    		prefsEditor.putInt("time_originale", Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, TIME_STANDARD));
    		prefsEditor.commit();
			startProgressAndSetTimeout();
    	}else{    		
    		Log.i("ME","OperActi- tempo \u00e8 uguale o superiore al massimo");
    		// If nothing was ever saved, the restore uses TIME_STANDARD (30000 ms, which is 30 s).
    		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, preferences.getInt("time_originale",TIME_STANDARD));
    		Log.e("ME","OperActi- tempo impostato: "+preferences.getInt("time_originale",TIME_STANDARD));
			// The value is shown in seconds, so 30000 ms displays as "30".
			statusText.setText(getResources().getText(R.string.primo)+" "+preferences.getInt("time_originale",TIME_STANDARD)/1000+" "+getResources().getText(R.string.secondo));
			toast.show();	
			cancelNotification();	
			moveTaskToBack(true);
			finish();
    	}
	}

	protected void cancelNotification() {
		// Removes the notification posted with id 1 in showNotification().
		notificationManager.cancel(1);
	}

	/**
     * Closes the activity once the screen timeout has been handled.
     */
	public void closeActivity() {
         finish();
    }
	
	/*--------------------------------------------------------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------------------------------------------------------------------------------------------------------------------*/
	/*--------------------------------------------------------------------------------------------------------------------------------------------------------------*/
	/*-----------------------------------------------------------METODI DI AVVIO ATTIVITA'----------------------------------------------------------------------*/
	
	// When this activity is first created
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ME","OperActi-OnCreate");

		// preferences is static but only assigned here. applyScreenTimeout() relies on it being
		// set before it runs.
		preferences = getSharedPreferences("varie", MODE_PRIVATE);
		prefsEditor = preferences.edit();
		
		//preparo il toast
		LayoutInflater inflater = getLayoutInflater();        
		View layout = inflater.inflate(R.layout.custom_toast,findViewById(R.id.custom_toast_container));
		statusText = layout.findViewById(R.id.text);
        //preparo l'oggetto toast
		toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
		//Applico il nuovo tempo di spegnimento
        checkWriteSettingsPermission();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("ME", "OperActi- onDestroy");
	}

	// When the activity is interrupted
	@Override
	public void onPause() {
		super.onPause();
		Log.i("ME", "OperActi- onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks the grant when the user returns from PermissionActivity and applies the
		// timeout once it is allowed.
		Log.i("ME", "OperActi- onResume");
		//CONTROLLO LA VERSIONE API
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			Log.i("ME","OperActi- onResume-Versione api superiore a M");
			//PER ANDROID 6 E SUPERIORI, DEVO CHIEDERE IL PERMESSO.
			if(!Settings.System.canWrite(this)){
				//Non sono autorizzato
				Log.i("ME","OperActi- onResume--permesso non trovato");
				// Gia' chiesto in onCreate: se l'utente torna senza concederlo non si riapre.
				if(!permessoChiesto){
					permessoChiesto = true;
					Intent intent = new Intent(this, PermissionActivity.class);
					startActivity(intent);
				}
			}else if(permessoChiesto){
				//SONO AUTORIZZATO: se onCreate lo era gia', il tempo e' stato applicato li'
				Log.i("ME","OperActi- onResume-permesso autorizzato, vado alla activity");
				permessoChiesto = false;
				applyScreenTimeout();				
			}
		}else{
			//PER ANDROID 5 E INFERIORI NON DEVO CHIEDERE IL PERMESSO
			Log.i("ME","OperActi- onResume-permesso autorizzato durante l'installazione, vado alla activity Operatione ");
			applyScreenTimeout();			
		}		
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("ME", "OperActi- onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("ME", "OperActi- onStop");
	}


}
