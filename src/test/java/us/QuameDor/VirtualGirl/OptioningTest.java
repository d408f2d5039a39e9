/*
 * Robolectric tests of the settings activity Optioning, opened from the entry screen's wbsrbv
 * view. openSettings() is shared with the chat tests: it can make the default-locale voice
 * available, opens the screen and drives the speech engine's init by hand. The tests check that
 * the gtdgdd1 and cdsqaa checkboxes store "aloud" and "eight" in the package-named preferences and
 * which ad each tap or back brings. Ads are counted through FirstTest's log helpers.
 */
package us.QuameDor.VirtualGirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.QuameDor.VirtualGirl.FirstTest.lastLog;
import static us.QuameDor.VirtualGirl.FirstTest.shown;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptioningTest
{
    private First first;

    @Before
    public void startFirst() throws Exception
    {
        first = Host.startFirst().get();
    }

    /** Taps settings on the entry screen; the speech engine then reports its init, with or without the default-locale voice. */
    static ActivityController<Optioning> openSettings(First first, boolean voice)
    {
        // Without this, the engine reports the default locale as unavailable, which sends the
        // aloud tap to the language install.
        if (voice) ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        first.findViewById(R.id.wbsrbv).performClick();
        ActivityController<Optioning> controller = Host.follow(first, Optioning.class);
        // Calling the listener directly makes the init happen at a known point, before any
        // checkbox is tapped; this relies on tts being readable from the test's package.
        shadowOf(controller.get().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return controller;
    }

    private SharedPreferences prefs()
    {
        return first.getSharedPreferences(first.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void settingsShowSavedStateCloseAndReleaseOnPauseAndDestroy()
    {
        // commit() writes synchronously, so the screen reads both values as checked when it is
        // created.
        prefs().edit().putBoolean("aloud", true).putBoolean("eight", true).commit();
        ActivityController<Optioning> controller = openSettings(first, true);
        Optioning optioning = controller.get();
        assertTrue(((CheckBox) optioning.findViewById(R.id.gtdgdd1)).isChecked());
        assertTrue(((CheckBox) optioning.findViewById(R.id.cdsqaa)).isChecked());
        optioning.findViewById(R.id.ttgs).performClick();
        assertTrue(optioning.isFinishing());

        // Pausing shuts down the speech engine and pauses the rewarded video; destroy is checked
        // separately after stop.
        controller.pause();
        assertTrue(shadowOf(optioning.tts).isShutdown());
        assertEquals("paused", lastLog("RewardedVideoAd"));
        controller.stop().destroy();
        assertEquals("destroyed", lastLog("RewardedVideoAd"));
    }

    @Test
    public void speakAloudIsStoredAndShowsAnAd()
    {
        Optioning optioning = openSettings(first, true).get();
        int before = shown("InterstitialAd");
        optioning.findViewById(R.id.gtdgdd1).performClick();
        assertTrue(prefs().getBoolean("aloud", false));
        // Each check of aloud with the voice present shows exactly one interstitial.
        assertEquals(before + 1, shown("InterstitialAd"));
        optioning.findViewById(R.id.gtdgdd1).performClick();
        // The second tap unchecks the box and stores false; true is used as the default so a
        // missing key would fail the assertion.
        assertFalse(prefs().getBoolean("aloud", true));
    }

    @Test
    public void speakAloudWithoutTheVoiceOpensTheLanguageInstall()
    {
        Optioning optioning = openSettings(first, false).get();
        int before = shown("InterstitialAd");
        optioning.findViewById(R.id.gtdgdd1).performClick();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(optioning).getNextStartedActivity().getAction());
        assertEquals("Install your language pack", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shown("InterstitialAd"));
        // The setting is still stored, but the install screen and a toast take the interstitial's
        // place.
        assertTrue(prefs().getBoolean("aloud", false));
    }

    @Test
    public void eighteenPlusIsStoredAndShowsTheRewardedVideoWhenLoadedElseAnAd()
    {
        Optioning optioning = openSettings(first, true).get();
        int before = shown("InterstitialAd");
        optioning.findViewById(R.id.cdsqaa).performClick();
        assertTrue(prefs().getBoolean("eight", false));
        assertTrue(lastLog("RewardedVideoAd").startsWith("showing"));
        assertTrue(ShadowToast.showedToast("Install this app to unlock 18+ content"));
        // The video grants no reward, so after the install hint the final toast reports the
        // content as not unlocked.
        assertEquals("Content not unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shown("InterstitialAd"));

        // The first tap used up the loaded video, so this tap falls back to an interstitial.
        optioning.findViewById(R.id.cdsqaa).performClick();
        assertEquals(before + 1, shown("InterstitialAd"));
    }

    @Test
    public void backShowsTheInterstitialThenTheUnityVideo()
    {
        Optioning optioning = openSettings(first, true).get();
        int before = shown("InterstitialAd");
        optioning.onBackPressed();
        // Back shows one interstitial and finishes the screen.
        assertEquals(before + 1, shown("InterstitialAd"));
        assertTrue(optioning.isFinishing());

        // Closed from back, the interstitial is not reloaded: ads() and back fall to the Unity video.
        optioning.findViewById(R.id.gtdgdd1).performClick();
        assertEquals(1, shown("UnityAds"));
        optioning.onBackPressed();
        assertEquals(2, shown("UnityAds"));
        // Neither the tap nor the second back adds an interstitial; both went to the Unity video
        // instead.
        assertEquals(before + 1, shown("InterstitialAd"));
    }
}
