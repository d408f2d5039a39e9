// Stand-in for the Unity Ads SDK, which is not served here: only the members the app calls.
package com.unity3d.ads;

public class UnityAds
{
    public enum FinishState
    {
        COMPLETED
    }
}
