/*
 * Robolectric tests of the entry activity First: its full-screen start with a Loading dialog, the
 * promo dialog that follows (from the local server or from the bundled icon and package arrays),
 * the offline toast, the rating question, the about dialog and back. Ad libraries are observed by
 * counting log lines under their tags, one line per init or show, with the static helpers shown()
 * and lastLog() also used by the settings tests. The http.proxyPort system property decides where
 * the promo download goes. Host.startFirst waits until the Loading dialog is gone before any
 * assertion runs.
 */
package us.QuameDor.VirtualGirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.services.monetization.UnityMonetization;

import example.ads.HouseServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstTest
{
    @Before
    public void noServer()
    {
        // Nothing listens on port 1, so the promo download fails at once.
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Idling the main looper after the tap lets posted work, such as a dismiss or an activity
     * start, finish before the test asserts.
     */
    static void click(Dialog dialog, int id)
    {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every log line under the tag. For example, two interstitial shows give two more than
     * the count taken before them.
     */
    static int shown(String tag)
    {
        return ShadowLog.getLogsForTag(tag).size();
    }

    static String lastLog(String tag)
    {
        // Takes the newest line. A tag that has never been logged makes the index -1, and get()
        // throws.
        return ShadowLog.getLogsForTag(tag).get(shown(tag) - 1).msg;
    }

    static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog promo()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no promo, the newest dialog is still the Loading progress dialog, and null tells
        // the caller that no promo appeared.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /** The index in First.houseIcons of the image the promo dialog shows, -1 for none of them. */
    private static int bundledIndex(Dialog dialog)
    {
        // A downloaded bitmap was not made from a resource, so its id is not in houseIcons and
        // indexOf returns -1.
        int icon = shadowOf(((ImageView) dialog.findViewById(R.id.rffr)).getDrawable()).getCreatedFromResId();
        return Arrays.stream(First.houseIcons).boxed().toList().indexOf(icon);
    }

    private static void install(String... packages)
    {
        for (String name : packages)
        {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Registers the package with the shadow package manager, so First sees it as installed
            // on the device.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void startShowsTheEntryScreenAndInitialisesTheSdks() throws Exception
    {
        First first = Host.startFirst().get();
        assertNotNull(first.findViewById(R.id.brvr));
        assertNotNull(first.findViewById(R.id.wbsrbv));
        assertNotNull(first.findViewById(R.id.bfvff));
        assertTrue((first.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The first dialog shown during start-up is the Loading progress dialog.
        assertEquals("Loading", shadowOf(ShadowDialog.getShownDialogs().get(0)).getTitle());
        assertEquals(1, shown("MobileAds"));
        assertTrue(UnityMonetization.isReady("video"));
        assertTrue(FlurryAgent.isSessionActive());
    }

    @Test
    public void serverPromoShowsTheServersImageAndOpensItsPackage() throws Exception
    {
        // Port 0 lets the system pick a free port; files are served from the stubs folder by
        // request path.
        HttpServer server = HouseServer.start(new File("stubs"), 0);
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try
        {
            First first = Host.startFirst().get();
            Dialog dialog = promo();
            BitmapDrawable image = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.rffr)).getDrawable();
            assertEquals(120, image.getBitmap().getWidth());
            assertEquals(80, image.getBitmap().getHeight());
            click(dialog, R.id.rffr);
            assertEquals("market://details?id=com.example.HousePromo", shadowOf(first).getNextStartedActivity().getDataString());
            // Tapping the image both opens the package's store page and dismisses the promo.
            assertFalse(dialog.isShowing());

            // An answer that comes after the 5 s fallback's bundled promo opens no second promo.
            List<Runnable> held = new ArrayList<>();
            // AsyncTask work is held in the list instead of run, so the download cannot answer
            // before the 5 s fallback.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            Robolectric.buildActivity(First.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            int shownDialogs = ShadowDialog.getShownDialogs().size();
            // Running the held download now delivers its answer after the fallback promo is
            // already showing.
            held.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());

            // An installed package is not promoted: a bundled promo instead, closed by its close image.
            install("com.example.HousePromo");
            Host.startFirst();
            dialog = promo();
            assertTrue(bundledIndex(dialog) >= 0);
            click(dialog, R.id.bsvv);
            assertFalse(dialog.isShowing());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void bundledPromoPairsTheIconWithItsPackage() throws Exception
    {
        First first = Host.startFirst().get();
        Dialog dialog = promo();
        int index = bundledIndex(dialog);
        click(dialog, R.id.rffr);
        // houseIcons and housePackages are parallel: the icon at index i promotes the package at
        // index i.
        assertEquals("market://details?id=" + First.housePackages[index], shadowOf(first).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void installedBundledPromoGivesWayToAnAd() throws Exception
    {
        // With every bundled package installed, there is nothing left to promote, and one
        // interstitial is shown in place of a promo.
        install(First.housePackages);
        Host.startFirst();
        assertEquals(null, promo());
        assertEquals(1, shown("InterstitialAd"));
    }

    @Test
    public void noNetworkToastsAfterFiveSeconds() throws Exception
    {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        Host.startFirst();
        // The toast appears only once 5 s of main-looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Turn on the Internet to enjoy all features of the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openGoesToChatThenAsksForARatingUntilYes() throws Exception
    {
        First first = Host.startFirst().get();
        first.findViewById(R.id.brvr).performClick();
        assertEquals(Chating.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The first tap went straight to the chat, and the second asks the rating question.
        first.findViewById(R.id.brvr).performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rating question", shadowOf(question).getTitle());
        press(question, AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(first).getNextStartedActivity();
        assertEquals("market://details?id=us.QuameDor.VirtualGirl", market.getDataString());
        SharedPreferences prefs = first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE);
        // Pressing yes stores "rate", after which taps go straight to the chat again.
        assertTrue(prefs.getBoolean("rate", false));

        first.findViewById(R.id.brvr).performClick();
        assertEquals(Chating.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noToTheRatingQuestionOpensTheChatAndAsksAgain() throws Exception
    {
        First first = Host.startFirst().get();
        first.findViewById(R.id.brvr).performClick();
        // Consumes the chat started by the first tap, so each later read returns the activity
        // started by the dialog.
        shadowOf(first).getNextStartedActivity();
        for (int tap = 0; tap < 2; tap++)
        {
            first.findViewById(R.id.brvr).performClick();
            AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Rating question", shadowOf(question).getTitle());
            press(question, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(Chating.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        }
        // Answering no never stores "rate", so the question comes back on each tap.
        assertFalse(first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE).getBoolean("rate", false));
    }

    @Test
    public void aboutNamesThePolicyAndItsYesShowsAnAdEachTime() throws Exception
    {
        First first = Host.startFirst().get();
        int before = shown("InterstitialAd");
        for (int tap = 1; tap <= 2; tap++)
        {
            first.findViewById(R.id.bfvff).performClick();
            AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("ABOUT", shadowOf(about).getTitle());
            assertTrue(shadowOf(about).getMessage().toString().contains(First.privacyPolicy));
            press(about, AlertDialog.BUTTON_POSITIVE);
            // The interstitial is reloaded after it closes, so each yes shows one.
            assertEquals(before + tap, shown("InterstitialAd"));
        }
    }

    @Test
    public void backShowsTheUnityVideoAndFinishesWhenItEnds() throws Exception
    {
        First first = Host.startFirst().get();
        // The video reports finished as soon as it is shown, so the activity is already finishing
        // when back returns.
        first.onBackPressed();
        assertEquals(1, shown("UnityAds"));
        assertTrue(first.isFinishing());
    }
}
