package com.bradarex.customworkflow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.utils.ImageUtils;

/**
 * Full-screen preview of a saved drawing (extra "drawingFilePath").
 */
public class DrawingImagePreviewActivity extends AccountAwareActivity {

    public static Intent createIntent(Context context, boolean bringToFront) {
        Intent intent = new Intent(context, DrawingImagePreviewActivity.class);
        if (bringToFront) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawing_image_preview_activity);
        String path = getIntent().getStringExtra("drawingFilePath");
        if (path != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ((ImageView) findViewById(R.id.drawing_preview_image))
                    .setImageBitmap(ImageUtils.decodeSampledBitmap(path, metrics.widthPixels, metrics.heightPixels));
        }
    }
}
