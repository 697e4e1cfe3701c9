package com.bradarex.customworkflow.view.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.pelvaro.commons.logger.Logger;

import java.util.ArrayList;

/**
 * Provides the drawing capabilities for Sign and Initials view. This class reads the user's touch input and display
 * strokes on the screen accordingly.
 */
public class DrawingView extends View {

    /**
     * Interface that forwards the drawing callbacks to its implementer.
     */
    public interface DrawingEventListener {

        /**
         * Method is called when the drawing is modified
         *
         * @param bitmap Modified drawing
         */
        void onDrawingChanged(Bitmap bitmap);

        /**
         * Method is called when the drawing is cleared
         */
        void onInitialized();
    }

    private Activity activity;

    // Paint objects that is currently used for drawing
    private Paint paint;

    private Bitmap drawnBitmap;

    // Canvas object on which the strokes are drawn
    private Canvas canvas;

    private Path path;

    private Paint bitmapPaint;

    // Callbacks to the handler
    private DrawingEventListener listener;

    /**
     * Width 18 and black are also restored by clearDrawing. The paint itself only picks them up
     * when initialize runs.
     */
    private DrawStroke drawParam = getDefaultDrawParam();

    /**
     * When true, touches from tools other than a stylus are ignored.
     */
    private boolean stylusMode;

    private float lastX;
    private float lastY;

    // Track pictures drawn and undone for undo/redo.
    private ArrayList<DrawStroke> strokes = new ArrayList<>();

    private ArrayList<DrawStroke> undoneStrokes = new ArrayList<>();

    /**
     * The initial bitmap kept as the base that clear, undo and redo restart from. It is null when
     * drawing starts blank.
     */
    private Bitmap savedBitmap;

    private Logger LOGGER = Logger.forClass(DrawingView.class);

    // This is used to track when we are clearing the screen
    private boolean clearScreenStatus;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Initializes the bitmap for drawing, and set required variables.
     *
     * @param initBitmap Bitmap to be displayed before drawing
     */
    private void initCanvas(Bitmap initBitmap) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Bitmap bitmap;

        if (initBitmap == null) {
            bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            if (!isScreenClear()) {
                requestFocus();
            }
            // The given bitmap is used directly as the drawing surface, so strokes drawn onto it
            // also reach savedBitmap.
            bitmap = initBitmap;
            savedBitmap = bitmap;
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
        super.onSizeChanged(w, h, oldw, oldh);

        // Resizing reuses the previous content scaled to the new size. If scaling fails, the old
        // bitmap is kept and the canvas wraps it.
        try {
            if (drawnBitmap == null) {
                drawnBitmap = Bitmap.createBitmap(w, h,
                        Bitmap.Config.ARGB_8888);
            } else {
                drawnBitmap = Bitmap.createScaledBitmap(drawnBitmap, w, h, true);
            }
        } catch (Exception ex) {
            LOGGER.error("Field", "Unable to resize bitmap", ex.getMessage());
        }

        canvas = new Canvas(drawnBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until initialize has created the path and paint.
        if (path != null && paint != null) {
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(drawnBitmap, 0, 0, bitmapPaint);
            canvas.drawPath(path, paint);

            // Called on every redraw, including each move event, with the live bitmap rather than
            // a copy.
            if (listener != null && !clearScreenStatus) {
                listener.onDrawingChanged(drawnBitmap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();



        // Touch focuses the view even when the input is ignored in stylus mode. The event is
        // always consumed.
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

    //return default paint param for draw/drag mode
    public static DrawStroke getDefaultDrawParam() {
        DrawStroke ds = new DrawStroke();

        ds.color = Color.BLACK;
        ds.width = 18;
        ds.mode = DrawStroke.PaintMode.PAINT;

        return ds;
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

        // Moves under 4 px on both axes are skipped to cut jitter. The curve ends at the midpoint,
        // e.g. last (10,10) and new (20,30) end at (15,20).
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Commits the stroke to the bitmap and records a copy for undo. The path is then cleared so
     * onDraw stops drawing it as a live stroke.
     */
    private void endStroke() {
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);
        strokes.add(createStroke(path));
        path.reset();
    }

    //measure at full screen width, keeping the bitmap's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only with an initial bitmap: height = bitHeight * screenWidth / bitWidth, e.g. 400x200
        // on a 1080 px screen gives 540. Integer math truncates.
        if (savedBitmap != null) {

            int width = getContext().getResources().getDisplayMetrics().widthPixels;

            int bitWidth = drawnBitmap.getWidth();
            int bitHeight = drawnBitmap.getHeight();

            int widthRatio = bitHeight * width / bitWidth;
            setMeasuredDimension(width, widthRatio);
        }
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

        // Renders on top of the background or white fill, so the result is opaque even where the
        // view is transparent.
        this.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Clears the drawing.
     */
    public void clearDrawing() {
        clearScreenStatus = true;
        strokes.clear();
        undoneStrokes.clear();
        // The old object's path is reset and then replaced, so no stroke keeps sharing it.
        drawParam.reset();
        drawParam = getDefaultDrawParam();
        // Rebuilds the paint and canvas; onSizeChanged then scales the base to the current view
        // size.
        boolean stylus = stylusMode;
        initialize(activity, savedBitmap);
        stylusMode = stylus;

        if (savedBitmap != null) {
            drawnBitmap = savedBitmap;
        }

        onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
        invalidate();

        if (listener != null) {
            listener.onInitialized();
        }
    }

    /**
     * Use this method to track if clearScreenStatus is on/off
     *
     * @return true while the screen is in the cleared state
     */
    public boolean getClearScreenStatus() {
        return clearScreenStatus;
    }

    public void setDrawEventListener(DrawingEventListener listener) {
        this.listener = listener;
    }

    public void setDrawingColor(int color) {
        drawParam.color = color;
        paint.setColor(color);
    }

    /**
     * Initialises the view for drawing
     *
     * @param actvty Activity that using this view
     * @param bitmap Bitmap to be displayed before drawing
     */
    public void initialize(Activity actvty, Bitmap bitmap) {
        activity = actvty;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(drawParam.color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(drawParam.width);

        initCanvas(bitmap);
    }

    /**
     * Updates the stored parameter and, once initialized, the live paint width used for new
     * strokes.
     */
    public void setDrawingStroke(int strokeWithPx) {
        drawParam.reset();
        drawParam.mode = DrawStroke.PaintMode.PAINT;
        drawParam.width = strokeWithPx;
        if (paint != null) {
            paint.setStrokeWidth(strokeWithPx);
        }
    }

    /**
     * Recreates the base surface and replays all strokes but the last. Drawing goes onto
     * savedBitmap's own pixels when one exists.
     */
    public void undo() {
        boolean stylus = stylusMode;
        initialize(activity, savedBitmap);
        stylusMode = stylus;
        onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);

        if (savedBitmap == null) {
            // A blank surface must be whitened before replay, while an initial image is kept.
            canvas.drawColor(Color.WHITE);
        }

        if (strokes.size() > 0) {
            DrawStroke s = strokes.remove(strokes.size() - 1);
            undoneStrokes.add(s);
        }

        if (strokes.size() > 0) {
            for (DrawStroke s : strokes) {
                drawStroke(canvas, s);
            }
        }

        invalidate();
    }

    /**
     * Replays the kept strokes first, then reapplies the most recently undone one on top.
     */
    public void redo() {
        boolean stylus = stylusMode;
        initialize(activity, savedBitmap);
        stylusMode = stylus;
        onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);

        if (strokes.size() > 0) {
            for (DrawStroke s : strokes) {
                drawStroke(canvas, s);
            }
        }

        if (undoneStrokes.size() > 0) {
            DrawStroke s = undoneStrokes.remove(undoneStrokes.size() - 1);
            strokes.add(s);
            drawStroke(canvas, s);
            invalidate();
        }
    }

    /**
     * Create a new DrawStroke based on current paint object and a path
     */
    private DrawStroke createStroke(Path path) {
        DrawStroke s = new DrawStroke();
        s.mode = DrawStroke.PaintMode.PAINT;
        // The width is taken from the live paint.
        s.width = (int) (paint.getStrokeWidth());
        s.color = (paint.getColor());
        s.path.set(path);
        return s;
    }

    private void drawStroke(Canvas canvas, DrawStroke s) {

        if (!s.path.isEmpty()) {
            Paint strokePaint;
            if (s.mode == DrawStroke.PaintMode.PAINT) {
                // A copy of the shared paint is changed, so new strokes keep the current colour
                // and width.
                strokePaint = new Paint(paint);

                strokePaint.setColor(s.color);
                strokePaint.setStrokeWidth(s.width);
            } else {
                // Other modes only take over the stroke width
                strokePaint = new Paint(paint);
                strokePaint.setStrokeWidth(s.width);
            }
            canvas.drawPath(s.path, strokePaint);
        }
    }

    /**
     * Returns the rendered bitmap
     *
     * @return Drawn bitmap
     */
    public Bitmap getDrawnBitmap() {
        return drawnBitmap;
    }

    public int getRedoCount() {
        return undoneStrokes.size();
    }

    public int getNumStrokes() {
        return strokes.size();
    }

    private static class DrawStroke {
        public enum PaintMode {
            PAINT, ERASE
        }

        /**
         * A stray empty declaration that has no effect.
         */
        ;

        public DrawStroke.PaintMode mode;
        public int color;
        public int width;
        public final Path path = new Path();

        public DrawStroke() {}

        //reset path
        public void reset() {
            path.reset();
        }
    }
}
