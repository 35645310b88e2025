package com.shizhefei.indicator;

public final class R {
    public static final class attr {
        public static final int behindOffset = 2130771988;
        public static final int behindScrollScale = 2130771990;
        public static final int behindWidth = 2130771989;
        public static final int bottomEdgeSwipeOffset = 2130772003;
        public static final int drag_edge = 2130771999;
        public static final int fadeDegree = 2130771996;
        public static final int fadeEnabled = 2130771995;
        public static final int leftEdgeSwipeOffset = 2130772000;
        public static final int mode = 2130771985;
        public static final int pstsDividerColor = 2130771970;
        public static final int pstsDividerPadding = 2130771974;
        public static final int pstsDividerWidth = 2130771971;
        public static final int pstsIndicatorColor = 2130771968;
        public static final int pstsIndicatorHeight = 2130771972;
        public static final int pstsPaddingMiddle = 2130771980;
        public static final int pstsScrollOffset = 2130771976;
        public static final int pstsShouldExpand = 2130771978;
        public static final int pstsTabBackground = 2130771977;
        public static final int pstsTabPaddingLeftRight = 2130771975;
        public static final int pstsTextAllCaps = 2130771979;
        public static final int pstsTextAlpha = 2130771982;
        public static final int pstsTextColorSelected = 2130771981;
        public static final int pstsTextSelectedStyle = 2130771984;
        public static final int pstsTextStyle = 2130771983;
        public static final int pstsUnderlineColor = 2130771969;
        public static final int pstsUnderlineHeight = 2130771973;
        public static final int rightEdgeSwipeOffset = 2130772001;
        public static final int selectorDrawable = 2130771998;
        public static final int selectorEnabled = 2130771997;
        public static final int shadowDrawable = 2130771993;
        public static final int shadowWidth = 2130771994;
        public static final int show_mode = 2130772004;
        public static final int topEdgeSwipeOffset = 2130772002;
        public static final int touchModeAbove = 2130771991;
        public static final int touchModeBehind = 2130771992;
        public static final int viewAbove = 2130771986;
        public static final int viewBehind = 2130771987;
    }

    public static final class color {
        public static final int all_track_color = 2131165198;
        public static final int background_tab_pressed = 2131165248;
        public static final int body_text_1 = 2131165186;
        public static final int body_text_1_inverse = 2131165190;
        public static final int body_text_2 = 2131165187;
        public static final int body_text_2_inverse = 2131165191;
        public static final int body_text_3 = 2131165188;
        public static final int body_text_disabled = 2131165189;
        public static final int butter_bar_light = 2131165229;
        public static final int dark_divider = 2131165207;
        public static final int data_item_background_light = 2131165216;
        public static final int data_item_lightbg_body_text = 2131165218;
        public static final int data_item_lightbg_dim_text = 2131165219;
        public static final int data_item_lightbg_title = 2131165217;
        public static final int default_session_color = 2131165221;
        public static final int gray_background = 2131165206;
        public static final int home_pane_header = 2131165199;
        public static final int list_dropdown_divider_color = 2131165228;
        public static final int list_dropdown_foreground_normal = 2131165227;
        public static final int map_floorselect_active = 2131165204;
        public static final int map_floorselect_inactive = 2131165205;
        public static final int map_info_1 = 2131165202;
        public static final int map_info_2 = 2131165203;
        public static final int my_schedule_conflict = 2131165234;
        public static final int navdrawer_background = 2131165208;
        public static final int navdrawer_icon_tint = 2131165211;
        public static final int navdrawer_icon_tint_selected = 2131165212;
        public static final int navdrawer_text_color = 2131165209;
        public static final int navdrawer_text_color_selected = 2131165210;
        public static final int nearby_description_color = 2131165226;
        public static final int nearby_header_color = 2131165224;
        public static final int nearby_url_color = 2131165225;
        public static final int no_track_branding_session_color = 2131165223;
        public static final int no_track_branding_session_tile_overlay = 2131165222;
        public static final int primaryColor_500 = 2131165235;
        public static final int primaryDarkColor_700 = 2131165236;
        public static final int primary_amber = 2131165245;
        public static final int primary_blue = 2131165238;
        public static final int primary_green = 2131165242;
        public static final int primary_indigo = 2131165237;
        public static final int primary_light_blue = 2131165239;
        public static final int primary_light_green = 2131165241;
        public static final int primary_lime = 2131165243;
        public static final int primary_orange = 2131165246;
        public static final int primary_red = 2131165247;
        public static final int primary_teal = 2131165240;
        public static final int primary_yellow = 2131165244;
        public static final int psts_background_tab_pressed = 2131165184;
        public static final int refresh_progress_1 = 2131165213;
        public static final int refresh_progress_2 = 2131165214;
        public static final int refresh_progress_3 = 2131165215;
        public static final int session_photo_scrim = 2131165220;
        public static final int sliding_pane_content_fade = 2131165200;
        public static final int sticky_block_background = 2131165201;
        public static final int tab_background = 2131165232;
        public static final int tab_selected_strip = 2131165233;
        public static final int theme_accent_1 = 2131165195;
        public static final int theme_accent_1_light = 2131165196;
        public static final int theme_accent_2 = 2131165197;
        public static final int theme_primary = 2131165192;
        public static final int theme_primary_dark = 2131165193;
        public static final int theme_primary_light = 2131165194;
        public static final int translucent_actionbar_background = 2131165230;
        public static final int translucent_statusbar_background = 2131165231;
        public static final int transparent = 2131165185;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
    }

    public static final class drawable {
        public static final int arrow_left = 2130837516;
        public static final int arrow_left_focus = 2130837517;
        public static final int arrow_left_selector = 2130837518;
        public static final int arrow_right = 2130837519;
        public static final int arrow_right_focus = 2130837520;
        public static final int arrow_right_selector = 2130837521;
        public static final int background_tab = 2130837523;
        public static final int image_indicator = 2130837748;
        public static final int image_indicator_focus = 2130837749;
        public static final int psts_background_tab = 2130837907;
        public static final int xlistview_arrow = 2130838004;
    }

    public static final class id {
        public static final int bold = 2131296295;
        public static final int bottom = 2131296302;
        public static final int fullscreen = 2131296300;
        public static final int indicater_layout = 2131296930;
        public static final int italic = 2131296296;
        public static final int lay_down = 2131296304;
        public static final int left = 2131296298;
        public static final int left_button = 2131296928;
        public static final int margin = 2131296301;
        public static final int normal = 2131296297;
        public static final int psts_tab_title = 2131297012;
        public static final int pull_out = 2131296305;
        public static final int right = 2131296299;
        public static final int right_button = 2131296929;
        public static final int selected_view = 2131296256;
        public static final int slidingmenumain = 2131297060;
        public static final int top = 2131296303;
        public static final int view_pager = 2131296927;
    }

    public static final class layout {
        public static final int image_indicator_layout = 2130903115;
        public static final int psts_tab = 2130903139;
        public static final int slidingmenumain = 2130903148;
    }

    public static final class raw {
        public static final int terminal = 2131099648;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
    }

    public static final class styleable {
        public static final int[] PagerSlidingTabStrip = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984 };
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 6;
        public static final int PagerSlidingTabStrip_pstsDividerWidth = 3;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 4;
        public static final int PagerSlidingTabStrip_pstsPaddingMiddle = 12;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 8;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 10;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 9;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 11;
        public static final int PagerSlidingTabStrip_pstsTextAlpha = 14;
        public static final int PagerSlidingTabStrip_pstsTextColorSelected = 13;
        public static final int PagerSlidingTabStrip_pstsTextSelectedStyle = 16;
        public static final int PagerSlidingTabStrip_pstsTextStyle = 15;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 5;
        public static final int[] SlidingMenu = { 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998 };
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int[] SwipeLayout = { 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004 };
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
    }
}
