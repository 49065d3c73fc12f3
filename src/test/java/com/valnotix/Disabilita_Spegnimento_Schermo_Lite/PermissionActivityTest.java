/*
 * Denies the write-settings app op, then checks that a launcher start of OperationActivity hands
 * over to PermissionActivity without touching the timeout. It then checks that the permission
 * button asks the system for this package's write-settings screen.
 */
package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void senzaPermessoChiedeDiModificareLeImpostazioni() {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED makes the app appear to lack permission to write system settings.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // A known starting value, so the check below can show the timeout was left unchanged.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        OperationActivity operation = Robolectric.buildActivity(OperationActivity.class, launcher).setup().get();

        Intent aperta = shadowOf(operation).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), aperta.getComponent().getClassName());
        assertEquals(45000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));

        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, aperta).setup().get();
        // The click must start ACTION_MANAGE_WRITE_SETTINGS with a package: URI for this app, not
        // a generic settings screen.
        permission.findViewById(R.id.but_permessi).performClick();

        Intent impostazioni = shadowOf(permission).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, impostazioni.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), impostazioni.getData());
    }
}
