/*
 * Video variant of the file row: pending items get a thumbnail in a separate preview image, and
 * the play button shares the close button's listener and index tag.
 */
package com.bradarex.customworkflow.fragments.viewadapters.viewholder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.model.MediaType;

public class VideoViewHolder extends FileFieldViewHolder
{
  private ImageView previewImage;
  private View playButton;

  public VideoViewHolder(View itemView, Context context)
  {
    super(itemView, context);
    // Unlike in the image holder, this preview image has its own id, separate from the base
    // preview container.
    previewImage = ViewUtils.findView(itemView, R.id.preview_image);
    playButton = ViewUtils.findView(itemView, R.id.file_field_play_video);
  }

  @NonNull
  @Override
  public MediaType getMediaType()
  {
    return MediaType.VIDEO;
  }

  @Override
  public int getErrorIconRes()
  {
    return R.drawable.ico_error_video;
  }

  @Override
  protected void showPending(BaseEntity.SyncState state, SyncItem item, FormMode formMode)
  {
    String filePath = item.getTitle();
    super.showPending(state, item, formMode);
    bindPreview(previewImage, filePath, getMediaType());
  }

  @Override
  public void setCloseListener(View.OnClickListener listener, int index)
  {
    // The play button gets the same listener and index as the close button, so that listener must
    // tell the two apart by view id.
    super.setCloseListener(listener, index);
    if (listener != null)
    {
      playButton.setTag(index);
      playButton.setOnClickListener(listener);
    }
  }
}
