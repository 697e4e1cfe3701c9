/*
 * Maps the names the media library uses to ids in the app's resource table, grouped by resource
 * kind in nested holder classes. The lowercase holders cover the library's layouts, views, strings
 * and file-type icons. The holders ending in Ids cover the migration screen's dimensions, layout,
 * strings and views. Callers use these fields instead of the app's R. A resource renamed in the
 * app therefore needs only the right-hand side changed here, and the names callers use stay the
 * same.
 */
package com.pelvaro.media;

import com.pelvaro.workflows.R;

/**
 * Resource ids the media library and its dialogs look up, taken from the app's resource table.
 * The progress layout is the one the commons library shows (wc_activity_indicator).
 */
public final class MediaResources {

    /**
     * Private, so the class cannot be created from outside; only its nested constants are meant to
     * be used.
     */
    private MediaResources() {
    }

    public static final class layout {
        /**
         * The field name and the resource name differ here, so a search for one will not find the
         * other.
         */
        public static final int wv_activity_indicator = R.layout.wc_activity_indicator;
        public static final int wv_zip_password = R.layout.wv_zip_password;
    }

    /**
     * Generic names such as title, cancel and ok get one id per name in the app's table, so any
     * other layout using the same names shares these values.
     */
    public static final class id {
        public static final int title = R.id.title;
        public static final int cancel = R.id.cancel;
        public static final int ok = R.id.ok;
        public static final int file_password = R.id.file_password;
        public static final int enter_password_label = R.id.enter_password_label;
        public static final int enter_password_summary = R.id.enter_password_summary;
    }

    public static final class string {
        public static final int wv_kb = R.string.wv_kb;
        public static final int wv_mb = R.string.wv_mb;
        public static final int wv_gb = R.string.wv_gb;
        public static final int wv_incorrectPassword = R.string.wv_incorrectPassword;
    }

    public static final class drawable {
        public static final int wv_ico_filetype_ai_wv = R.drawable.wv_ico_filetype_ai_wv;
        public static final int wv_ico_filetype_audio_wv = R.drawable.wv_ico_filetype_audio_wv;
        public static final int wv_ico_filetype_doc_wv = R.drawable.wv_ico_filetype_doc_wv;
        public static final int wv_ico_filetype_eml_wv = R.drawable.wv_ico_filetype_eml_wv;
        public static final int wv_ico_filetype_img_wv = R.drawable.wv_ico_filetype_img_wv;
        public static final int wv_ico_filetype_movie_wv = R.drawable.wv_ico_filetype_movie_wv;
        public static final int wv_ico_filetype_pdf_wv = R.drawable.wv_ico_filetype_pdf_wv;
        public static final int wv_ico_filetype_ppt_wv = R.drawable.wv_ico_filetype_ppt_wv;
        public static final int wv_ico_filetype_psd_wv = R.drawable.wv_ico_filetype_psd_wv;
        public static final int wv_ico_filetype_txt_wv = R.drawable.wv_ico_filetype_txt_wv;
        public static final int wv_ico_filetype_unknown_wv = R.drawable.wv_ico_filetype_unknown_wv;
        public static final int wv_ico_filetype_xls_wv = R.drawable.wv_ico_filetype_xls_wv;
        public static final int wv_ico_filetype_zip_wv = R.drawable.wv_ico_filetype_zip_wv;
    }

    /**
     * One dimension id for each side of the migration guide's close control.
     */
    public static final class DimenIds {
        public static final int migration_guide_close_bottom = R.dimen.migration_guide_close_bottom;
        public static final int migration_guide_close_left = R.dimen.migration_guide_close_left;
        public static final int migration_guide_close_right = R.dimen.migration_guide_close_right;
        public static final int migration_guide_close_top = R.dimen.migration_guide_close_top;
    }

    public static final class LayoutIds {
        public static final int migration_base_activity_layout = R.layout.migration_base_activity_layout;
    }

    public static final class StringIds {
        public static final int migration_activity_footer = R.string.migration_activity_footer;
        /**
         * The hours and minutes variants match the two units MigrationUtil.getRemainingGraceTime
         * can return, selected by its inHours flag.
         */
        public static final int migration_activity_grace_period_end_text =
                R.string.migration_activity_grace_period_end_text;
        public static final int migration_activity_grace_period_text_hours =
                R.string.migration_activity_grace_period_text_hours;
        public static final int migration_activity_grace_period_text_minutes =
                R.string.migration_activity_grace_period_text_minutes;
        public static final int migration_activity_subtitle = R.string.migration_activity_subtitle;
        public static final int migration_connection_error_message = R.string.migration_connection_error_message;
        public static final int migration_connection_error_title = R.string.migration_connection_error_title;
        public static final int migration_export_settings_message = R.string.migration_export_settings_message;
        public static final int migration_export_settings_title = R.string.migration_export_settings_title;
        public static final int migration_google_play_not_enabled = R.string.migration_google_play_not_enabled;
        public static final int migration_start_export = R.string.migration_start_export;
    }

    /**
     * View ids of the migration screen, resolved from the app's table like every other entry here.
     */
    public static final class ViewIds {
        public static final int migration_activity_bottom_bar = R.id.migration_activity_bottom_bar;
        public static final int migration_activity_close_button = R.id.migration_activity_close_button;
        public static final int migration_activity_download_button = R.id.migration_activity_download_button;
        public static final int migration_activity_grace_period_text = R.id.migration_activity_grace_period_text;
        public static final int migration_activity_subtitle = R.id.migration_activity_subtitle;
        public static final int migration_activity_title = R.id.migration_activity_title;
        public static final int migration_parent_layout = R.id.migration_parent_layout;
    }
}
