/* Stand-in for ExoPlayer 2 (not served): a type that only appears in Player.Listener events. */
package com.google.android.exoplayer2;

public class DeviceInfo {
}
