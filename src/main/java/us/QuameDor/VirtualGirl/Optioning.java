/*
 * Runs the settings screen. The aloud and eight checkboxes are loaded from and saved to the
 * package-named preferences file, and each change also triggers an ad. The aloud box checks
 * isLanguage, which the TextToSpeech init callback clears when the device locale lacks voice data;
 * in that case it opens the TTS data installer instead of an ad. The eight box prefers a rewarded
 * video, whose callbacks this activity implements to show toasts and to reload after a close.
 * Back, possibly after an ad, and the close button leave the screen.
 */
package us.QuameDor.VirtualGirl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.Locale;

public class Optioning extends Activity implements RewardedVideoAdListener
{
    /**
     * The activity itself, used as Context by the listeners and the speech engine.
     */
    Context context = this;
    TextToSpeech tts;
    /**
     * Starts true and is cleared only in the TTS init callback, when the default locale lacks data
     * or is unsupported. Until that callback runs, the aloud box treats the language as available.
     */
    boolean isLanguage = true;

    private SharedPreferences prefs;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Same order as the launch screen's ads(): a loaded interstitial first, otherwise a ready
     * Unity "video" placement of type SHOW_AD; nothing when neither is ready.
     */
    private void ads()
    {
        // ads are only shown after a fixed point in time
        if(System.currentTimeMillis() > 1594962000L * 1000 )
        {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(this,null);
                }
            }
        }
    }

    /**
     * Releases the speech engine and pauses the rewarded video along with the activity; onDestroy
     * then destroys the video.
     */
    @Override
    public void onPause() {
        if(tts!=null) {
            tts.stop();
            tts.shutdown();
        }
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Called from onCreate and after each close, so a video may be ready for the next change of
     * the eight box.
     */
    private void loadRewardedVideoAd()
    {
        mRewardedVideoAd.loadAd("ADMOB_REWARDED_ID", new AdRequest.Builder().build());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MobileAds.initialize(this, "ADMOB_APP_ID");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        UnityMonetization.initialize(this, "UNITY_GAME_ID", null, false);


        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(this, "FLURRY_API_KEY");

        // This activity is the listener; the callbacks below show toasts, and a closed video is
        // reloaded.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();


        setContentView(R.layout.awaw);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // The close control finishes directly, without the ad that back may show.
        findViewById(R.id.ttgs).setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });


        CheckBox aloudBox = findViewById(R.id.gtdgdd1);
        CheckBox eightBox = findViewById(R.id.cdsqaa);
        // Both boxes get their stored values before their listeners are attached, so these calls
        // trigger no ad and no write.
        aloudBox.setChecked(prefs.getBoolean("aloud", false));
        eightBox.setChecked(prefs.getBoolean("eight", false));
        aloudBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton button,boolean isChecked)
            {
                // When the language is missing, the installer screen opens instead of an ad; the
                // new aloud state is saved in both cases.
                if(isLanguage)ads();
                else
                {
                    Intent checkTTSIntent = new Intent();
                    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(checkTTSIntent);
                    Toast.makeText(getApplicationContext(), "Install your language pack", Toast.LENGTH_LONG).show();
                }
                prefs.edit().putBoolean("aloud", isChecked).commit();
            }
        });

        eightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Shows the rewarded video if loaded, otherwise a regular ad; the new state is stored.
                if (mRewardedVideoAd.isLoaded()) mRewardedVideoAd.show();
                else ads();
                prefs.edit().putBoolean("eight", isChecked).commit();
            }
        });
        // Initialization is asynchronous. onInit uses the tts field assigned here to set the
        // device's default locale, and a status other than SUCCESS leaves isLanguage true.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        isLanguage=false;
                    }
                }
            }
        });
    }


    @Override
    public void onBackPressed()
    {
        // Same time gate as ads(). Falls through to normal back handling when no ad is ready or the
        // Unity placement is not SHOW_AD.
        if(System.currentTimeMillis() > 1594962000L * 1000 ) {
            if (mInterstitialAd.isLoaded()) {
                // Replaces the reloading listener set in onCreate, so when this ad closes the
                // activity finishes and no new interstitial is requested.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Optioning.this.finish();
                    }
                });
                mInterstitialAd.show();
            } else if (UnityMonetization.isReady("video")) {
                PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    // The activity finishes when the video ends, whatever its finish state.
                    ad.show(this, new IShowAdListener() {
                        @Override
                        public void onAdStarted(String placementId) {

                        }

                        @Override
                        public void onAdFinished(String placementId, UnityAds.FinishState finishState) {
                            Optioning.this.finish();
                        }
                    });
                } else super.onBackPressed();
            } else super.onBackPressed();
        }else super.onBackPressed();
    }

    @Override
    public void onRewardedVideoAdLoaded()
    {}

    @Override
    public void onRewardedVideoAdOpened()
    {
        // Shown as soon as the rewarded video opens, before any reward is known.
        Toast.makeText(context, "Install this app to unlock 18+ content", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoStarted()
    {

    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        // Shown on every close, including after onRewarded has already shown its own toast.
        Toast.makeText(context, "Content not unlocked", Toast.LENGTH_LONG).show();
        // Loads the next video so it can be offered again.
        loadRewardedVideoAd();
    }

    /**
     * Called when the reward is earned; only a toast is shown and nothing is stored.
     */
    @Override
    public void onRewarded(RewardItem rewardItem)
    {
        Toast.makeText(context, "Content unlocked!", Toast.LENGTH_LONG).show();
    }

    /**
     * Leaving the app from the video is reported the same way as a close without reward.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(context, "Content not unlocked", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i)
    {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
