// Stand-in for the Unity Ads SDK, which is not served here: only the members the app calls.
package com.unity3d.services.monetization.placementcontent.core;

public abstract class PlacementContent
{
    public abstract String getType();
}
