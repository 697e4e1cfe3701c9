package com.bradarex.customworkflow.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

/**
 * Provides the drawing capabilities for a view. This class reads the user's touch input and display strokes on the
 * screen accordingly.
 */
public class FingerPaintView extends View {

    /**
     * Used only to read the default display size for a blank bitmap.
     */
    private Activity activity;

    // Paint objects that is currently used for drawing
    private Paint paint;

    private Bitmap drawnBitmap;

    // Canvas object on which the strokes are drawn
    private Canvas canvas;

    private Path path;

    private Paint bitmapPaint;

    // Callbacks to the handler
    private FingerPaintEventListener listener;

    private boolean stylusMode;

    private float lastX;
    private float lastY;

    // This is used to track when we are clearing the screen
    private boolean clearScreenStatus;

    public FingerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FingerPaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FingerPaintView(Context context) {
        super(context);
    }

    /**
     * Initializes the bitmap for drawing, and set required variables.
     *
     * @param actvty       Activity that using this view
     * @param drawingPaint Paint object that used for drawing
     * @param initBitmap   Bitmap to be displayed before drawing
     */
    public void initialize(Activity actvty, Paint drawingPaint, Bitmap initBitmap) {
        activity = actvty;
        paint = drawingPaint;
        setFocusable(true);
        setFocusableInTouchMode(true);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Bitmap bitmap;

        if (initBitmap == null) {
            bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            // An initial image is copied into a mutable RGB_565 bitmap, so the caller's bitmap is
            // never drawn on. Transparency is lost in the copy.
            bitmap = initBitmap.copy(Bitmap.Config.RGB_565, true);

            if (!isScreenClear()) {
                requestFocus();
            }
        }
        drawnBitmap = bitmap;
        canvas = new Canvas(drawnBitmap);
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        stylusMode = false;
    }

    public void setStylusMode(boolean enable) {
        stylusMode = enable;
    }

    public boolean isScreenClear() {
        return this.clearScreenStatus;
    }

    public void setScreenClearStatus(boolean clearScreenStatus) {
        this.clearScreenStatus = clearScreenStatus;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The super call runs twice with the same arguments.
        super.onSizeChanged(w, h, oldw, oldh);

        super.onSizeChanged(w, h, oldw, oldh);
        if (drawnBitmap == null) {
            drawnBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            // Scaling keeps existing strokes at the new size. There is no failure guard, unlike in
            // DrawingView.
            drawnBitmap = Bitmap.createScaledBitmap(drawnBitmap, w, h, true);
        }
        canvas = new Canvas(drawnBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(drawnBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);

        // Called on every redraw while not cleared, with the live bitmap.
        if (listener != null && !clearScreenStatus) {
            listener.onDrawingChanged(drawnBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (!isFocused()) {
            requestFocus();
        }

        if (isScreenClear()) {
            clearScreenStatus = false;
        }

        // In stylus mode only stylus input is handled.
        if (!stylusMode || (stylusMode && event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    invalidate();
                    break;
            }
        }
        return true;
    }

    private void startStroke(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // Moves under 4 px on both axes are ignored. The curve ends at the midpoint of the last
        // and current points.
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * The stroke is baked into the bitmap; there is no undo history here.
     */
    private void endStroke() {
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        path.reset();
    }

    //returns the bitmap drawn
    public Bitmap getBitmapFromView() {
        int width = getWidth();
        int height = getHeight();

        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        Drawable bgDrawable = getBackground();

        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        this.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Clears the drawing.
     */
    public void clearDrawing() {
        clearScreenStatus = true;

        // MULTIPLY with colour 0 zeroes every pixel, wiping strokes and any initial image. onDraw
        // then shows white beneath. A bitmap without alpha is filled with white instead.
        int col = drawnBitmap.hasAlpha() ? 0 : Color.WHITE;
        PorterDuff.Mode mode = drawnBitmap.hasAlpha() ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.SRC;
        canvas.drawColor(col, mode);
        invalidate();

        if (listener != null) {
            // This is the only clear notification this listener interface offers.
            listener.onPrivacyPolicyRequested();
        }
    }

    /**
     * A convenience method to track if clearScreenStatus is on/off
     *
     * @return true while the screen is in the cleared state
     */
    public boolean getClearScreenStatus() {
        return clearScreenStatus;
    }

    public void setDrawEventListener(FingerPaintEventListener listener) {
        this.listener = listener;
    }

    /**
     * Interface that forwards the drawing callbacks to its implementer.
     */
    public interface FingerPaintEventListener {
        /**
         * Method is called when the drawing is modified
         *
         * @param bitmap Modified drawing
         */
        void onDrawingChanged(Bitmap bitmap);

        /**
         * Method is called when the drawing is cleared.
         */
        void onPrivacyPolicyRequested();
    }
}
