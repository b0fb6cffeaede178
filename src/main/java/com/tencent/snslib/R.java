package com.tencent.snslib;

public final class R {
    public static final class array {
        public static final int weather_drawable = 2131230721;
        public static final int weather_name = 2131230720;
    }

    public static final class attr {
        public static final int positiveButtonBackground = 2130771989;
        public static final int positiveButtonTextColor = 2130771990;
        public static final int boundHeight = 2130771971;
        public static final int textSize = 2130771974;
        public static final int rightBtnLabel = 2130771976;
        public static final int loadingDrawable = 2130771968;
        public static final int density = 2130771972;
        public static final int rowCount = 2130771980;
        public static final int boundWidth = 2130771970;
        public static final int aspect = 2130771977;
        public static final int rowOrderPreserved = 2130771983;
        public static final int columnCount = 2130771981;
        public static final int defaultGap = 2130771985;
        public static final int dividerWidth = 2130771978;
        public static final int alignmentMode = 2130771979;
        public static final int failedDrawable = 2130771969;
        public static final int layout_row = 2130771986;
        public static final int useDefaultMargins = 2130771982;
        public static final int columnOrderPreserved = 2130771984;
        public static final int layout_columnSpan = 2130771988;
        public static final int leftBtnLabel = 2130771975;
        public static final int layout_rowSpan = 2130771987;
        public static final int progressView = 2130771973;
    }

    public static final class color {
        public static final int bg_dialog_header = 2131361793;
        public static final int dialog_list_title = 2131361795;
        public static final int bg_dialog_body = 2131361792;
        public static final int dialog_background = 2131361796;
        public static final int dialog_bottom_bar = 2131361797;
        public static final int dialog_tablist_divider = 2131361794;
    }

    public static final class dimen {
        public static final int dialog_content_size = 2131427336;
        public static final int dialog_width = 2131427331;
        public static final int SmallerTextSize = 2131427341;
        public static final int dialog_content_padding = 2131427332;
        public static final int default_gap = 2131427350;
        public static final int dialog_list_item = 2131427328;
        public static final int LargeAvatarSize = 2131427347;
        public static final int keyboard_min_heights = 2131427348;
        public static final int BasicTextSize = 2131427338;
        public static final int ChattingTextSize = 2131427343;
        public static final int form_circle_radius = 2131427333;
        public static final int LargeTextSize = 2131427337;
        public static final int dialog_title_minheight = 2131427329;
        public static final int screen_min_heights = 2131427349;
        public static final int TitleTextSize = 2131427339;
        public static final int ConversationItemHeight = 2131427346;
        public static final int ChattingContentMinHeight = 2131427344;
        public static final int SmallTextSize = 2131427340;
        public static final int dialog_button_size = 2131427335;
        public static final int LargestTextSize = 2131427342;
        public static final int DialogIconSize = 2131427334;
        public static final int PreferenceItemHeight = 2131427345;
        public static final int dialog_title_paddingtop = 2131427330;
    }

    public static final class drawable {
        public static final int btn_circle_selected = 2130837681;
        public static final int btn_circle_disable = 2130837678;
        public static final int weather_icon_fog = 2130838103;
        public static final int grid_selector_background_pressed = 2130837839;
        public static final int default_ptr_drawable = 2130837793;
        public static final int wheel_center_shadow = 2130838114;
        public static final int dialog_bottom_holo_light = 2130837802;
        public static final int dialog_full_holo_light = 2130837803;
        public static final int dialog_background_footer = 2130837801;
        public static final int indicator_code_lock_drag_direction_red_up_holo = 2130838035;
        public static final int btn_code_lock_touched_holo = 2130837686;
        public static final int dialog_middle_holo_light = 2130837805;
        public static final int dialog_list_title = 2130837804;
        public static final int weather_icon_storm = 2130838109;
        public static final int indicator_code_lock_point_area_default = 2130838036;
        public static final int dialog_top_holo_light = 2130837806;
        public static final int btn_code_lock_default = 2130837683;
        public static final int weather_icon_rain = 2130838106;
        public static final int bg_dialog_body = 2130837556;
        public static final int indicator_code_lock_drag_direction_green_up_holo = 2130838033;
        public static final int grid_selector_background = 2130837838;
        public static final int wheel_val = 2130838116;
        public static final int right_popup_windows = 2130838081;
        public static final int btn_style_alert_dialog_button_pressed = 2130837768;
        public static final int indicator_code_lock_point_area_green_holo = 2130838039;
        public static final int wheelview_bg = 2130838117;
        public static final int device_access_time = 2130837800;
        public static final int btn_tab_normal = 2130837776;
        public static final int weather_icon_lightning = 2130838105;
        public static final int btn_tab_selected = 2130837777;
        public static final int btn_circle_pressed = 2130837680;
        public static final int ic_launcher = 2130837879;
        public static final int dialog_top_light = 2130837807;
        public static final int indicator_code_lock_drag_direction_red_up = 2130838034;
        public static final int weather_icon_windy = 2130838111;
        public static final int indicator_code_lock_point_area_default_holo = 2130838037;
        public static final int indicator_code_lock_point_area_red = 2130838040;
        public static final int btn_code_lock_default_holo = 2130837684;
        public static final int btn_style_one_disabled = 2130837772;
        public static final int wheel_shadow = 2130838115;
        public static final int btn_style_alert_dialog_special_normal = 2130837770;
        public static final int btn_style_one_normal = 2130837774;
        public static final int wheel_bg_01 = 2130838113;
        public static final int btn_style_alert_dialog_cancel_normal = 2130837769;
        public static final int weather_icon_cloudy_to_clear = 2130838102;
        public static final int indicator_code_lock_point_area_green = 2130838038;
        public static final int arrow_down = 2130837504;
        public static final int weather_icon_snow = 2130838108;
        public static final int indicator_code_lock_point_area_red_holo = 2130838041;
        public static final int arrow_up = 2130837505;
        public static final int weather_icon_cloudy = 2130838101;
        public static final int wheel_bg = 2130838112;
        public static final int popup_top_dark = 2130838067;
        public static final int btn_style_one_focused = 2130837773;
        public static final int weather_icon_clear = 2130838100;
        public static final int weather_icon_thundershowers = 2130838110;
        public static final int btn_circle_normal = 2130837679;
        public static final int weather_icon_sleet = 2130838107;
        public static final int weather_icon_heavy_rain = 2130838104;
        public static final int popup_bottom_dark = 2130838065;
        public static final int btn_style_alert_dialog_special_pressed = 2130837771;
        public static final int btn_style_alert_dialog_background = 2130837766;
        public static final int btn_style_alert_dialog_button_normal = 2130837767;
        public static final int btn_code_lock_touched = 2130837685;
        public static final int btn_style_one_pressed = 2130837775;
    }

    public static final class string {
        public static final int lockscreen_access_pattern_detected = 2131492899;
        public static final int label_close = 2131492883;
        public static final int label_ok = 2131492866;
        public static final int msg_http_err_server_error = 2131492891;
        public static final int lockscreen_access_pattern_start = 2131492896;
        public static final int msg_notSupportOperation = 2131492886;
        public static final int label_reply = 2131492873;
        public static final int msg_http_err_connection_time_out = 2131492890;
        public static final int msg_cannotFoundPhoto = 2131492885;
        public static final int app_name = 2131492864;
        public static final int label_refresh = 2131492865;
        public static final int label_yes = 2131492869;
        public static final int label_cancel = 2131492867;
        public static final int msg_http_err_connection_error = 2131492889;
        public static final int label_edit = 2131492879;
        public static final int lockscreen_access_pattern_cell_added = 2131492898;
        public static final int label_copy = 2131492880;
        public static final int label_delete = 2131492874;
        public static final int label_done = 2131492877;
        public static final int msg_loading = 2131492887;
        public static final int label_confirm = 2131492872;
        public static final int set = 2131492895;
        public static final int msg_http_err_download_error = 2131492892;
        public static final int label_open = 2131492884;
        public static final int label_submit = 2131492871;
        public static final int label_back = 2131492875;
        public static final int lockscreen_access_pattern_cleared = 2131492897;
        public static final int label_setting = 2131492878;
        public static final int msg_http_err_network_not_available = 2131492888;
        public static final int label_save = 2131492868;
        public static final int cancel = 2131492894;
        public static final int msg_http_err_save_download_error = 2131492893;
        public static final int label_no = 2131492870;
        public static final int label_send = 2131492882;
        public static final int label_favorite = 2131492881;
        public static final int label_new = 2131492876;
    }

    public static final class id {
        public static final int icon = 2131296395;
        public static final int xhigh = 2131296259;
        public static final int high = 2131296258;
        public static final int alignBounds = 2131296260;
        public static final int btn_customdate_set = 2131296657;
        public static final int customDatePicker = 2131296655;
        public static final int wv_year = 2131296652;
        public static final int alignMargins = 2131296261;
        public static final int btn_customdate_cancel = 2131296656;
        public static final int message = 2131296393;
        public static final int alertTitle = 2131296396;
        public static final int wv_month = 2131296653;
        public static final int layout_datetime_pick = 2131296651;
        public static final int layout_lunardate_pick = 2131296658;
        public static final int title_template = 2131296394;
        public static final int progress_navbar = 2131296579;
        public static final int wv_day = 2131296654;
        public static final int container_btn_left = 2131296575;
        public static final int scrollView = 2131296392;
        public static final int middle = 2131296257;
        public static final int btn_navbar_left = 2131296576;
        public static final int container_title = 2131296577;
        public static final int navbar = 2131296262;
        public static final int container_btn_right = 2131296580;
        public static final int title_navbar = 2131296578;
        public static final int btn_navbar_right = 2131296457;
        public static final int titleDivider = 2131296397;
        public static final int nochange = 2131296256;
    }

    public static final class xml {
        public static final int festival = 2131099650;
    }

    public static final class layout {
        public static final int navbar = 2130903112;
        public static final int alert_dialog_message = 2130903054;
        public static final int wheel_lunar_date_picker_dialog = 2130903147;
        public static final int wheel_date_picker_dialog = 2130903145;
        public static final int wheel_date_pick = 2130903144;
        public static final int wheel_lunar_date_picker = 2130903146;
        public static final int alert_dialog_title = 2130903055;
    }

    public static final class style {
        public static final int CommonTheme_AlertDialogTheme = 2131558403;
        public static final int CommonTheme_AlertDialogTheme_ButtonBarStyle = 2131558406;
        public static final int NavBarLeftButton = 2131558417;
        public static final int CommonTheme_AlertDialogTheme_NoTitle = 2131558405;
        public static final int CommonTheme_AlertDialogStyle_NoTitle = 2131558402;
        public static final int NavBarRightButton = 2131558418;
        public static final int NavBar = 2131558415;
        public static final int CommonTheme_AlertDialogStyle = 2131558401;
        public static final int CommonTheme_AlertDialogTheme_Button = 2131558404;
        public static final int CommonTheme_ImageButton = 2131558410;
        public static final int NavBarTitle = 2131558416;
        public static final int CommonTheme_Button = 2131558409;
        public static final int CommonTheme_ListView = 2131558414;
        public static final int CommonTheme = 2131558400;
        public static final int CommonTheme_CheckBox = 2131558411;
        public static final int CommonTheme_RadioButton = 2131558412;
        public static final int CommonTheme_TextView = 2131558413;
        public static final int CommonTheme_AlertDialogTheme_TextAppearanceMedium = 2131558408;
        public static final int CommonTheme_AlertDialogTheme_TextAppearanceLarge = 2131558407;
    }

    public static final class styleable {
        public static final int AsyncImageView_boundHeight = 3;
        public static final int AsyncImageView_boundWidth = 2;
        public static final int AsyncImageView_density = 4;
        public static final int AsyncImageView_failedDrawable = 1;
        public static final int AsyncImageView_loadingDrawable = 0;
        public static final int AsyncImageView_progressView = 5;
        public static final int CommonTheme_AlertDialogTheme_Button_positiveButtonBackground = 0;
        public static final int CommonTheme_AlertDialogTheme_Button_positiveButtonTextColor = 1;
        public static final int DateTimePicker_textSize = 0;
        public static final int GridLayout_Layout_android_layout_column = 1;
        public static final int GridLayout_Layout_android_layout_gravity = 0;
        public static final int GridLayout_Layout_layout_columnSpan = 4;
        public static final int GridLayout_Layout_layout_row = 2;
        public static final int GridLayout_Layout_layout_rowSpan = 3;
        public static final int GridLayout_alignmentMode = 1;
        public static final int GridLayout_android_orientation = 0;
        public static final int GridLayout_columnCount = 3;
        public static final int GridLayout_columnOrderPreserved = 6;
        public static final int GridLayout_defaultGap = 7;
        public static final int GridLayout_rowCount = 2;
        public static final int GridLayout_rowOrderPreserved = 5;
        public static final int GridLayout_useDefaultMargins = 4;
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int NavBar_leftBtnLabel = 0;
        public static final int NavBar_rightBtnLabel = 1;
        public static final int PatternLockView_aspect = 0;
        public static final int ViewGroup_MarginLayout_android_layout_margin = 0;
        public static final int ViewGroup_MarginLayout_android_layout_marginBottom = 4;
        public static final int ViewGroup_MarginLayout_android_layout_marginLeft = 1;
        public static final int ViewGroup_MarginLayout_android_layout_marginRight = 3;
        public static final int ViewGroup_MarginLayout_android_layout_marginTop = 2;
        public static final int[] GridLayout_Layout = {16842931, 16843084, 2130771986, 2130771987, 2130771988};
        public static final int[] NavBar = {2130771975, 2130771976};
        public static final int[] GridLayout = {16842948, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983,
                2130771984, 2130771985};
        public static final int[] PatternLockView = {2130771977};
        public static final int[] CommonTheme_AlertDialogTheme_Button = {2130771989, 2130771990};
        public static final int[] DateTimePicker = {2130771974};
        public static final int[] AsyncImageView = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972,
                2130771973};
        public static final int[] ViewGroup_MarginLayout = {16842998, 16842999, 16843000, 16843001, 16843002};
        public static final int[] HorizontalListView = {16842976, 16843049, 16843685, 2130771978};
    }
}
