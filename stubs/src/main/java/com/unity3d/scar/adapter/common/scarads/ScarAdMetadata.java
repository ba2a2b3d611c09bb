/* Stand-in for Unity's SCAR ad metadata (the Unity Ads SDK is not served); nothing reads it here. */
package com.unity3d.scar.adapter.common.scarads;

public class ScarAdMetadata {
}
