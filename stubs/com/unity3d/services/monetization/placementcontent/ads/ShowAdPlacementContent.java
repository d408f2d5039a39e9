// Stand-in for the Unity Ads SDK, which is not served here. show() logs what it shows and reports
// the video started and finished at once.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent
{
    private final String placementId;

    public ShowAdPlacementContent(String placementId)
    {
        this.placementId = placementId;
    }

    @Override
    public String getType()
    {
        return "SHOW_AD";
    }

    public void show(Activity activity, IShowAdListener listener)
    {
        Log.i("UnityAds", "showing placement " + placementId);
        if (listener != null)
        {
            listener.onAdStarted(placementId);
            listener.onAdFinished(placementId, UnityAds.FinishState.COMPLETED);
        }
    }
}
