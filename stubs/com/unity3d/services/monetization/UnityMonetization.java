// Stand-in for the Unity Ads SDK, which is not served here. Once initialised, every placement is
// ready and its content is a SHOW_AD video.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetization
{
    private static boolean initialized;

    public static void initialize(Activity activity, String gameId, Object listener, boolean testMode)
    {
        initialized = true;
    }

    public static boolean isReady(String placementId)
    {
        return initialized;
    }

    public static PlacementContent getPlacementContent(String placementId)
    {
        return initialized ? new ShowAdPlacementContent(placementId) : null;
    }
}
