/*
 * Shows a list of image paths full-screen in a swipeable pager, one fragment per path, opening on
 * the selected index. Each page's fragment calls back into onImageReady with its path and view.
 * The activity makes sure the file is present, decrypting it if needed, and then decodes a bitmap
 * sized to the screen. With no paths the screen closes at once.
 */
package com.bradarex.customworkflow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.fragments.ImageSlideshowFragment;
import com.bradarex.customworkflow.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Full-screen images of an image field, one page each, starting at the selected one. Extras:
 * "imageFieldListOfImages" (paths), "imageFieldSelectedImage" (index), "singleImagePreviewMode".
 */
public class ImageSlideShowActivity extends AccountAwareActivity implements ImageSlideshowFragment.LoadImageListener {

    /**
     * @param context the activity to return to (request code 2)
     */
    public static void launchForResult(Context context, Bundle extras) {
        // The context is cast to Activity, so a non-activity context fails with a
        // ClassCastException. The result comes back to that activity's onActivityResult under
        // request code 2.
        Intent intent = new Intent(context, ImageSlideShowActivity.class);
        intent.putExtras(extras);
        ((Activity) context).startActivityForResult(intent, 2);
    }

    public static Intent createIntent(Context context, boolean bringToFront) {
        Intent intent = new Intent(context, ImageSlideShowActivity.class);
        if (bringToFront) {
            // With these flags an existing instance is brought to the top and the activities above
            // it are cleared, instead of a second copy being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_slideshow_activity);
        final ArrayList<String> images = getIntent().getStringArrayListExtra("imageFieldListOfImages");
        final boolean singleMode = getIntent().getBooleanExtra("singleImagePreviewMode", false);
        // Without paths there is nothing to page through, so the activity closes before the pager
        // is set up.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        ViewPager pager = (ViewPager) findViewById(R.id.image_slideshow_pager);
        // The state adapter builds a fresh fragment through getItem whenever a page is needed and
        // destroys fragments that move far off screen, keeping only their saved state, so images
        // are loaded page by page rather than all at once.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageSlideshowFragment.newInstance(images.get(position), singleMode);
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        // The index defaults to 0, and ViewPager clamps an index outside 0..size-1 to the nearest
        // page.
        pager.setCurrentItem(getIntent().getIntExtra("imageFieldSelectedImage", 0));
    }

    @Override
    public void onImageReady(final String imagePath, final ImageView imageView) {
        // A file encrypted at rest is decrypted back to its path before it is decoded.
        EncryptionPaths.decryptIfMissing(imagePath, new EncryptionPaths.ResultCallback() {
            @Override
            public void onResult(boolean exists) {
                if (exists) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // Decoding is sampled against the screen's pixel size. When the file is still
                    // missing after the check, the view is left as it was.
                    imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(imagePath, metrics.widthPixels, metrics.heightPixels));
                }
            }
        });
    }
}
