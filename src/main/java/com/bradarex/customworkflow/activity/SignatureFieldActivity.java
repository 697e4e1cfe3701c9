/*
 * Collects a hand-drawn signature on a finger-paint view and, on Done, stores it as base64-encoded
 * PNG text in a private app file whose name is returned as the result. The view's screen-clear
 * flag decides whether anything was drawn. A clear pad or a failed write finishes without a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.bradarex.customworkflow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.view.custom.FingerPaintView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Signature pad. "Done" writes the signature as base64 PNG to the private file
 * "signature_field.txt" and returns its name as "imageSignatureResult"; an empty pad returns
 * nothing.
 */
public class SignatureFieldActivity extends AccountAwareActivity implements View.OnClickListener {

    private static final Logger LOGGER = Logger.forClass(SignatureFieldActivity.class);
    /**
     * The same name is used for every save, so each signature replaces the last one written.
     */
    private static final String SIGNATURE_FILE = "signature_field.txt";

    private FingerPaintView signaturePad;

    /**
     * Starts the pad for a result (request code 11).
     */
    public static void start(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, SignatureFieldActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, 11);
    }

    public static Intent createIntent(Context context, boolean bringToFront) {
        Intent intent = new Intent(context, SignatureFieldActivity.class);
        if (bringToFront) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_field_activity);
        signaturePad = (FingerPaintView) findViewById(R.id.signature_pad);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Together these settings give a round, anti-aliased black stroke 6 pixels wide, which is
        // the pen the pad draws with.
        paint.setStrokeWidth(6);
        signaturePad.initialize(this, paint, null);
        // nothing drawn yet; the first touch clears the flag
        signaturePad.setScreenClearStatus(true);
        findViewById(R.id.signature_clear).setOnClickListener(this);
        findViewById(R.id.signature_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signature_clear:
                signaturePad.clearDrawing();
                break;
            case R.id.signature_done:
                // The order of the && matters: an empty pad is never saved, and the result is set
                // only after the file was written.
                if (!signaturePad.isScreenClear() && saveSignature(signaturePad.getBitmapFromView())) {
                    setResult(RESULT_OK, new Intent().putExtra("imageSignatureResult", SIGNATURE_FILE));
                }
                finish();
                break;
        }
    }

    private boolean saveSignature(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (OutputStream out = openFileOutput(SIGNATURE_FILE, MODE_PRIVATE)) {
            // NO_WRAP keeps the base64 text on one line with no line breaks, and
            // try-with-resources closes the file even when writing fails.
            out.write(Base64.encode(png.toByteArray(), Base64.NO_WRAP));
            return true;
        } catch (IOException e) {
            LOGGER.error("ViewEngine", "Saving the signature failed", e);
            // Returning false makes onClick finish without a result.
            return false;
        }
    }
}
