// Stand-in for the Google Mobile Ads SDK, which is not served here. loadAd makes the video ready
// when the main thread next runs, as a load finishes later; show() logs what it shows, reports it
// opened and closed, and grants no reward; pause and destroy log too.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
    private String adUnitId;
    private RewardedVideoAdListener listener;

    public void loadAd(String adUnitId, AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            this.adUnitId = adUnitId;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
    {
        this.listener = listener;
    }

    public boolean isLoaded()
    {
        return adUnitId != null;
    }

    public void show()
    {
        if (adUnitId == null) return;
        Log.i("RewardedVideoAd", "showing rewarded video " + adUnitId);
        adUnitId = null;
        if (listener != null)
        {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        }
    }

    public void pause(Context context)
    {
        Log.i("RewardedVideoAd", "paused");
    }

    public void destroy(Context context)
    {
        Log.i("RewardedVideoAd", "destroyed");
        adUnitId = null;
        listener = null;
    }
}
