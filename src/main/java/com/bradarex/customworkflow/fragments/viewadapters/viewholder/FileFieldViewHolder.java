/*
 * Base row holder for a form's file attachment: bind maps an item's sync state to one of four
 * layouts (loading, download error, downloaded icon or pending preview) by switching the
 * visibility of one shared set of child views. Subclasses supply the media type and error icon,
 * and override showPending to bind their own preview image through bindPreview. Thumbnails come
 * from BitmapCache when present. Otherwise an ImageLoadTask is started and tracked through a
 * WeakViewDrawable placeholder, so a recycled view can tell whether its current load is still for
 * the same file. Close-button visibility depends on the form mode stored by setFormMode, which
 * should be set before bind.
 */
package com.bradarex.customworkflow.fragments.viewadapters.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.commons.utils.ViewUtils;
import com.pelvaro.workflows.R;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.controller.BaseController;
import com.bradarex.customworkflow.controller.SyncItem;
import com.bradarex.customworkflow.database.BitmapCache;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormMode;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.utils.ProgressViewUtils;
import com.bradarex.customworkflow.view.ImageLoadTask;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class FileFieldViewHolder
{

  protected static final Logger LOG = Logger.forClass(FileFieldViewHolder.class);
  protected static final String CLASS_NAME = FileFieldViewHolder.class.getName();

  /**
   * Placeholder decoded once per holder in the constructor and shown inside a WeakViewDrawable
   * while a thumbnail loads.
   */
  private Bitmap loadingBitmap;

  private View previewContainer;
  public View downloadErrorView;
  public ImageView downloadIcon;
  public ImageView errorIcon;
  private View loadingView;

  private ImageView progressLoader;

  protected Context context;
  protected FormMode formMode;

  protected ImageView closeButton;

  FileFieldViewHolder(View itemView, Context context)
  {
    this.context = context;

    previewContainer = ViewUtils.findView(itemView, R.id.file_field_preview);
    downloadErrorView = ViewUtils.findView(itemView, R.id.file_field_item_download_file_error);
    downloadIcon = ViewUtils.findView(itemView, R.id.file_field_item_download_file);
    errorIcon = ViewUtils.findView(itemView, R.id.file_field_error_icon);
    loadingView = ViewUtils.findView(itemView, R.id.file_field_item_loading);
    progressLoader = ViewUtils.findView(itemView, R.id.progress_loader);
    closeButton = ViewUtils.findView(itemView, R.id.file_field_item_close);
    // getErrorIconRes is called here from the base constructor, before subclass fields are
    // assigned, so overrides must return a value that does not depend on their own fields.
    errorIcon.setBackground(ContextCompat.getDrawable(context, getErrorIconRes()));
    Resources appResource = SecureForm.getAppContext().getResources();
    loadingBitmap = BitmapFactory.decodeResource(appResource, R.drawable.indeterminate_progress_anim);
  }

  public void setFormMode(FormMode formMode)
  {
    this.formMode = formMode;
  }

  /**
   * The formMode argument reaches only showPending; the close button reads the field set by
   * setFormMode instead. DOWNSYNC_IN_PROGRESS and DEFER_UPSYNC both show the spinner,
   * DOWNSYNC_ERROR shows the error view, DOWNSYNC shows the type icon, and every other state shows
   * the preview.
   */
  public void bind(SyncItem item, FormMode formMode)
  {
    BaseEntity.SyncState state = item.getSyncState();

    if (state == BaseEntity.SyncState.DOWNSYNC_IN_PROGRESS || state == BaseEntity.SyncState.DEFER_UPSYNC)
    {
      showLoading();
    }
    else if (state == BaseEntity.SyncState.DOWNSYNC_ERROR)
    {
      showDownloadError();
    }
    else if (state == BaseEntity.SyncState.DOWNSYNC)
    {
      showDownloaded();
    }
    else
    {
      showPending(state, item, formMode);
    }
  }

  private void showLoading()
  {
    previewContainer.setVisibility(View.GONE);
    downloadErrorView.setVisibility(View.GONE);
    downloadIcon.setVisibility(View.GONE);
    updateCloseButton();
    setLoadingVisible(true);
  }

  private void showDownloaded()
  {
    previewContainer.setVisibility(View.GONE);
    downloadErrorView.setVisibility(View.GONE);
    downloadIcon.setVisibility(View.VISIBLE);
    updateCloseButton();
    setLoadingVisible(false);
    updateDownloadIcon();
  }

  private void showDownloadError()
  {
    previewContainer.setVisibility(View.GONE);
    downloadErrorView.setVisibility(View.VISIBLE);
    downloadIcon.setVisibility(View.GONE);
    updateCloseButton();
    setLoadingVisible(false);
  }

  /**
   * The base version only sets visibilities. Subclasses call it first and then bind the file
   * preview, which can still change the error view and the close button.
   */
  protected void showPending(BaseEntity.SyncState state, SyncItem item, FormMode formMode)
  {
    previewContainer.setVisibility(View.VISIBLE);
    downloadErrorView.setVisibility(View.GONE);
    downloadIcon.setVisibility(View.GONE);
    updateCloseButton();
    setLoadingVisible(false);
  }

  /**
   * Any mode other than SUBMITTED shows the button, including a null field when setFormMode has
   * not been called yet.
   */
  private void updateCloseButton()
  {
    // If the form is in submitted state, we should not show the remove button.
    if (formMode != FormMode.SUBMITTED)
    {
      closeButton.setVisibility(View.VISIBLE);
    }
    else
    {
      closeButton.setVisibility(View.GONE);
    }
  }

  /**
   * Switches the progress indicator through ProgressViewUtils and its surrounding loading
   * container together, so the two always match.
   */
  private void setLoadingVisible(boolean visible)
  {
    ProgressViewUtils.setProgressVisibility(progressLoader, visible);
    loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * An empty or null path returns without touching the image, so the view keeps whatever it showed
   * before. With a local copy the thumbnail is loaded. Without one, the close button is hidden and
   * the error view is shown, overriding what showPending set.
   */
  void bindPreview(ImageView previewImage, String filePath, MediaType mediaType)
  {
    if (TextUtils.isEmpty(filePath))
    {
      return;
    }

    previewImage.setVisibility(View.VISIBLE);

    if (EncryptionPaths.hasLocalCopy(filePath))
    {
      downloadErrorView.setVisibility(View.GONE);
      loadThumbnail(filePath, previewImage, mediaType);
    }
    else
    {
      closeButton.setVisibility(View.GONE);
      downloadErrorView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Cache keys are the bitmap paths from EncryptionPaths.getBitmapPath, the same keys
   * MediaFileHelper.readCachedBitmap stores under. On a hit the bitmap is set directly and no task
   * is started.
   */
  private void loadThumbnail(String filePath, ImageView previewImage, MediaType mediaType)
  {
    String cachePath = EncryptionPaths.getBitmapPath(filePath);
    Bitmap bitmap = BitmapCache.get(cachePath);
    if (bitmap == null)
    {
      // False when a task for this same path is already attached, so rebinding the same row does
      // not start a duplicate load; a task for a different path is cancelled before the new one
      // starts.
      boolean shouldReload = shouldReload(cachePath, previewImage);
      if (!shouldReload)
      {
        return;
      }

      ImageLoadTask imageTask;
      // The flag tells ImageLoadTask whether a cached thumbnail file already exists on disk for
      // this path.
      if(new File(cachePath).exists())
      {
        imageTask = new ImageLoadTask(previewImage, mediaType, true);
      }
      else
      {
        imageTask = new ImageLoadTask(previewImage, mediaType, false);
      }
      // The placeholder is attached before execute so that a later bind of this view can find the
      // running task through getAttachedLoader.
      previewImage.setImageDrawable(new WeakViewDrawable(context.getResources(), loadingBitmap, imageTask));
      imageTask.execute(cachePath);
    }
    else
    {
      previewImage.setImageBitmap(bitmap);
    }
  }

  /*
   * Does nothing by default; subclasses override it to react when the field status changes.
   */
  public void onStatusChanged(BaseController controller, String fieldValue)
  {
  }

  /**
   * Determines if the image attached to the view needs to be reloaded.
   *
   * @param sourcePath Identifier of the source image
   * @param view       The view to check
   * @return True if the view should reload the image
   */
  private static boolean shouldReload(String sourcePath, ImageView view)
  {
    boolean result = true;
    ImageLoadTask existingTask = getAttachedLoader(view);

    if (existingTask != null)
    {
      String currentSourcPath = existingTask.sourcePath;
      if (currentSourcPath != null && currentSourcPath.equals(sourcePath))
      {
        result = false;
      }
      else
      {
        // Cancel previous task if it was loading a different image.
        existingTask.cancel(true);
      }
    }
    return result;
  }

  /**
   * Only a WeakViewDrawable carries a task. Any other drawable, a null view or a task already
   * reclaimed yields null, which shouldReload treats as a reason to reload.
   */
  private static ImageLoadTask getAttachedLoader(ImageView imageView)
  {
    Drawable imDrawable = null;
    ImageLoadTask loader = null;
    if (imageView != null)
    {
      imDrawable = imageView.getDrawable();
      if (imDrawable instanceof WeakViewDrawable)
      {
        WeakViewDrawable weakViewDrawable = (WeakViewDrawable) imDrawable;
        loader = weakViewDrawable.getLoader();
      }
    }
    return loader;
  }

  /**
   * The row index is stored as the button's tag so one shared listener can tell which item to
   * remove. A null listener leaves any earlier listener and tag in place.
   */
  public void setCloseListener(View.OnClickListener listener, int index)
  {
    if (listener != null)
    {
      closeButton.setTag(index);
      closeButton.setOnClickListener(listener);
    }
  }

  /**
   * IMAGE, and any type other than VIDEO or AUDIO, keeps the image icon.
   */
  private void updateDownloadIcon()
  {
    int iconId = R.drawable.ico_file_image;
    switch (getMediaType())
    {
      case VIDEO:
        iconId = R.drawable.ico_file_video;
        break;
      case AUDIO:
        iconId = R.drawable.ico_file_audio;
        break;
    }
    downloadIcon.setImageResource(iconId);
  }

  /**
   * Class used for holding reference to a View's asynchronous ImageLoader task.
   */
  static class WeakViewDrawable extends BitmapDrawable
  {
    /**
     * Weak so that the placeholder drawable does not keep a finished or abandoned task from being
     * collected.
     */
    private final WeakReference<ImageLoadTask> loaderRef;

    /**
     * Constructor for WeakViewDrawable.
     *
     * @param res    drawable display resolution
     * @param bitmap thumbnail bitmap while loading
     * @param loader asynchronous loader assigned to this drawable
     */
    WeakViewDrawable(Resources res, Bitmap bitmap, ImageLoadTask loader)
    {
      super(res, bitmap);
      loaderRef = new WeakReference<>(loader);
    }

    ImageLoadTask getLoader()
    {
      return loaderRef.get();
    }
  }

  @NonNull
  public abstract MediaType getMediaType();

  /**
   * Drawable resource for the error icon's background, read during construction.
   */
  public abstract int getErrorIconRes();
}
