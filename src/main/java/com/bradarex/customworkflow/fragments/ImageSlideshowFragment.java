/*
 * Shows one image whose loading is handed off to the host activity. newInstance stores the path
 * and a single-image flag, and onCreate requires a non-empty path. Both attach callbacks cast the
 * host to LoadImageListener. onCreateView inflates the layout and, in single-image mode, adds a
 * bottom margin to the image view. onActivityCreated then passes the path and view to the listener
 * to fill.
 */
package com.bradarex.customworkflow.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;

public class ImageSlideshowFragment extends BaseFragment {

    /**
     * Read from the "singleImageViewMode" argument; false when the key is absent.
     */
    private boolean singleImageMode;

    /**
     * Implemented by the host activity to load imagePath into the given view.
     */
    public interface LoadImageListener {
        void onImageReady(String imagePath, ImageView imageView);
    }

    private String imagePath;
    private ImageView imageView;
    private LoadImageListener listener;

    /**
     * @param imagePath  ImagePath
     */
    public static ImageSlideshowFragment newInstance(String imagePath, boolean singleImageViewMode) {

        Bundle arguments = new Bundle();
        arguments.putString("imagePath",imagePath);
        arguments.putBoolean("singleImageViewMode", singleImageViewMode);
        ImageSlideshowFragment fragment = new ImageSlideshowFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imagePath = getArguments().getString("imagePath");
            // A null or empty path throws here, at creation.
            if (TextUtils.isEmpty(imagePath)) {
                throw new IllegalStateException(" Invalid/Missing CustomPage information in bundle arguments with key :'imagePath");
            }
            singleImageMode = getArguments().getBoolean("singleImageViewMode", false);
        } else {
            throw new IllegalStateException(" Invalid/Missing CustomPage information in bundle arguments with key :'imagePath");
        }
    }

    @Override
    public void onAttach(Context context) {
            super.onAttach(context);
        Activity host;
        host = (Activity) context;
        // Both attach overloads require the host to implement LoadImageListener and rethrow a
        // ClassCastException naming the host when it does not.
        try {
            listener = (LoadImageListener) host;
        } catch (ClassCastException e) {
            throw new ClassCastException(host.toString()
                    + " must implement LoadImageListener");
        }
    };

    @Override
    public void onAttach(Activity activity) {
            super.onAttach(activity);
        Activity host;
        host = activity;
        try {
            listener = (LoadImageListener) host;
        } catch (ClassCastException e) {
            throw new ClassCastException(host.toString()
                    + " must implement LoadImageListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.image_slideshow_fragment_layout, null);
        if(singleImageMode){
            ImageView imageView = ViewUtils.findView(view, R.id.image_slideshow_image_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            // The bottom margin dimension is rounded to whole pixels, so 12.6 becomes 13. The cast
            // requires the image view's parent to be a LinearLayout.
            params.setMargins(0, 0, 0, Math.round(getContext().getResources().getDimension(R.dimen.image_preview_margin_bottom)));
            imageView.setLayoutParams(params);
        }
        bindImageView(view);
        return view;
    }

    private View bindImageView(View view) {
        imageView = ViewUtils.findView(view, R.id.image_slideshow_image_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView is already bound when it is handed to the
        // listener.
        listener.onImageReady(imagePath,imageView);
    }
}
