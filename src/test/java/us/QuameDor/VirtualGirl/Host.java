package us.QuameDor.VirtualGirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The host's part, shared by the start and the tests: starts First as the launcher does, then lets
 * real time and Robolectric's clock run together, as on a device, until the "Loading" progress is
 * gone (server promo, its failure, or the 5 s fallback). The promo download runs in real time on
 * AsyncTask's thread, so fake time alone would let the fallback win.
 */
final class Host
{
    static ActivityController<First> startFirst() throws InterruptedException
    {
        // Flurry reads /proc/<pid>/status; Robolectric's pid is 0.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ActivityController<First> controller = Robolectric.buildActivity(First.class).setup();
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        while (progress.isShowing())
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return controller;
    }
}
