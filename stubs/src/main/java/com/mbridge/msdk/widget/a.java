/* Stand-in for Mintegral's click listener base (the Mintegral SDK is not served): a click calls a(view). */
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class a implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        a(view);
    }

    protected abstract void a(View view);
}
