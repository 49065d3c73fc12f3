/*
 * Runs ProgressActivity on its own and checks that, once its count reaches 5/5, it writes a 24 h
 * screen-off timeout, calls System.exit and finishes.
 */
package com.valnotix.Disabilita_Spegnimento_Schermo_Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    @After
    public void ripristina() {
        UscitaBloccata.rimuovi();
    }

    @Test
    public void contaFinoACinqueEImposta24Ore() throws InterruptedException {
        // Installed inside the test, before the activity starts counting, so the exit call is
        // caught; the @After method removes it again.
        UscitaBloccata uscita = UscitaBloccata.installa();
        Application app = RuntimeEnvironment.getApplication();
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();

        long fine = System.currentTimeMillis() + 15000;
        // The loop ends when exit has been called or after 15 s; idling lets the worker's posts
        // run on the main looper.
        while (!uscita.chiamata && System.currentTimeMillis() < fine) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything queued just before the exit call, so the checks see the
        // final state.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(uscita.chiamata);
        assertEquals(86400000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(5, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("5/5", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
