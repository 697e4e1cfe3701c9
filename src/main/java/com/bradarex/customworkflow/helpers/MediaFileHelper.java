/*
 * Produces attachment metadata: an audio duration string, or a cached thumbnail for images and
 * video. Thumbnails are stored as PNG files at the path EncryptionPaths.getBitmapPath gives. Both
 * writing and reading wrap the stream in a CryptoManager cipher when AppUtils.isCustomerIdMissing
 * is true, so the two sides stay in step. readCachedBitmap also puts each decoded bitmap in
 * BitmapCache under its file path, which is where the row holders look first. generateMetadata
 * ties these together for each entity and marks the entity's encryption state.
 */
package com.bradarex.customworkflow.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pelvaro.commons.logger.Logger;
import com.pelvaro.media.audio.AudioMetadataReader;
import com.bradarex.customworkflow.SecureForm;
import com.bradarex.customworkflow.config.MdxPolicyConfig;
import com.bradarex.customworkflow.database.BitmapCache;
import com.bradarex.customworkflow.database.model.BaseEntity;
import com.bradarex.customworkflow.database.model.FormFilesEntity;
import com.bradarex.customworkflow.encryption.CryptoManager;
import com.bradarex.customworkflow.encryption.CryptoManager.CipherMode;
import com.bradarex.customworkflow.encryption.EncryptionPaths;
import com.bradarex.customworkflow.encryption.EncryptionState;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.utils.AppUtils;
import com.bradarex.customworkflow.utils.StreamUtils;
import com.bradarex.customworkflow.view.ThumbnailLoadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class MediaFileHelper
{
  private static final Logger LOG = Logger.forClass(MediaFileHelper.class);

  /**
   * Returns "Duration::" followed by the duration, or null when the duration could not be read or
   * is empty; errors are logged, not thrown. Wrapped apps read the value through readDuration,
   * while others load the file and use its formatted duration text.
   */
  public static String getAudioDuration(String audioFile)
  {
    String metadata = null;
    AudioMetadataReader audioMgr = new AudioMetadataReader(SecureForm.getAppContext());
    try
    {
      if(MdxPolicyConfig.isAppWrapped(SecureForm.getAppContext()))
      {
        metadata = String.valueOf(audioMgr.readDuration(audioFile));
      }
      else
      {
        audioMgr.load(audioFile);
        if(!TextUtils.isEmpty(audioMgr.getDurationText()))
        {
          metadata = audioMgr.getDurationText();
        }
      }
      audioMgr.release();
    }
    catch (Exception e)
    {
      LOG.error("ViewEngine", "Error fetching audio duration");
    }
    if(! TextUtils.isEmpty(metadata))
    {
      metadata = "Duration::" + metadata;
    }
    return metadata;
  }

  /**
   * Loads a fresh thumbnail, then prefers an existing cache file: if one is present, its decoded
   * contents replace the fresh bitmap; otherwise the fresh bitmap is written there. Any failure is
   * logged, and whatever bitmap was obtained so far, possibly null, is returned.
   */
  public static Bitmap cacheThumbnail(String mediafilePath, MediaType mediaType)
  {
    OutputStream outStream = null;
    Bitmap bitmap = null;
    try
    {
      if (EncryptionPaths.isAvailable(mediafilePath))
      {
        ThumbnailLoadTask thumbLoader = new ThumbnailLoadTask(null);
        bitmap = thumbLoader.loadBitmap(mediafilePath, mediaType);
        String bitmapPath = EncryptionPaths.getBitmapPath(mediafilePath);
        if(new File(bitmapPath).exists())
        {
          bitmap = readCachedBitmap(bitmapPath);
        }
        else
        {
          outStream = new FileOutputStream(bitmapPath);
          // The cipher matches the one readCachedBitmap applies under the same condition, which is
          // what lets the stored PNG be decoded later.
          if (AppUtils.isCustomerIdMissing())
          {
            CryptoManager cryptoManager = CryptoManager.getInstance(SecureForm.getAppContext());
            Cipher cipher = cryptoManager.getCipher(CipherMode.CRYPTO_MODE_ENCRYPT);
            outStream = new CipherOutputStream(outStream, cipher);
          }
          // PNG is lossless, so the quality value of 100 does not change the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        }
      }
      else
      {
        LOG.error("File", "Media file does not exist");
      }
    }
    catch (Exception e)
    {
      LOG.error("File", "Error writing bitmap to file: " + e.getMessage());
    }
    finally
    {
      // Closing the outer cipher stream also finishes the cipher, so the last encrypted block
      // reaches the file.
      StreamUtils.closeQuietly(outStream);
    }
    return bitmap;
  }

  /**
   * Errors are logged and give null. After a decode, the result is cached under bitmapPath, the
   * same key FileFieldViewHolder looks up.
   */
  public static Bitmap readCachedBitmap(String bitmapPath)
  {
    InputStream inStream = null;
    Bitmap bitmap = null;
    try
    {
      inStream = new FileInputStream(new File(bitmapPath));
      if (AppUtils.isCustomerIdMissing())
      {
        CryptoManager cryptoManager = CryptoManager.getInstance(SecureForm.getAppContext());
        Cipher cipher = cryptoManager.getCipher(CipherMode.CRYPTO_MODE_DECRYPT);
        inStream = new CipherInputStream(inStream, cipher);
      }
      bitmap = BitmapFactory.decodeStream(inStream);
      BitmapCache.put(bitmapPath, bitmap);
    }
    catch (Exception e)
    {
      LOG.error("File", "Error getting bitmap from file: " + e.getMessage());
    }
    finally
    {
      StreamUtils.closeQuietly(inStream);
    }
    return bitmap;
  }

  /**
   * Only FormFilesEntity instances get metadata, with the media type taken from the server file
   * name. Audio yields a duration string that is stored on the entity; images and video only cache
   * a thumbnail, so the return value stays null for them. The encryption state is set to
   * METADATA_GENERATED whenever the customer id is missing, whether or not anything was generated.
   */
  public static String generateMetadata(BaseEntity formEntity)
  {
    String metadata = null;
    if(formEntity instanceof FormFilesEntity)
    {
      MediaType mediaType = FileTypeHelper.detectMediaType(formEntity.getServerFileName());
      switch (mediaType)
      {
        case AUDIO:
          metadata = getAudioDuration(formEntity.getFullPath());
          break;
        case IMAGE:
        case VIDEO:
          //Save thumbnail for the media files
          MediaFileHelper.cacheThumbnail(formEntity.getFullPath(), mediaType);
          break;
        case DRAWING:
          //Don't store metadata for Drawing
          break;
        default:
          //No metadata need to be generated
          LOG.info("SyncEngine", "No metadata needs to be saved for this attachment : " + mediaType.getValue());
          break;
      }

      if (!TextUtils.isEmpty(metadata))
      {
        ((FormFilesEntity) formEntity).setMetadata(metadata);
      }
    }

    if(AppUtils.isCustomerIdMissing())
    {
      formEntity.setEncryptionState(EncryptionState.METADATA_GENERATED);
    }
    return metadata;
  }
}
