package com.evlania.khala.lib;

public final class R {

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] FontFamily = {2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736};
        public static final int[] FontFamilyFont = {2130968729, 2130968737, 2130968738};
        public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.descendantFocusability, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968766, 2130968827, 2130968842, 2130968848};
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689741;
        public static final int TextAppearance_Compat_Notification_Info = 2131689742;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689743;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689744;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689745;
        public static final int TextAppearance_Compat_Notification_Media = 2131689746;
        public static final int TextAppearance_Compat_Notification_Time = 2131689747;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689748;
        public static final int TextAppearance_Compat_Notification_Title = 2131689749;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689750;
        public static final int Widget_Compat_NotificationActionContainer = 2131689867;
        public static final int Widget_Compat_NotificationActionText = 2131689868;
    }

    public static final class string {
        public static final int action_local_activity = 2131623972;
        public static final int activity_khalai = 2131623975;
        public static final int activity_main = 2131623976;
        public static final int app_name = 2131623977;
        public static final int generic_cancel = 2131623983;
        public static final int generic_ok = 2131623984;
        public static final int local_activity_default_tv_name = 2131623988;
        public static final int status_bar_notification_info_overflow = 2131623997;
        public static final int twitch_featured_games = 2131624000;
        public static final int twitch_featured_streams = 2131624001;
        public static final int twitch_top_live_channels = 2131624002;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_background = 2131558401;
        public static final int ic_launcher_foreground = 2131558402;
        public static final int ic_launcher_round = 2131558403;
    }

    public static final class layout {
        public static final int fragment_tv_twitch = 2131427374;
        public static final int notification_action = 2131427377;
        public static final int notification_action_tombstone = 2131427378;
        public static final int notification_media_action = 2131427379;
        public static final int notification_media_cancel_action = 2131427380;
        public static final int notification_template_big_media = 2131427381;
        public static final int notification_template_big_media_custom = 2131427382;
        public static final int notification_template_big_media_narrow = 2131427383;
        public static final int notification_template_big_media_narrow_custom = 2131427384;
        public static final int notification_template_custom_big = 2131427385;
        public static final int notification_template_icon_group = 2131427386;
        public static final int notification_template_lines_media = 2131427387;
        public static final int notification_template_media = 2131427388;
        public static final int notification_template_media_custom = 2131427389;
        public static final int notification_template_part_chronometer = 2131427390;
        public static final int notification_template_part_time = 2131427391;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361801;
    }

    public static final class id {
        public static final int action0 = 2131296262;
        public static final int action_container = 2131296272;
        public static final int action_divider = 2131296274;
        public static final int action_image = 2131296278;
        public static final int action_text = 2131296286;
        public static final int actions = 2131296287;
        public static final int async = 2131296293;
        public static final int blocking = 2131296296;
        public static final int cancel_action = 2131296299;
        public static final int chronometer = 2131296304;
        public static final int end_padder = 2131296323;
        public static final int forever = 2131296333;
        public static final int icon = 2131296342;
        public static final int icon_group = 2131296343;
        public static final int info = 2131296346;
        public static final int italic = 2131296348;
        public static final int item_touch_helper_previous_elevation = 2131296352;
        public static final int line1 = 2131296355;
        public static final int line3 = 2131296356;
        public static final int media_actions = 2131296361;
        public static final int normal = 2131296371;
        public static final int notification_background = 2131296372;
        public static final int notification_main_column = 2131296373;
        public static final int notification_main_column_container = 2131296374;
        public static final int right_icon = 2131296387;
        public static final int right_side = 2131296388;
        public static final int status_bar_latest_event_content = 2131296423;
        public static final int text = 2131296429;
        public static final int text2 = 2131296430;
        public static final int time = 2131296438;
        public static final int title = 2131296439;
        public static final int video_view = 2131296455;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230824;
        public static final int notification_bg = 2131230825;
        public static final int notification_bg_low = 2131230826;
        public static final int notification_bg_low_normal = 2131230827;
        public static final int notification_bg_low_pressed = 2131230828;
        public static final int notification_bg_normal = 2131230829;
        public static final int notification_bg_normal_pressed = 2131230830;
        public static final int notification_icon_background = 2131230831;
        public static final int notification_template_icon_bg = 2131230832;
        public static final int notification_template_icon_low_bg = 2131230833;
        public static final int notification_tile_bg = 2131230834;
        public static final int notify_panel_notification_icon_bg = 2131230835;
        public static final int placeholder_box_art = 2131230836;
        public static final int placeholder_screen = 2131230837;
        public static final int ripple_list_item = 2131230838;
    }

    public static final class dimen {
        public static final int button_corner = 2131165258;
        public static final int button_inset_horizontal = 2131165259;
        public static final int button_inset_vertical = 2131165260;
        public static final int button_padding_horizontal = 2131165261;
        public static final int button_padding_vertical = 2131165262;
        public static final int compat_button_inset_horizontal_material = 2131165266;
        public static final int compat_button_inset_vertical_material = 2131165267;
        public static final int compat_button_padding_horizontal_material = 2131165268;
        public static final int compat_button_padding_vertical_material = 2131165269;
        public static final int compat_control_corner_material = 2131165270;
        public static final int dialog_width = 2131165309;
        public static final int fastscroll_default_thickness = 2131165312;
        public static final int fastscroll_margin = 2131165313;
        public static final int fastscroll_minimum_range = 2131165314;
        public static final int horizontal = 2131165322;
        public static final int horizontal_2x = 2131165323;
        public static final int horizontal_small = 2131165324;
        public static final int icon_margin = 2131165325;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165326;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165327;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165328;
        public static final int notification_action_icon_size = 2131165329;
        public static final int notification_action_text_size = 2131165330;
        public static final int notification_big_circle_margin = 2131165331;
        public static final int notification_content_margin_start = 2131165332;
        public static final int notification_large_icon_height = 2131165333;
        public static final int notification_large_icon_width = 2131165334;
        public static final int notification_main_column_padding_top = 2131165335;
        public static final int notification_media_narrow_margin = 2131165336;
        public static final int notification_right_icon_size = 2131165337;
        public static final int notification_right_side_padding_top = 2131165338;
        public static final int notification_small_icon_background_padding = 2131165339;
        public static final int notification_small_icon_size_as_large = 2131165340;
        public static final int notification_subtext_size = 2131165341;
        public static final int notification_top_pad = 2131165342;
        public static final int notification_top_pad_large_text = 2131165343;
        public static final int text_large = 2131165344;
        public static final int text_margin = 2131165345;
        public static final int text_medium = 2131165346;
        public static final int text_micro = 2131165347;
        public static final int text_small = 2131165348;
        public static final int vertical = 2131165357;
        public static final int vertical_2x = 2131165358;
        public static final int vertical_small = 2131165359;
    }

    public static final class color {
        public static final int accent = 2131099672;
        public static final int black_overlay = 2131099679;
        public static final int button_primary = 2131099688;
        public static final int button_primary_focused = 2131099689;
        public static final int button_primary_pressed = 2131099690;
        public static final int notification_action_color_filter = 2131099727;
        public static final int notification_icon_bg_color = 2131099728;
        public static final int notification_material_background_media_default_color = 2131099729;
        public static final int primary = 2131099730;
        public static final int primaryDark = 2131099731;
        public static final int primary_text_default_material_dark = 2131099736;
        public static final int ripple_material_light = 2131099741;
        public static final int secondary_text_default_material_dark = 2131099742;
        public static final int secondary_text_default_material_light = 2131099743;
        public static final int toolbar = 2131099752;
        public static final int twitch_dark_grey = 2131099755;
        public static final int twitch_light_grey = 2131099756;
        public static final int twitch_light_purple = 2131099757;
        public static final int twitch_purple = 2131099758;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130968724;
        public static final int fastScrollHorizontalThumbDrawable = 2130968725;
        public static final int fastScrollHorizontalTrackDrawable = 2130968726;
        public static final int fastScrollVerticalThumbDrawable = 2130968727;
        public static final int fastScrollVerticalTrackDrawable = 2130968728;
        public static final int font = 2130968729;
        public static final int fontProviderAuthority = 2130968731;
        public static final int fontProviderCerts = 2130968732;
        public static final int fontProviderFetchStrategy = 2130968733;
        public static final int fontProviderFetchTimeout = 2130968734;
        public static final int fontProviderPackage = 2130968735;
        public static final int fontProviderQuery = 2130968736;
        public static final int fontStyle = 2130968737;
        public static final int fontWeight = 2130968738;
        public static final int layoutManager = 2130968766;
        public static final int reverseLayout = 2130968827;
        public static final int spanCount = 2130968842;
        public static final int stackFromEnd = 2130968848;
    }

    public static final class array {
        public static final int omp_array = 2130903040;
    }
}
