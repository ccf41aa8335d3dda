/* Stand-in for the Unity player (an engine, not rebuilt here): the player's lifecycle callbacks. */
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
