package core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a button while it is pressed. The touch is not consumed, so the click still fires.
 */
public class TouchFeedbackListener implements View.OnTouchListener
{
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            v.setAlpha(0.5f);
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            v.setAlpha(1f);
        return false;
    }
}
