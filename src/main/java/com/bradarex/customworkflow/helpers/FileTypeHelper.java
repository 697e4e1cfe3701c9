/*
 * Maps a server file name to a MediaType by its extension, checked against every entry in the
 * FileTypeRegistry type map; a name that matches nothing or has no extension yields UNKNOWN.
 */
package com.bradarex.customworkflow.helpers;

import com.pelvaro.commons.logger.Logger;
import com.bradarex.customworkflow.model.MediaType;
import com.bradarex.customworkflow.view.filefield.FileType;
import com.bradarex.customworkflow.view.filefield.FileTypeInfo;
import com.bradarex.customworkflow.view.filefield.FileTypeRegistry;

import java.util.Map;

public class FileTypeHelper
{
  private static final Logger LOG = Logger.forClass(FileTypeHelper.class);

  public static MediaType detectMediaType(String serverFileName)
  {
    FileTypeRegistry registry = FileTypeRegistry.getInstance();
    MediaType mediaType = MediaType.UNKNOWN;

    final int lastPeriodPos = serverFileName.lastIndexOf('.');
    // A name with no period, or with a period as its last character, counts as having no
    // extension: "photo" gives -1, and "photo." gives 5 with length 6. Both cases are logged and
    // return UNKNOWN.
    if (lastPeriodPos < 0 || lastPeriodPos >= serverFileName.length() - 1)
    {
      LOG.error("SyncEngine", "File extension is missing in the file name : " + serverFileName);
    }
    else
    {
      // The extension keeps its leading period, so "clip.mp4" is looked up as ".mp4", and the
      // registry's extension lists are matched in that same form.
      String fileExtension = serverFileName.substring(lastPeriodPos);
      Map<FileType, FileTypeInfo> typeMap = registry.buildTypeMap();
      // The loop does not stop at a match, so if several types list the extension, the last one in
      // the map's iteration order decides. Registry types other than IMAGE, VIDEO and AUDIO map to
      // UNKNOWN.
      for (Map.Entry<FileType, FileTypeInfo> entry : typeMap.entrySet())
      {
        FileTypeInfo fileType = entry.getValue();
        if (fileType.getExtensions().contains(fileExtension))
        {
          switch (entry.getKey()) {
            case IMAGE:
              mediaType = MediaType.IMAGE;
              break;
            case VIDEO:
              mediaType = MediaType.VIDEO;
              break;
            case AUDIO:
              mediaType = MediaType.AUDIO;
              break;
            default:
              LOG.error("SyncEngine", "Unsupported file type for server file name: " + serverFileName);
              mediaType = MediaType.UNKNOWN;
              break;
          }
        }
      }
    }

    return mediaType;
  }
}
