package com.pelvaro.media;

/**
 * Resource ids of the media library, taken from the app's resource table
 * ({@code com.pelvaro.workflows.R}). Layouts and the "missing app" text it shares with the commons
 * library point at those resources.
 */
public final class R {

    private R() {
    }

    public static final class anim {
        public static final int wv_slide_left_in = com.pelvaro.workflows.R.anim.wv_slide_left_in;
        public static final int wv_slide_left_out = com.pelvaro.workflows.R.anim.wv_slide_left_out;
        public static final int wv_slide_right_in = com.pelvaro.workflows.R.anim.wv_slide_right_in;
        public static final int wv_slide_right_out = com.pelvaro.workflows.R.anim.wv_slide_right_out;
    }

    public static final class drawable {
        public static final int wv_ico_folder_wv = com.pelvaro.workflows.R.drawable.wv_ico_folder_wv;
    }

    public static final class id {
        public static final int explorer_list_view = com.pelvaro.workflows.R.id.explorer_list_view;
        public static final int file_lock = com.pelvaro.workflows.R.id.file_lock;
        public static final int filedate = com.pelvaro.workflows.R.id.filedate;
        public static final int filename = com.pelvaro.workflows.R.id.filename;
        public static final int filesize = com.pelvaro.workflows.R.id.filesize;
        public static final int htmlViewer = com.pelvaro.workflows.R.id.htmlViewer;
        public static final int icon = com.pelvaro.workflows.R.id.icon;
        public static final int image_back = com.pelvaro.workflows.R.id.image_back;
        public static final int image_share = com.pelvaro.workflows.R.id.image_share;
        public static final int picture = com.pelvaro.workflows.R.id.picture;
        public static final int wv_always = com.pelvaro.workflows.R.id.wv_always;
        public static final int wv_app_icon = com.pelvaro.workflows.R.id.wv_app_icon;
        public static final int wv_app_name = com.pelvaro.workflows.R.id.wv_app_name;
        public static final int wv_app_select = com.pelvaro.workflows.R.id.wv_app_select;
        public static final int wv_bottom = com.pelvaro.workflows.R.id.wv_bottom;
        public static final int wv_just_once = com.pelvaro.workflows.R.id.wv_just_once;
        public static final int wv_resolver_list_view = com.pelvaro.workflows.R.id.wv_resolver_list_view;
        public static final int zip_fragment_placeholder = com.pelvaro.workflows.R.id.zip_fragment_placeholder;
        public static final int zip_title = com.pelvaro.workflows.R.id.zip_title;
    }

    public static final class layout {
        public static final int wv_file_explorer = com.pelvaro.workflows.R.layout.wv_file_explorer;
        public static final int wv_html_view = com.pelvaro.workflows.R.layout.wv_html_view;
        public static final int wv_image_view = com.pelvaro.workflows.R.layout.wv_image_view;
        public static final int wv_resolve_activity = com.pelvaro.workflows.R.layout.wc_resolve_activity;
        public static final int wv_resolve_list_item = com.pelvaro.workflows.R.layout.wc_resolve_list_item;
        public static final int wv_zip_list_view = com.pelvaro.workflows.R.layout.wv_zip_list_view;
        public static final int wv_zip_row_layout = com.pelvaro.workflows.R.layout.wv_zip_row_layout;
        public static final int wv_zip_view = com.pelvaro.workflows.R.layout.wv_zip_view;
    }

    public static final class string {
        public static final int wv_activity_not_found = com.pelvaro.workflows.R.string.wv_activity_not_found;
        public static final int wv_errorZipException = com.pelvaro.workflows.R.string.wv_errorZipException;
        public static final int wv_filePathMissing = com.pelvaro.workflows.R.string.wv_filePathMissing;
        public static final int wv_image_error = com.pelvaro.workflows.R.string.wv_image_error;
        public static final int wv_message_view_attachment_upload_to_sharefile_action =
                com.pelvaro.workflows.R.string.wv_message_view_attachment_upload_to_sharefile_action;
        public static final int wv_missing_app = com.pelvaro.workflows.R.string.wc_missing_app;
        public static final int wv_page_error = com.pelvaro.workflows.R.string.wv_page_error;
        public static final int wv_please_wait = com.pelvaro.workflows.R.string.wv_please_wait;
        public static final int wv_unsupported_compression = com.pelvaro.workflows.R.string.wv_unsupported_compression;
        public static final int wv_unzip_failed = com.pelvaro.workflows.R.string.wv_unzip_failed;
    }
}
