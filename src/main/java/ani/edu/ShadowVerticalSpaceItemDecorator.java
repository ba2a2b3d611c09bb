/*
 * Draws a drawable strip under every visible child of a RecyclerView, across the parent's width
 * inside its left and right padding. The constructor chooses the drawable, either from a resource
 * id or by picking one of two shadow drawables by type.
 */
package ani.edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ShadowVerticalSpaceItemDecorator extends RecyclerView.ItemDecoration
{
    private Drawable divider;
    public ShadowVerticalSpaceItemDecorator(Context context,int horizontal,int divideDrawable)
    {
        divider =  ContextCompat.getDrawable(context,divideDrawable);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Left and right edges are the same for every child, so they are computed once before the
        // loop.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The strip starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; a child ending at 300 with margin 4 and a 6-pixel
            // drawable gets a strip from 304 to 310.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Type 0 loads the top shadow and type 1 the bottom shadow.
     */
    public ShadowVerticalSpaceItemDecorator(Context context,int type)
    {
        if(type==0) {
            divider = ContextCompat.getDrawable(context, R.drawable.shadow_top);
        }
        if(type==1)
        {
            divider =  ContextCompat.getDrawable(context,R.drawable.shadow_bottom);
        }
    }
}
