// Stand-in for the Google Mobile Ads SDK, which is not served here. There is no network to wait for:
// loadAd makes the ad ready at once; show() logs what it shows and reports it closed at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request)
    {
        loaded = true;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded) return;
        loaded = false;
        Log.i("InterstitialAd", "showing interstitial " + adUnitId);
        if (listener != null) listener.onAdClosed();
    }
}
