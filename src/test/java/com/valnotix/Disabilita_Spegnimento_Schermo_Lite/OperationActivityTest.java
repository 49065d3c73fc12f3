/*
 * Robolectric tests that drive OperationActivity through its visible outcomes: raising the
 * screen-off timeout to 24 hours through the progress dialog, lowering it again from the
 * notification or with no saved value, closing when write-settings permission is denied, and
 * opening the PRO page from the dialog. Before each test UscitaBloccata is installed, so a
 * System.exit call throws instead of ending the test JVM, and it is removed after each test.
 * Helpers read and write SCREEN_OFF_TIMEOUT directly, and attendiFineProgresso idles the main
 * looper until the background progress posts its final value.
 */
package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OperationActivityTest {
    /**
     * 24 hours in milliseconds (24 × 60 × 60 × 1000), the value the progress step writes when it
     * completes.
     */
    private static final int MAX = 86400000;
    private Application app;
    private UscitaBloccata uscita;

    @Before
    public void prepara() {
        app = RuntimeEnvironment.getApplication();
        // Granted so the activity's ongoing notification is actually posted and can be counted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        uscita = UscitaBloccata.installa();
    }

    @After
    public void ripristina() {
        UscitaBloccata.rimuovi();
    }

    private int timeout() {
        // -1 is returned when no value is stored, and it never equals MAX, so a missing setting
        // keeps the wait loop going.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    private void impostaTimeout(int ms) {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, ms);
    }

    /** Avvia l'app come fa il launcher del telefono. */
    private OperationActivity avviaDalLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(OperationActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(OperationActivity.class, launcher).setup().get();
    }

    /** Attende il thread del dialogo (circa 5 s) finche' il suo post ha impostato le 24 ore. */
    private void attendiFineProgresso() throws InterruptedException {
        // A 15 s deadline leaves margin over the roughly 5 s progress; the loop stops as soon as
        // MAX appears.
        long fine = System.currentTimeMillis() + 15000;
        while (timeout() != MAX && System.currentTimeMillis() < fine) {
            Thread.sleep(100);
            // The worker thread posts to the main looper, and Robolectric runs those posts only
            // when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MAX, timeout());
    }

    private String testoToast() {
        // The toast uses a custom view, so its text is read from the R.id.text child.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    private NotificationManager notifiche() {
        return app.getSystemService(NotificationManager.class);
    }

    private OperationActivity accendi() throws InterruptedException {
        // 45000 differs from both MAX and the 30000 fallback, so a later restore can be told
        // apart.
        impostaTimeout(45000);
        OperationActivity activity = avviaDalLauncher();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        attendiFineProgresso();
        return activity;
    }

    @Test
    public void accensioneDalLauncher() throws InterruptedException {
        OperationActivity activity = accendi();

        // The pre-change timeout must be saved before it is overwritten, because switching off
        // restores it from this key.
        assertEquals(45000, app.getSharedPreferences("varie", Context.MODE_PRIVATE).getInt("time_originale", -1));
        assertEquals(1, shadowOf(notifiche()).getAllNotifications().size());
        // The ongoing flag keeps the notification from being swiped away; it is looked up by the
        // id it is posted under.
        Notification notifica = shadowOf(notifiche()).getNotification(36243);
        assertTrue((notifica.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.on), testoToast());
        assertTrue(activity.isFinishing());
    }

    /** La copia precedente: onCreate e onResume non devono avviare due volte il progresso. */
    @Test
    public void copiaPrecedenteAccendeUnaSolaVolta() throws InterruptedException {
        impostaTimeout(45000);
        // setup() runs onCreate and then onResume; exactly one shown dialog and one notification
        // show that only one progress was started.
        Robolectric.buildActivity(valnotix.Disabilita_Spegnimento_Schermo_Lite.OperationActivity.class).setup();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        attendiFineProgresso();
        assertEquals(1, shadowOf(notifiche()).getAllNotifications().size());
    }

    @Test
    public void spegnimentoDallaNotifica() throws InterruptedException {
        accendi();
        Notification notifica = shadowOf(notifiche()).getNotification(36243);
        // The intent stored in the notification's PendingIntent is started as a tap would start
        // it; with the timeout at MAX this takes the switch-off path.
        Intent tocco = shadowOf(notifica.contentIntent).getSavedIntent();

        OperationActivity activity = Robolectric.buildActivity(OperationActivity.class, tocco).setup().get();

        assertEquals(45000, timeout());
        // The saved 45000 ms is shown in seconds: 45000 / 1000 = 45, between the two string
        // pieces.
        assertEquals(app.getString(R.string.primo) + " 45 " + app.getString(R.string.secondo), testoToast());
        assertEquals(0, shadowOf(notifiche()).getAllNotifications().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spegnimentoSenzaValoreSalvatoRipristina30Secondi() {
        // The timeout starts at MAX and no time_originale is stored, so the activity switches off
        // and falls back to 30000 ms, shown as 30.
        impostaTimeout(MAX);

        OperationActivity activity = avviaDalLauncher();

        assertEquals(30000, timeout());
        assertEquals(app.getString(R.string.primo) + " 30 " + app.getString(R.string.secondo), testoToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottoneEsciChiude() {
        // senza permesso la schermata resta aperta con il suo bottone
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        OperationActivity activity = avviaDalLauncher();

        activity.findViewById(R.id.but_exit).performClick();

        // Exiting both moves the task to the back and finishes the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(activity.isFinishing());
    }

    /** Tocca "Passa a PRO": l'app apre la pagina e termina il processo. */
    private Intent passaAPro() throws InterruptedException {
        impostaTimeout(45000);
        OperationActivity activity = avviaDalLauncher();
        ShadowAlertDialog.getLatestAlertDialog().getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        // The System.exit that follows is turned into Uscita by UscitaBloccata and surfaces from
        // idle(), so the exception is expected here.
        assertThrows(UscitaBloccata.Uscita.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(uscita.chiamata);
        Intent pagina = shadowOf(activity).getNextStartedActivity();
        // The progress thread keeps running after the blocked exit, so its 24 h write is awaited
        // to leave the setting in a known state.
        attendiFineProgresso();
        return pagina;
    }

    @Test
    public void bottoneProApreLoStore() throws InterruptedException {
        Intent pagina = passaAPro();

        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals(Uri.parse("market://details?id=exampledev.Disabilita_Spegnimento_Schermo_PRO"), pagina.getData());
    }

    @Test
    public void bottoneProSenzaStoreApreIlSito() throws InterruptedException {
        // With activity checking on, an intent that nothing resolves fails to start. Only an https
        // browser is registered, so the market: link cannot open and the web page must be used
        // instead.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser.esempio", "browser.esempio.Pagina");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        Intent pagina = passaAPro();

        assertNotNull(pagina);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=exampledev.Disabilita_Spegnimento_Schermo_PRO"), pagina.getData());
    }
}
