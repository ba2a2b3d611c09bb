package ani.edu.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import ani.edu.R;

/**
 * A {@link RadioGroup} that displays as a segmented bar.
 * Its children are given the appropriate background image (left, right, middle)
 * based on their position in the view group.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    /**
     * Change the background assets based on the position of the child element.
     */
    private void updateChildBackgrounds() {
        // Backgrounds are assigned once, after inflation, so children added later do not get one.
        final int childCount = super.getChildCount();
        // With two or more children, the first gets the left piece, the last the right piece, and
        // any between get the middle piece. A lone child gets its own background; an empty group
        // is left as is.
        if (childCount > 1) {
            super.getChildAt(0).setBackgroundResource(R.drawable.radio_flat_left);
            for (int i = 1; i < childCount-1; i++) {
                super.getChildAt(i).setBackgroundResource(R.drawable.radio_flat_middle);
            }
            super.getChildAt(childCount-1).setBackgroundResource(R.drawable.radio_flat_right);
        }
        else if (childCount == 1) {
            super.getChildAt(0).setBackgroundResource(R.drawable.radio_flat_optional);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        updateChildBackgrounds();
    }
}
