/*
 * Shows the permission layout and wires its button to open the system screen where the user can
 * let this app modify system settings. The package: URI points that screen at this app's own
 * entry. Nothing is read back, and the activity does not finish itself after launching that
 * screen.
 */
package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {
    private Button but_permessi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ME", "PermActi-OnCreate");
        setContentView(R.layout.activity_permission);

        //bottone che porta alle impostazioni per concedere il permesso
        but_permessi = findViewById(R.id.but_permessi);
        // The listener is bound on every onCreate, so a recreated activity gets one on its new
        // view.
        but_permessi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ME", "PermActi- apro le impostazioni di sistema");
                // schermata "modifica impostazioni di sistema" di questa app
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            }
        });
    }
}
