/*
 * Static helpers for showing and handling archive contents: they map MIME types to icon resources,
 * guess a MIME type from an extension, and decode the packed DOS time stamps of ZIP headers. They
 * also format byte counts with localized units, take a path's last segment and pick a charset name
 * from the default locale. deleteInBackground removes a file or directory tree on its own thread.
 * No state is shared between the methods.
 */
package com.pelvaro.media.zip;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pelvaro.media.MediaResources;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ZipUtil {

    // Get correct content type icon
    public static int getFileTypeIcon(String mimeType) {
        // Null or empty types get the unknown icon. The image, audio and video families match by
        // case-sensitive regular expressions and the single types case-insensitively, except
        // message/rfc822, which must match exactly.
        if(!TextUtils.isEmpty(mimeType)) {
            if ("application/pdf".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_pdf_wv;
            } else if (mimeType.matches("image/.*")) {
                return MediaResources.drawable.wv_ico_filetype_img_wv;
            } else if ("text/plain".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_txt_wv;
            } else if ("application/zip".equalsIgnoreCase(mimeType)
                    || "application/rar".equalsIgnoreCase(mimeType)
                    || "application/x-zip-compressed".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_zip_wv;
            } else if ("application/msword".equalsIgnoreCase(mimeType)
                    || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_doc_wv;
            } else if ("application/vnd.ms-powerpoint".equalsIgnoreCase(mimeType)
                    || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_ppt_wv;
            } else if ("application/vnd.ms-excel".equalsIgnoreCase(mimeType)
                    || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_xls_wv;
            } else if ("application/ai".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_ai_wv;
            } else if ("image/x-photoshop".equalsIgnoreCase(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_psd_wv;
            } else if (mimeType.matches("audio/.*")) {
                return MediaResources.drawable.wv_ico_filetype_audio_wv;
            } else if (mimeType.matches("video/.*")) {
                return MediaResources.drawable.wv_ico_filetype_movie_wv;
            } else if ("message/rfc822".equals(mimeType)) {
                return MediaResources.drawable.wv_ico_filetype_eml_wv;
            }
        }

        return MediaResources.drawable.wv_ico_filetype_unknown_wv;
    }

    public static String getMimeTypeFromFileName(String fName) {
        String mimeType = null;
        // Only the text after the last dot counts, so "report.tar.gz" gives "gz"; a name without a
        // dot returns null.
        int lastDotIndex = fName.lastIndexOf(".");
        if (-1 != lastDotIndex) {
            String fNameMod = fName.substring(lastDotIndex+1, fName.length());
            if (fNameMod != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(fNameMod.toLowerCase(Locale.getDefault()));
            }
        }
        return mimeType;
    }

    // The .ZIP format uses a specialized DOS-style date/time stamp that is packed in 32 bits.
    public static Date dosTimeToDate(long dosDate) {
        // The date sits in the upper 16 bits and the time in the lower 16; each field is shifted
        // down to bit 0 and masked to its width.
        long day = (dosDate >> 16) & 0x1F;      //  5 bits      1 - 31
        long month = (dosDate >> 21) & 0x0F;    //  4 bits      1 - 12
        long year = (dosDate >> 25) & 0x7F;     //  7 bits      0 - 127 (+1980)
        // Seconds are stored halved in the low 5 bits, so shifting left by one and masking with
        // 0x3E doubles them in one step. For the time word 0x6B4B, hour is 13, minute 26, and the
        // stored second field 11 becomes 22.
        long sec = (dosDate << 1) & 0x3E;       //  5 bits      0 - 29 (2 second multiples)
        long min = (dosDate >> 5) & 0x3F;       //  6 bits      0 - 59
        long hour = (dosDate >> 11) & 0x1F;     //  5 bits      0 - 23

        // Calendar months run 0 to 11, hence month-1; the calendar uses the device's default time
        // zone.
        return new GregorianCalendar(
            // YEAR   is counted from 1980
            (int)(1980+year),
            // MONTH  is zero index here, so subtract one
            (int)(month-1),
            // DAY
            (int)day,
            // HOUR   is time 0 - 23
            (int)hour,
            // MINUTE is time 0 - 59
            (int)min,
            // SECOND is time 0 - 59
            (int)sec).getTime();
    }

    /**
     * Returns at once while deletion runs on a new thread, so callers cannot tell when it ends;
     * failures appear only in the log.
     */
    public static void deleteInBackground(final File target) {
        Thread cleanup = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("ZIP-Util", "Deleting file: " + target.getPath());
                deleteRecursively(target);
            }

            // Children go first because File.delete fails on a directory that still holds entries;
            // when listFiles returns null, only the directory deletion is attempted.
            private void deleteRecursively(File path) {
                if (path.exists()) {
                    if (path.isDirectory()) {
                        File[] files = path.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                deleteRecursively(f);
                            }
                        }
                        if (!path.delete()) {
                            Log.w("ZIP-Util", "File deletion error" + path.getAbsolutePath());
                        }
                    } else {
                        if (!path.delete()) {
                            Log.w("ZIP-Util", "File deletion error" + path.getAbsolutePath());
                        }
                    }
                }
            }
        });
        cleanup.start();
    }

    public static String formatSize(long byteSize, Context activity) {
        // Sizes under 1 MiB are shown in KB, even tiny ones: 512 bytes gives "0.50" and 1536 gives
        // "1.50" before the KB label. Values of 1 TiB or more return an empty string.
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        if (byteSize < sizeMb)
            return df.format(byteSize / sizeKb) + " "
                    + activity.getString(MediaResources.string.wv_kb);
        else if (byteSize < sizeGb)
            return df.format(byteSize / sizeMb) + " "
                    + activity.getString(MediaResources.string.wv_mb);
        else if (byteSize < sizeTerra)
            return df.format(byteSize / sizeGb) + " "
                    + activity.getString(MediaResources.string.wv_gb);

        return "";
    }

    public static String getFileName(String filePath) {
        // split drops trailing empty strings, so "dir/sub/" yields "sub", and a path without a
        // slash comes back whole.
        String[] parts = filePath.split("/");
        return parts[parts.length-1];
    }

    public static final String getLocaleCharset() {

        String charset = "Cp850";//Default to DOS Latin-1

        Locale locale = Locale.getDefault();
        // Locales are compared whole, so zh_CN matches but plain "zh" does not; Japanese and
        // Korean accept the language-only or the country locale, while Hebrew ("iw" or "he") and
        // Russian check only the language.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            // for simplified Chinese
            charset = "GBK";
        } else if (locale.equals(Locale.TAIWAN)) {
            // for traditional Chinese
            charset = "Big5";
        } else if (locale.equals(Locale.JAPANESE) || locale.equals(Locale.JAPAN)) {
            // for Japanese
            charset = "MS932";
        } else if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
            // for Korean
            charset = "ms949";
        } else if (locale.getLanguage().equals("iw") || locale.getLanguage().equals("he")) {
            // for Hebrew
            charset = "cp862";
        } else if (locale.getLanguage().equals("ru")) {
            //Russian/Cyrillic
            charset = "cp866";
        }
        //Check if the selected charset is valid, if not default to UTF-8
        if (!Charset.isSupported(charset)) {
            // Falls back to UTF-8 when the runtime lacks the chosen code page.
            charset = "UTF-8";
        }
        return charset;
    }
}
