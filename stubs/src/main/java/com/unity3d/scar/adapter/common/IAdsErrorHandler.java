/* Stand-in for Unity's SCAR adapter type (the Unity Ads SDK is not served); nothing calls its members here. */
package com.unity3d.scar.adapter.common;

public interface IAdsErrorHandler {
}
