/*
 * Gives each row a bottom offset of verticalSpaceHeight pixels through getItemOffsets and leaves
 * the other three sides as RecyclerView passes them.
 */
package ani.edu;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a fixed space, in pixels, below every row.
 */
public class VerticalSpaceItemDecorator extends RecyclerView.ItemDecoration
{
    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecorator(int verticalSpaceHeight)
    {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.bottom = verticalSpaceHeight;
    }
}
