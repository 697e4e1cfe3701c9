/*
 * GridView that, when its layout height is wrap_content, measures tall enough to show every row
 * rather than a scrolling height.
 */
package com.bradarex.customworkflow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ImageFieldGridView extends GridView {

    public ImageFieldGridView(Context context) {
        super(context);
    }

    public ImageFieldGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageFieldGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int newHeightMeasureSpec = heightMeasureSpec;

        // Integer.MAX_VALUE >> 2 is the largest size that fits a measure spec's size bits, and
        // with AT_MOST the GridView sums all of its rows; any other height passes the parent's
        // spec through unchanged.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);

    }

}
