/*
 * Robolectric tests for two custom views. One is a radio group that gives each child button a
 * background by its place in the row. The other is a radio button that draws the drawable named by
 * its image attribute, centred in its bounds and following its checked state. Backgrounds are
 * checked through the resource they came from, and images through the bounds and state set during
 * draw.
 */
package ani.edu.segmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import ani.edu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentedControlsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int background(RadioButton button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void childrenGetLeftMiddleRightOrSingleBackgrounds() {
        SegmentedRadioGroup group = new SegmentedRadioGroup(context);
        RadioButton[] buttons = {new RadioButton(context), new RadioButton(context), new RadioButton(context)};
        for (RadioButton button : buttons) group.addView(button);
        // onFinishInflate is called directly because the children were added in code; it is what
        // assigns the backgrounds.
        group.onFinishInflate();
        assertEquals(R.drawable.radio_flat_left, background(buttons[0]));
        assertEquals(R.drawable.radio_flat_middle, background(buttons[1]));
        assertEquals(R.drawable.radio_flat_right, background(buttons[2]));

        // A group with one child gets the optional background rather than a left or right one.
        SegmentedRadioGroup single = new SegmentedRadioGroup(context);
        RadioButton only = new RadioButton(context);
        single.addView(only);
        single.onFinishInflate();
        assertEquals(R.drawable.radio_flat_optional, background(only));
    }

    /**
     * Lays the button out as a square of the given size, checks it and draws it on an empty canvas
     * so the drawable's bounds and state are set.
     */
    private CenteredRadioImageButton drawn(int size) {
        CenteredRadioImageButton button = new CenteredRadioImageButton(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.image, "@drawable/ic_play").build());
        button.layout(0, 0, size, size);
        button.setChecked(true);
        button.draw(new Canvas());
        return button;
    }

    @Test
    public void imageIsDrawnCentredFollowingTheState() {
        CenteredRadioImageButton button = drawn(100);
        int side = button.image.getIntrinsicWidth();
        // For a 100-pixel square the centre is 50, so the bounds extend side/2 either way from it.
        assertEquals(new Rect(50 - side / 2, 50 - side / 2, 50 + side / 2, 50 + side / 2), button.image.getBounds());
        boolean checked = false;
        for (int state : button.image.getState()) checked |= state == android.R.attr.state_checked;
        assertTrue(checked);
    }

    @Test
    public void largerImageIsShrunkToFit() {
        int side = drawn(100).image.getIntrinsicWidth();
        // When the square is half the image's side, the image is expected to shrink to fill it
        // from 0,0.
        assertEquals(new Rect(0, 0, side / 2, side / 2), drawn(side / 2).image.getBounds());
    }
}
