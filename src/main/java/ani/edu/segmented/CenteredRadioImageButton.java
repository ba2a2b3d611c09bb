/*
 * Radio button that draws a styleable image over its normal rendering, centered and shrunk to fit
 * but never enlarged. The image is read once from the styled attributes in the constructor and
 * drawn in onDraw using the button's current drawable state.
 */
package ani.edu.segmented;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import ani.edu.R;

/**
 * A radio button that draws a styled image centred in its area.
 */
public class CenteredRadioImageButton extends RadioButton {

    /**
     * Null when the attribute is absent, in which case onDraw draws only the plain radio button.
     */
    Drawable image;

    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredRadioImageButton, 0, 0);
        image = a.getDrawable(R.styleable.CenteredRadioImageButton_image);
        // TypedArray must be recycled once the drawable has been read.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (image != null) {
            // Copies checked or pressed state into the image so a state-list drawable shows the
            // matching variant.
            image.setState(getDrawableState());

            final int imageHeight = image.getIntrinsicHeight();
            final int imageWidth = image.getIntrinsicWidth();
            final int viewWidth = getWidth();
            final int viewHeight = getHeight();

            // Scale is 1 unless the image overflows either side; a 200x100 image in a 100x100 view
            // gives min(0.5, 1.0) = 0.5.
            float scale = (imageWidth > viewWidth || imageHeight > viewHeight) ?
                    Math.min(((float) viewWidth / imageWidth), ((float) viewHeight / imageHeight)) :
                    1;

            final int scaledImageHeight = (int) (imageHeight * scale);
            final int scaledImageWidth = (int) (imageWidth * scale);
            // Continuing that example: drawn 100x50, left (100-100)/2 = 0, top (100-50)/2 = 25.
            final int imageLeftPos = (viewWidth - scaledImageWidth) / 2;
            final int imageTopPos = (viewHeight - scaledImageHeight) / 2;

            // The image is drawn centred at its scaled size.
            image.setBounds(
                    imageLeftPos,
                    imageTopPos,
                    imageLeftPos + scaledImageWidth,
                    imageTopPos + scaledImageHeight
            );
            image.draw(canvas);
        }
    }
}
