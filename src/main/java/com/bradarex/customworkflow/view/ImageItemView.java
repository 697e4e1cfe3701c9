/*
 * Layout for one image cell whose height is always taken from the width constraint it is given.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ImageItemView extends RelativeLayout {

    public ImageItemView(Context context) {
        super(context);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Measures as a square: the height follows the width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an exact width of 240 px produces an exact height of 240 px, and the height
        // the parent asked for is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


}
