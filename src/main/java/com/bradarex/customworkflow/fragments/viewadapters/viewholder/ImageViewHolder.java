/*
 * Image variant of the file row: showPending remembers the file path and binds its thumbnail, and
 * tapping the preview opens a single-image slideshow of that path.
 */
package com.bradarex.customworkflow.fragments.viewadapters.viewholder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.activity.ImageSlideShowActivity;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.model.MediaType;

import java.util.ArrayList;

public class ImageViewHolder extends FileFieldViewHolder implements View.OnClickListener
{
  private ImageView previewImage;

  private String imagePath;

  public ImageViewHolder(View itemView, Context context)
  {
    super(itemView, context);
    // Looked up by the same id the base class uses for its preview container, so this image is the
    // very view whose visibility the base toggles.
    previewImage = ViewUtils.findView(itemView, R.id.file_field_preview);
    previewImage.setOnClickListener(this);
  }

  @NonNull
  @Override
  public MediaType getMediaType()
  {
    return MediaType.IMAGE;
  }

  @Override
  public int getErrorIconRes()
  {
    return R.drawable.ico_error_image;
  }

  @Override
  protected void showPending(BaseEntity.SyncState state, SyncItem item, FormMode formMode)
  {
    String filePath = item.getTitle();
    // Kept for the click handler; it stays null until a pending state has been bound.
    imagePath = filePath;
    super.showPending(state, item, formMode);
    bindPreview(previewImage, filePath, getMediaType());
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
      case R.id.file_field_preview:
        showImagePreview();
        break;
    }
  }

  /**
   * Hands ImageSlideShowActivity.launchForResult a one-item list, a selected index of 0 and the
   * single-preview flag, so only this row's image is shown.
   */
  private void showImagePreview()
  {
    Bundle extras = new Bundle();
    ArrayList<String> listOfImages = new ArrayList<String>();
    listOfImages.add(imagePath);
    extras.putStringArrayList("imageFieldListOfImages", listOfImages);
    extras.putInt("imageFieldSelectedImage", 0);
    extras.putBoolean("singleImagePreviewMode", true);
    ImageSlideShowActivity.launchForResult(context, extras);
  }
}
