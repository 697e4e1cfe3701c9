package com.bradarex.customworkflow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.utils.ImageUtils;
import com.bradarex.customworkflow.view.custom.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing canvas over an optional background image (extra "drawingBackgroundPath"). "Done" saves
 * the drawing as PNG to the extra "drawingFilePath" (or a cache file) and returns that path under
 * the same key.
 */
public class DrawingActivity extends AccountAwareActivity implements View.OnClickListener {

    private static final Logger LOGGER = Logger.forClass(DrawingActivity.class);

    private DrawingView drawingView;

    /**
     * Starts the canvas for a result (request code 13).
     */
    public static void start(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, DrawingActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, 13);
    }

    public static Intent createIntent(Context context, boolean bringToFront) {
        Intent intent = new Intent(context, DrawingActivity.class);
        if (bringToFront) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawing_activity);
        drawingView = (DrawingView) findViewById(R.id.drawing_view);
        String background = getIntent().getStringExtra("drawingBackgroundPath");
        drawingView.initialize(this, background != null ? ImageUtils.decodeBitmap(background) : null);
        findViewById(R.id.drawing_undo).setOnClickListener(this);
        findViewById(R.id.drawing_clear).setOnClickListener(this);
        findViewById(R.id.drawing_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawing_undo:
                drawingView.undo();
                break;
            case R.id.drawing_clear:
                drawingView.clearDrawing();
                break;
            case R.id.drawing_done:
                String path = getIntent().getStringExtra("drawingFilePath");
                if (path == null) {
                    path = new File(getCacheDir(), "drawing_" + System.currentTimeMillis() + ".png").getPath();
                }
                if (saveDrawing(drawingView.getBitmapFromView(), path)) {
                    setResult(RESULT_OK, new Intent().putExtra("drawingFilePath", path));
                }
                finish();
                break;
        }
    }

    private boolean saveDrawing(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LOGGER.error("ViewEngine", "Saving the drawing failed", e);
            return false;
        }
    }
}
