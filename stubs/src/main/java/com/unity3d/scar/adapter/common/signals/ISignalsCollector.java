/* Stand-in for Unity's SCAR signals collector type (the Unity Ads SDK is not served). */
package com.unity3d.scar.adapter.common.signals;

import android.os.Bundle;

public interface ISignalsCollector {
    /** The extras of the ad request that signals are collected for. */
    Bundle collectSignals();
}
