package us.QuameDor.VirtualGirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<First> controller = Robolectric.buildActivity(First.class).setup();
        Dialog progress = ShadowDialog.getShownDialogs().get(shown);
        for (int step = 0; step < 200 && progress.isShowing(); step++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return controller;
    }

    /** Builds the activity that from started last, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError(intent);
        return Robolectric.buildActivity(type, intent).setup();
    }
}
