/*
 * Builds SplashActivity with Robolectric's runner, outside AppTestBase, where the availability
 * check fails. It checks that the newest dialog shows the play_services_error_closing text, and
 * that its positive button finishes the splash once the main looper has run.
 */
package com.jalrera.MetricConversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Robolectric's device has no Play services: the splash says so and closes on OK
@RunWith(RobolectricTestRunner.class)
public class PlayServicesMissingTest {
    @Test
    public void splashShowsTheErrorAndClosesOnOk() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.play_services_error_closing),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish follows the click only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
