package com.velvovik.sdk.android;

public final class R {

    private R() { }

    public static final class attr {
        public static final int bannerSize = 2130968666;
        public static final int maxHeight = 2130969257;
        public static final int maxWidth = 2130969261;
        private attr() { }
    }

    public static final class drawable {
        public static final int cas_ad_choices = 2131231045;
        public static final int cas_file = 2131231048;
        public static final int cas_heart = 2131231049;
        public static final int cas_ip_cat = 2131231050;
        public static final int cas_ip_config = 2131231051;
        public static final int cas_ip_config_pause = 2131231052;
        public static final int cas_ip_ic_arrow_back = 2131231053;
        public static final int cas_ip_ic_arrow_right = 2131231054;
        public static final int cas_ip_ic_circle_close = 2131231055;
        public static final int cas_ip_ic_circle_green_check = 2131231056;
        public static final int cas_ip_ic_circle_orange_alert = 2131231057;
        public static final int cas_ip_ic_circle_red_error = 2131231058;
        public static final int cas_ip_ic_click = 2131231059;
        public static final int cas_logo_short = 2131231060;
        public static final int cas_megaphone = 2131231061;
        public static final int cas_protection_data = 2131231062;
        public static final int cas_star = 2131231063;
        private drawable() { }
    }

    public static final class id {
        public static final int Adaptive = 2131361793;
        public static final int Leaderboard728x90 = 2131361798;
        public static final int MediumRectangle300x250 = 2131361801;
        public static final int SmartBanner = 2131361809;
        public static final int Standard320x50 = 2131361810;
        public static final int cas_bg_card_liner_layout = 2131362053;
        public static final int cas_consent_accept = 2131362054;
        public static final int cas_consent_agrees = 2131362055;
        public static final int cas_consent_body = 2131362056;
        public static final int cas_consent_decline = 2131362057;
        public static final int cas_consent_logo = 2131362058;
        public static final int cas_container = 2131362059;
        public static final int cas_image_loader_call_tag = 2131362060;
        public static final int cas_ip_back = 2131362061;
        public static final int cas_ip_background = 2131362062;
        public static final int cas_ip_bg_card_layout = 2131362063;
        public static final int cas_ip_check_integrated = 2131362064;
        public static final int cas_ip_close = 2131362065;
        public static final int cas_ip_container_header = 2131362066;
        public static final int cas_ip_content = 2131362067;
        public static final int cas_ip_displaying_test_ad = 2131362068;
        public static final int cas_ip_logo = 2131362069;
        public static final int cas_ip_main_title = 2131362070;
        public static final int cas_ip_nice_job = 2131362071;
        public static final int cas_ip_root = 2131362072;
        public static final int cas_native_ad_badge = 2131362073;
        public static final int cas_native_ad_choices = 2131362074;
        public static final int cas_native_advertiser = 2131362075;
        public static final int cas_native_body = 2131362076;
        public static final int cas_native_body_divider = 2131362077;
        public static final int cas_native_cta = 2131362078;
        public static final int cas_native_headline = 2131362079;
        public static final int cas_native_icon = 2131362080;
        public static final int cas_native_icon_and_text_layout = 2131362081;
        public static final int cas_native_media_content = 2131362082;
        public static final int cas_native_price = 2131362083;
        public static final int cas_native_rating = 2131362084;
        public static final int cas_native_reviews = 2131362085;
        public static final int cas_native_store = 2131362086;
        public static final int container = 2131362119;
        public static final int coordinator = 2131362128;
        public static final int touch_outside = 2131363195;
        private id() { }
    }

    public static final class layout {
        public static final int cas_consent_layout = 2131558629;
        public static final int cas_design_bottom_sheet_dialog = 2131558630;
        public static final int cas_ip_activity = 2131558631;
        public static final int cas_ip_fragment_main = 2131558632;
        public static final int cas_native_ad_banner_view = 2131558633;
        public static final int cas_native_ad_fullscreen_landscape = 2131558634;
        public static final int cas_native_ad_fullscreen_portrait = 2131558635;
        public static final int cas_native_ad_info_line = 2131558636;
        public static final int cas_native_ad_mrec_view = 2131558637;
        public static final int cas_native_ad_small_view = 2131558638;
        public static final int cas_powered_mark = 2131558639;
        private layout() { }
    }

    public static final class raw {
        public static final int cas_keep = 2131820545;
        private raw() { }
    }

    public static final class string {
        public static final int cas_ad_close_btn = 2131886199;
        public static final int cas_ad_open_btn = 2131886200;
        public static final int cas_consent_accept = 2131886201;
        public static final int cas_consent_agree_title = 2131886202;
        public static final int cas_consent_decline = 2131886203;
        public static final int cas_consent_decline_description = 2131886204;
        public static final int cas_consent_do_not_sell = 2131886205;
        public static final int cas_consent_headline = 2131886206;
        private string() { }
    }

    public static final class style {
        public static final int CASOptOutEdgeToEdgeActivityTheme = 2131951854;
        public static final int VelvoVikDivider = 2131951858;
        public static final int com_velvovik_Borderless = 2131952452;
        public static final int com_velvovik_ButtonBar = 2131952453;
        public static final int com_velvovik_Dialog = 2131952454;
        public static final int com_velvovik_DialogWindowTitle = 2131952455;
        public static final int com_velvovik_DialogWindowTitleBackground = 2131952456;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView = 2131952457;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView_Title = 2131952458;
        private style() { }
    }

    public static final class styleable {
        public static final int[] CASBannerView = new int[] {
            2130968666
        };
        public static final int[] CASMediaView = new int[] {
            2130969257, 2130969261
        };
        public static final int CASBannerView_bannerSize = 0;
        public static final int CASMediaView_maxHeight = 0;
        public static final int CASMediaView_maxWidth = 1;

        private styleable() { }
    }
}
