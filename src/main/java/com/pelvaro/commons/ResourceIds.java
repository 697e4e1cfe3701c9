/*
 * Groups fixed int ids into nested classes by kind: views, strings and layouts. Each nested class
 * only holds public static final int fields; some get their value right in the declaration and
 * others are left blank and set in that class's static block. A field given a constant expression
 * in its declaration is a compile-time constant, so code that reads it gets the value built in. A
 * field set in a static block is not a constant, so it is read at run time and cannot be used as a
 * switch case label. Nothing here checks that the values are unique or valid.
 */
package com.pelvaro.commons;

public final class ResourceIds {

	/**
	 * Ids looked up as views; most have an inline value, and the fields left blank are filled in
	 * by the static block at the end of the class.
	 */
	public static final class ViewIds
	{
		public static final int actioSheetListView = 2131755174;

		public static final int actionSheet_listViewItem_Text = 2131755561;

		public static final int adjust_height = 2131755094;

		public static final int adjust_width = 2131755095;

		public static final int both = 2131755115;

		public static final int choice = 2131755116;

		public static final int dismiss = 2131755117;

		public static final int divider = 2131755560;

		public static final int header = 2131755173;

		public static final int left = 2131755076;

		public static final int none = 2131755051;

		public static final int reveal = 2131755118;

		public static final int right = 2131755077;

		/**
		 * Left blank here, so the static block below must assign it exactly once, or the class
		 * will not compile.
		 */
		public static final int title;

		public static final int wv_always;

		public static final int wv_app_icon;

		public static final int wv_app_name;

		public static final int wv_app_select;

		public static final int wv_bottom;

		public static final int wv_divider = 2131755566;

		public static final int wv_just_once;

		public static final int wv_list_container = 2131755562;

		public static final int wv_resolver_fragment_title = 2131755563;

		public static final int wv_resolver_list_view;

		/**
		 * Runs once, the first time ViewIds is initialized, and sets every field that was declared
		 * without a value.
		 */
		static
		{
			title = 2131755030;
			wv_always = 2131755567;
			wv_app_icon = 2131755569;
			wv_app_name = 2131755570;
			wv_app_select = 2131755571;
			wv_bottom = 2131755565;
			wv_just_once = 2131755568;
			wv_resolver_list_view = 2131755564;
		}
	}

	/**
	 * Ids for text; the device-info names come in pairs, a plain one and one with the _en suffix,
	 * and each pair gets its own value.
	 */
	public static final class StringIds 
	{
		/**
		 * Blank final; its value comes from the static block of this class.
		 */
		public static final int aboutMyDevicePrefix;

		public static final int androidVersionPrefix;

		/**
		 * Inline constant, so any caller has this value built in rather than reading the field.
		 */
		public static final int common_google_play_services_enable_button = 2131296275;

		public static final int common_google_play_services_enable_text = 2131296276;

		public static final int common_google_play_services_enable_title = 2131296277;

		public static final int common_google_play_services_install_button = 2131296278;

		public static final int common_google_play_services_install_title = 2131296280;

		public static final int common_google_play_services_notification_ticker = 2131296281;

		public static final int common_google_play_services_unknown_issue = 2131296282;

		public static final int common_google_play_services_unsupported_text = 2131296283;

		public static final int common_google_play_services_update_button = 2131296284;

		public static final int common_google_play_services_update_text = 2131296285;

		public static final int common_google_play_services_update_title = 2131296286;

		public static final int common_google_play_services_updating_text = 2131296287;

		public static final int common_open_on_phone = 2131296289;

		public static final int deviceInfoBuildBoard;

		public static final int deviceInfoBuildBrand;

		public static final int deviceInfoBuildCPUABI;

		public static final int deviceInfoBuildCPUABI2;

		public static final int deviceInfoBuildDevice;

		public static final int deviceInfoBuildDisplay;

		public static final int deviceInfoBuildFingerPrint;

		public static final int deviceInfoBuildHardware;

		public static final int deviceInfoBuildID;

		public static final int deviceInfoBuildManufacturer;

		public static final int deviceInfoBuildModel;

		public static final int deviceInfoBuildProduct;

		public static final int deviceInfoBuildType;

		public static final int deviceInfoLargeMemoryClass;

		public static final int deviceInfoLargeMemoryClass_en;

		public static final int deviceInfoLargeMemoryRequested;

		public static final int deviceInfoMemoryClass;

		public static final int deviceInfoMultiTouch;

		public static final int deviceInfoMultiTouchDistinct;

		public static final int deviceInfoVersionIncremental;

		public static final int deviceInfoVersionRelease;

		public static final int deviceInfoVersionSDK;

		public static final int deviceMemoryInformationPrefix;

		public static final int infoValueFalse;

		public static final int infoValueFalse_en;

		public static final int infoValueTrue;

		public static final int infoValueTrue_en;

		public static final int messageContentPrefixForApplicationLogs;

		public static final int otherFeaturePrefix;

		public static final int versionPrefix;

		public static final int wc_aboutMyDevicePrefix_en;

		/**
		 * One of the few wc_ entries with an inline value; the other wc_ fields are set in the
		 * static block.
		 */
		public static final int wc_always = 2131296784;

		public static final int wc_androidVersionPrefix_en;

		public static final int wc_cancelTxt = 2131296786;

		public static final int wc_deviceInfoBuildBoard_en;

		public static final int wc_deviceInfoBuildBrand_en;

		public static final int wc_deviceInfoBuildCPUABI2_en;

		public static final int wc_deviceInfoBuildCPUABI_en;

		public static final int wc_deviceInfoBuildDevice_en;

		public static final int wc_deviceInfoBuildDisplay_en;

		public static final int wc_deviceInfoBuildFingerPrint_en;

		public static final int wc_deviceInfoBuildHardware_en;

		public static final int wc_deviceInfoBuildID_en;

		public static final int wc_deviceInfoBuildManufacturer_en;

		public static final int wc_deviceInfoBuildModel_en;

		public static final int wc_deviceInfoBuildProduct_en;

		public static final int wc_deviceInfoBuildType_en;

		public static final int wc_deviceInfoLargeMemoryRequested_en;

		public static final int wc_deviceInfoMemoryClass_en;

		public static final int wc_deviceInfoMultiTouchDistinct_en;

		public static final int wc_deviceInfoMultiTouch_en;

		public static final int wc_deviceInfoVersionIncremental_en;

		public static final int wc_deviceInfoVersionRelease_en;

		public static final int wc_deviceInfoVersionSDK_en;

		public static final int wc_deviceMemoryInformationPrefix_en;

		public static final int wc_just_once = 2131296808;

		public static final int wc_missing_app;

		public static final int wc_otherFeaturePrefix_en;

		public static final int wc_resolve_fragment_title = 2131296811;

		public static final int wc_versionPrefix_en;

		/**
		 * Sets all the blank fields of StringIds in one place; a field added without a value must
		 * get a line here.
		 */
		static
		{
			aboutMyDevicePrefix = 2131296720;
			androidVersionPrefix = 2131296722;
			deviceInfoBuildBoard = 2131296729;
			deviceInfoBuildBrand = 2131296730;
			deviceInfoBuildCPUABI = 2131296731;
			deviceInfoBuildCPUABI2 = 2131296732;
			deviceInfoBuildDevice = 2131296733;
			deviceInfoBuildDisplay = 2131296734;
			deviceInfoBuildFingerPrint = 2131296735;
			deviceInfoBuildHardware = 2131296736;
			deviceInfoBuildID = 2131296737;
			deviceInfoBuildManufacturer = 2131296738;
			deviceInfoBuildModel = 2131296739;
			deviceInfoBuildProduct = 2131296740;
			deviceInfoBuildType = 2131296741;
			deviceInfoLargeMemoryClass = 2131296742;
			deviceInfoLargeMemoryClass_en = 2131296743;
			deviceInfoLargeMemoryRequested = 2131296744;
			deviceInfoMemoryClass = 2131296745;
			deviceInfoMultiTouch = 2131296746;
			deviceInfoMultiTouchDistinct = 2131296747;
			deviceInfoVersionIncremental = 2131296748;
			deviceInfoVersionRelease = 2131296749;
			deviceInfoVersionSDK = 2131296750;
			deviceMemoryInformationPrefix = 2131296751;
			infoValueFalse = 2131296760;
			infoValueFalse_en = 2131296761;
			infoValueTrue = 2131296762;
			infoValueTrue_en = 2131296763;
			messageContentPrefixForApplicationLogs = 2131296766;
			otherFeaturePrefix = 2131296768;
			versionPrefix = 2131296782;
			wc_aboutMyDevicePrefix_en = 2131296783;
			wc_androidVersionPrefix_en = 2131296785;
			wc_deviceInfoBuildBoard_en = 2131296787;
			wc_deviceInfoBuildBrand_en = 2131296788;
			wc_deviceInfoBuildCPUABI2_en = 2131296789;
			wc_deviceInfoBuildCPUABI_en = 2131296790;
			wc_deviceInfoBuildDevice_en = 2131296791;
			wc_deviceInfoBuildDisplay_en = 2131296792;
			wc_deviceInfoBuildFingerPrint_en = 2131296793;
			wc_deviceInfoBuildHardware_en = 2131296794;
			wc_deviceInfoBuildID_en = 2131296795;
			wc_deviceInfoBuildManufacturer_en = 2131296796;
			wc_deviceInfoBuildModel_en = 2131296797;
			wc_deviceInfoBuildProduct_en = 2131296798;
			wc_deviceInfoBuildType_en = 2131296799;
			wc_deviceInfoLargeMemoryRequested_en = 2131296800;
			wc_deviceInfoMemoryClass_en = 2131296801;
			wc_deviceInfoMultiTouchDistinct_en = 2131296802;
			wc_deviceInfoMultiTouch_en = 2131296803;
			wc_deviceInfoVersionIncremental_en = 2131296804;
			wc_deviceInfoVersionRelease_en = 2131296805;
			wc_deviceInfoVersionSDK_en = 2131296806;
			wc_deviceMemoryInformationPrefix_en = 2131296807;
			wc_missing_app = 2131296809;
			wc_otherFeaturePrefix_en = 2131296810;
			wc_versionPrefix_en = 2131296812;
		}
	}

	/**
	 * Layout ids; three fields are blank and set in the static block, the rest are inline
	 * constants.
	 */
	public static final class LayoutIds 
	{
	    public static final int wc_action_sheet_list_item = 2130968743;
	    
	    public static final int wc_action_sheet_menu = 2130968744;
	    
        public static final int wc_activity_indicator;
        
	    public static final int wc_divider_line = 2130968746;

        public static final int wc_divider_view = 2130968747;

	    public static final int wc_resolve_activity;

	    public static final int wc_resolve_list_item;

        public static final int wc_vertical_divider = 2130968750;

        /**
         * Assigns the three blank LayoutIds fields when the class is first initialized.
         */
        static
        {
            wc_activity_indicator = 2130968745;
            wc_resolve_activity = 2130968748;
            wc_resolve_list_item = 2130968749;
        }
	}
}
