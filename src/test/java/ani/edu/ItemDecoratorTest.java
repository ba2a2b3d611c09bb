/*
 * Opens the first pack's lesson list and checks how its rows are decorated: the last row's bounds,
 * margins included, reach 2 pixels below it, and drawing the first decoration sets the bounds of
 * its divider to a band directly under that row, as wide as the list.
 */
package ani.edu;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ItemDecoratorTest extends AppTestBase {

    @Test
    public void lessonRowsGetSpaceAndADividerBelowThem() {
        RecyclerView list = lessonList(openPack(1));
        // The last attached row is used, so the space under it is not covered by a following row.
        View last = list.getChildAt(list.getChildCount() - 1);
        Rect offsets = new Rect();
        list.getDecoratedBoundsWithMargins(last, offsets);
        // getDecoratedBoundsWithMargins adds the decoration's offsets, so the 2 here is the bottom
        // offset the list was given.
        assertEquals(last.getBottom() + 2, offsets.bottom);

        ShadowVerticalSpaceItemDecorator shadow = (ShadowVerticalSpaceItemDecorator) list.getItemDecorationAt(0);
        // Draws onto an empty Canvas only so that onDraw sets the divider's bounds; the state
        // argument is null because the check reads nothing from it.
        shadow.onDraw(new Canvas(), list, null);
        Drawable divider = ReflectionHelpers.getField(shadow, "divider");
        // The divider starts at the row's bottom and is as tall as the drawable's intrinsic
        // height.
        assertEquals(new Rect(0, last.getBottom(), list.getWidth(), last.getBottom() + divider.getIntrinsicHeight()),
                divider.getBounds());
    }
}
