package com.normezo;

public final class R {

    public static final class color {

        public static final int tap_reason_3_btn_style2_border_color;

        public static final int tap_reason_3_btn_style2_btn_text_color;

        public static final int tap_reason_3_buttons_style_1_border_color = 0x7f08005e;

        public static final int tap_reason_belize_hole_blue;

        public static final int tap_reason_black;

        public static final int tap_reason_border_color = 0x7f08001a;
        public static final int tap_reason_cloud_grey = 0x7f080022;

        public static final int tap_reason_concrete_grey;

        public static final int tap_reason_default_selected_color;

        public static final int tap_reason_facebook_bg;

        public static final int tap_reason_facebook_title;

        public static final int tap_reason_google_hangouts_bg;

        public static final int tap_reason_google_hangouts_title;

        public static final int tap_reason_google_messenger_bg;

        public static final int tap_reason_google_messenger_title;

        public static final int tap_reason_green;

        public static final int tap_reason_groupme_bg;

        public static final int tap_reason_groupme_title;

        public static final int tap_reason_imo_bg;

        public static final int tap_reason_imo_title;

        public static final int tap_reason_instagram_bg;

        public static final int tap_reason_instagram_title;

        public static final int tap_reason_kakao_bg;

        public static final int tap_reason_kakao_title;

        public static final int tap_reason_kik_bg;

        public static final int tap_reason_kik_title;

        public static final int tap_reason_line_bg;

        public static final int tap_reason_line_title;

        public static final int tap_reason_linkedin_bg;

        public static final int tap_reason_linkedin_title;

        public static final int tap_reason_midnight_blue_grey;

        public static final int tap_reason_nephritis_green;

        public static final int tap_reason_odnoklassniki_bg;

        public static final int tap_reason_odnoklassniki_title;

        public static final int tap_reason_orange_orange;

        public static final int tap_reason_pinterest_bg;

        public static final int tap_reason_pinterest_title;

        public static final int tap_reason_pomegranate_red;
        // aapt resource value: 0x7f080021
        public static final int tap_reason_pumkin_orange = 0x7f080021;
        // aapt resource value: 0x7f080024
        public static final int tap_reason_silver_grey = 0x7f080024;

        public static final int tap_reason_skype_bg;

        public static final int tap_reason_skype_title;

        public static final int tap_reason_slack_bg;

        public static final int tap_reason_slack_title;

        public static final int tap_reason_smart_share_dialog_default_bg_color;

        public static final int tap_reason_smart_share_dialog_default_border_color;

        public static final int tap_reason_smart_share_dialog_default_item_text_color;

        public static final int tap_reason_sms_bg;

        public static final int tap_reason_sms_title;

        public static final int tap_reason_snapchat_bg;

        public static final int tap_reason_snapchat_title;

        public static final int tap_reason_style2_border_color;

        public static final int tap_reason_style2_default_text_color = 0x7f080058;
        // aapt resource value: 0x7f08005a
        public static final int tap_reason_style2_selection_color = 0x7f08005a;

        public static final int tap_reason_tango_bg;

        public static final int tap_reason_tango_title;

        public static final int tap_reason_telegram_bg;

        public static final int tap_reason_telegram_title;

        public static final int tap_reason_transparent_color = 0x7f08001c;

        public static final int tap_reason_tumbler_bg;

        public static final int tap_reason_tumbler_title;

        public static final int tap_reason_twitter_bg;

        public static final int tap_reason_twitter_title;

        public static final int tap_reason_viber_bg;

        public static final int tap_reason_viber_title;

        public static final int tap_reason_vk_bg;

        public static final int tap_reason_vk_title;

        public static final int tap_reason_wechat_bg;

        public static final int tap_reason_wechat_title;

        public static final int tap_reason_whatsapp_bg;

        public static final int tap_reason_whatsapp_title;

        public static final int tap_reason_white;

        static {
            tap_reason_3_btn_style2_border_color = 0x7f080026;
            tap_reason_3_btn_style2_btn_text_color = 0x7f080027;
            tap_reason_belize_hole_blue = 0x7f080023;
            tap_reason_black = 0x7f080018;
            tap_reason_concrete_grey = 0x7f08001d;
            tap_reason_default_selected_color = 0x7f08001b;
            tap_reason_facebook_bg = 0x7f08002b;
            tap_reason_facebook_title = 0x7f08002a;
            tap_reason_google_hangouts_bg = 0x7f08003d;
            tap_reason_google_hangouts_title = 0x7f08003c;
            tap_reason_google_messenger_bg = 0x7f080057;
            tap_reason_google_messenger_title = 0x7f080056;
            tap_reason_green = 0x7f080017;
            tap_reason_groupme_bg = 0x7f080051;
            tap_reason_groupme_title = 0x7f080050;
            tap_reason_imo_bg = 0x7f080053;
            tap_reason_imo_title = 0x7f080052;
            tap_reason_instagram_bg = 0x7f080047;
            tap_reason_instagram_title = 0x7f080046;
            tap_reason_kakao_bg = 0x7f080033;
            tap_reason_kakao_title = 0x7f080032;
            tap_reason_kik_bg = 0x7f080035;
            tap_reason_kik_title = 0x7f080034;
            tap_reason_line_bg = 0x7f080037;
            tap_reason_line_title = 0x7f080036;
            tap_reason_linkedin_bg = 0x7f08004b;
            tap_reason_linkedin_title = 0x7f08004a;
            tap_reason_midnight_blue_grey = 0x7f08001e;
            tap_reason_nephritis_green = 0x7f080025;
            tap_reason_odnoklassniki_bg = 0x7f080043;
            tap_reason_odnoklassniki_title = 0x7f080042;
            tap_reason_orange_orange = 0x7f080020;
            tap_reason_pinterest_bg = 0x7f080049;
            tap_reason_pinterest_title = 0x7f080048;
            tap_reason_pomegranate_red = 0x7f08001f;
            tap_reason_skype_bg = 0x7f08003f;
            tap_reason_skype_title = 0x7f08003e;
            tap_reason_slack_bg = 0x7f080041;
            tap_reason_slack_title = 0x7f080040;
            tap_reason_smart_share_dialog_default_bg_color = 0x7f08005c;
            tap_reason_smart_share_dialog_default_border_color = 0x7f08005b;
            tap_reason_smart_share_dialog_default_item_text_color = 0x7f08005d;
            tap_reason_sms_bg = 0x7f08003b;
            tap_reason_sms_title = 0x7f08003a;
            tap_reason_snapchat_bg = 0x7f080045;
            tap_reason_snapchat_title = 0x7f080044;
            tap_reason_style2_border_color = 0x7f080059;
            tap_reason_tango_bg = 0x7f08004d;
            tap_reason_tango_title = 0x7f08004c;
            tap_reason_telegram_bg = 0x7f080055;
            tap_reason_telegram_title = 0x7f080054;
            tap_reason_tumbler_bg = 0x7f08004f;
            tap_reason_tumbler_title = 0x7f08004e;
            tap_reason_twitter_bg = 0x7f080029;
            tap_reason_twitter_title = 0x7f080028;
            tap_reason_viber_bg = 0x7f080039;
            tap_reason_viber_title = 0x7f080038;
            tap_reason_vk_bg = 0x7f08002f;
            tap_reason_vk_title = 0x7f08002e;
            tap_reason_wechat_bg = 0x7f080031;
            tap_reason_wechat_title = 0x7f080030;
            tap_reason_whatsapp_bg = 0x7f08002d;
            tap_reason_whatsapp_title = 0x7f08002c;
            tap_reason_white = 0x7f080019;
        }
    }

    public static final class dimen {

        public static final int tap_reason_2_btn_style2_body_margin_top = 0x7f0a0010;

        public static final int tap_reason_2_btn_style2_body_padding_top = 0x7f0a0011;

        public static final int tap_reason_2_btn_style2_btn_img_height = 0x7f0a0018;

        public static final int tap_reason_2_btn_style2_btn_img_width = 0x7f0a0019;

        public static final int tap_reason_2_btn_style2_call_for_action_main_text_size = 0x7f0a001a;

        public static final int tap_reason_2_btn_style2_call_for_action_secondary_text_size = 0x7f0a0014;

        public static final int tap_reason_2_btn_style2_main_img_height = 0x7f0a0012;

        public static final int tap_reason_2_btn_style2_main_img_width = 0x7f0a0013;

        public static final int tap_reason_2_btn_style2_main_img_wrapper_height = 0x7f0a0016;

        public static final int tap_reason_2_btn_style2_main_img_wrapper_padding = 0x7f0a0015;

        public static final int tap_reason_2_btn_style2_main_img_wrapper_width = 0x7f0a0017;

        public static final int tap_reason_3_btn_style1_list_view_border_width = 0x7f0a000a;

        public static final int tap_reason_3_btn_style2_call_for_action_text_size = 0x7f0a000c;

        public static final int tap_reason_3_btn_style2_main_img_half_height = 0x7f0a000b;

        public static final int tap_reason_3_btn_style2_main_img_wrapper_height = 0x7f0a000e;

        public static final int tap_reason_3_btn_style2_main_img_wrapper_padding = 0x7f0a000d;

        public static final int tap_reason_3_btn_style2_main_img_wrapper_width = 0x7f0a000f;

        public static final int tap_reason_default_dialog_width = 0x7f0a0004;
        // aapt resource value: 0x7f0a0001
        public static final int tap_reason_default_text_size = 0x7f0a0001;

        public static final int tap_reason_default_touchable_height = 0x7f0a0002;

        public static final int tap_reason_default_touchable_width = 0x7f0a0003;

        public static final int tap_reason_dialog_btn_icn_height = 0x7f0a0008;

        public static final int tap_reason_dialog_btn_icn_width = 0x7f0a0009;

        public static final int tap_reason_dialog_call_for_action_text_size = 0x7f0a0007;

        public static final int tap_reason_dialog_main_img_height = 0x7f0a0005;

        public static final int tap_reason_dialog_main_img_margin_top = 0x7f0a0006;

        public static final int tap_reason_list_view_border_width = 0x7f0a0000;

        public static final int tap_reason_powered_by_text_size = 0x7f0a0022;

        public static final int tap_reason_powered_by_watermark_container_height = 0x7f0a0021;

        public static final int tap_reason_powered_by_watermark_img_height = 0x7f0a0020;

        public static final int tap_reason_powered_by_watermark_img_width = 0x7f0a001f;

        public static final int tap_reason_smart_share_bar_channels_container_height = 0x7f0a002a;

        public static final int tap_reason_smart_share_bar_channels_container_width = 0x7f0a002b;

        public static final int tap_reason_smart_share_bar_item_img_height = 0x7f0a002c;

        public static final int tap_reason_smart_share_bar_item_img_width;

        public static final int tap_reason_smart_share_dialog_channels_grid_column_width = 0x7f0a0023;

        public static final int tap_reason_smart_share_dialog_close_btn_img_height = 0x7f0a0027;

        public static final int tap_reason_smart_share_dialog_close_btn_img_width = 0x7f0a0026;

        public static final int tap_reason_smart_share_dialog_item_img_height = 0x7f0a0024;

        public static final int tap_reason_smart_share_dialog_item_img_width = 0x7f0a0025;

        public static final int tap_reason_smart_share_dialog_no_channels_img_height = 0x7f0a0028;

        public static final int tap_reason_smart_share_dialog_no_channels_img_width = 0x7f0a0029;
        // aapt resource value: 0x7f0a001d
        public static final int tap_reason_style_2_btn_img_height = 0x7f0a001d;
        // aapt resource value: 0x7f0a001e
        public static final int tap_reason_style_2_btn_img_width = 0x7f0a001e;

        public static final int tap_reason_style_2_dialog_width = 0x7f0a001b;

        public static final int tap_reason_style_2_header_height = 0x7f0a001c;

        static {
            tap_reason_smart_share_bar_item_img_width = 0x7f0a002d;
        }
    }

    public static final class drawable {

        public static final int tap_reason_10;

        public static final int tap_reason_19;

        public static final int tap_reason_23;

        public static final int tap_reason_29;
        // aapt resource value: 0x7f02004a
        public static final int tap_reason_3_btn_style_2_header_border = 0x7f02004a;

        public static final int tap_reason_9;
        // aapt resource value: 0x7f02004c
        public static final int tap_reason_btn_separator = 0x7f02004c;

        public static final int tap_reason_facebook_6;

        public static final int tap_reason_feedback_4;

        public static final int tap_reason_feedback_7;

        public static final int tap_reason_google_hangouts_1;

        public static final int tap_reason_google_messanger_1;

        public static final int tap_reason_google_play;

        public static final int tap_reason_group_me_1;

        public static final int tap_reason_imo_1;

        public static final int tap_reason_instagram_6;

        public static final int tap_reason_kakao_2;

        public static final int tap_reason_kik_1;

        public static final int tap_reason_line_2;

        public static final int tap_reason_linkedin_1;

        public static final int tap_reason_ok_2;

        public static final int tap_reason_pink_heart;

        public static final int tap_reason_pinterest_1;

        public static final int tap_reason_rate_stars;

        public static final int tap_reason_skype_1;

        public static final int tap_reason_slack_3;

        public static final int tap_reason_smart_share_all_channels;
        // aapt resource value: 0x7f020061
        public static final int tap_reason_smart_share_close_btn = 0x7f020061;
        // aapt resource value: 0x7f020062
        public static final int tap_reason_smart_share_email = 0x7f020062;
        // aapt resource value: 0x7f020063
        public static final int tap_reason_smart_share_facebook = 0x7f020063;
        // aapt resource value: 0x7f020064
        public static final int tap_reason_smart_share_feedback = 0x7f020064;
        // aapt resource value: 0x7f020065
        public static final int tap_reason_smart_share_google_plus = 0x7f020065;
        // aapt resource value: 0x7f020066
        public static final int tap_reason_smart_share_hangouts = 0x7f020066;
        // aapt resource value: 0x7f020067
        public static final int tap_reason_smart_share_kakao = 0x7f020067;
        // aapt resource value: 0x7f020068
        public static final int tap_reason_smart_share_kik = 0x7f020068;
        // aapt resource value: 0x7f020069
        public static final int tap_reason_smart_share_line = 0x7f020069;
        // aapt resource value: 0x7f02006a
        public static final int tap_reason_smart_share_linkedin = 0x7f02006a;
        // aapt resource value: 0x7f02006b
        public static final int tap_reason_smart_share_no_channels = 0x7f02006b;
        // aapt resource value: 0x7f02006c
        public static final int tap_reason_smart_share_ok = 0x7f02006c;
        // aapt resource value: 0x7f02006d
        public static final int tap_reason_smart_share_rating = 0x7f02006d;
        // aapt resource value: 0x7f02006e
        public static final int tap_reason_smart_share_skype = 0x7f02006e;
        // aapt resource value: 0x7f02006f
        public static final int tap_reason_smart_share_sms = 0x7f02006f;
        // aapt resource value: 0x7f020070
        public static final int tap_reason_smart_share_snapchat = 0x7f020070;
        // aapt resource value: 0x7f020071
        public static final int tap_reason_smart_share_twitter = 0x7f020071;
        // aapt resource value: 0x7f020072
        public static final int tap_reason_smart_share_viber = 0x7f020072;
        // aapt resource value: 0x7f020073
        public static final int tap_reason_smart_share_vk = 0x7f020073;
        // aapt resource value: 0x7f020074
        public static final int tap_reason_smart_share_wechat = 0x7f020074;
        // aapt resource value: 0x7f020075
        public static final int tap_reason_smart_share_whatsapp = 0x7f020075;

        public static final int tap_reason_sms_1;

        public static final int tap_reason_snapchat_1;
        // aapt resource value: 0x7f020078
        public static final int tap_reason_social_google_messanger_1 = 0x7f020078;
        // aapt resource value: 0x7f020079
        public static final int tap_reason_social_groupme_1 = 0x7f020079;
        // aapt resource value: 0x7f02007a
        public static final int tap_reason_social_imo_1 = 0x7f02007a;
        // aapt resource value: 0x7f02007b
        public static final int tap_reason_social_instagram_1 = 0x7f02007b;
        // aapt resource value: 0x7f02007c
        public static final int tap_reason_social_linkedin_1 = 0x7f02007c;
        // aapt resource value: 0x7f02007d
        public static final int tap_reason_social_odnoklassniki_1 = 0x7f02007d;
        // aapt resource value: 0x7f02007e
        public static final int tap_reason_social_pinterest_1 = 0x7f02007e;
        // aapt resource value: 0x7f02007f
        public static final int tap_reason_social_skype_1 = 0x7f02007f;
        // aapt resource value: 0x7f020080
        public static final int tap_reason_social_slack_1 = 0x7f020080;
        // aapt resource value: 0x7f020081
        public static final int tap_reason_social_snapchat_1 = 0x7f020081;
        // aapt resource value: 0x7f020082
        public static final int tap_reason_social_tango_1 = 0x7f020082;
        // aapt resource value: 0x7f020083
        public static final int tap_reason_social_telegram_1 = 0x7f020083;
        // aapt resource value: 0x7f020084
        public static final int tap_reason_social_tumbler_1 = 0x7f020084;
        // aapt resource value: 0x7f020085
        public static final int tap_reason_style_2_dialog_zig_zag = 0x7f020085;

        public static final int tap_reason_tango_1;

        public static final int tap_reason_telegram_6;

        public static final int tap_reason_tumbler_1;

        public static final int tap_reason_viber_1;

        public static final int tap_reason_vk_3;
        // aapt resource value: 0x7f02008b
        public static final int tap_reason_watermark_logo = 0x7f02008b;

        public static final int tap_reason_wechat_2;

        public static final int tap_reason_whatsapp_3;

        static {
            tap_reason_10 = 0x7f020046;
            tap_reason_19 = 0x7f020047;
            tap_reason_23 = 0x7f020048;
            tap_reason_29 = 0x7f020049;
            tap_reason_9 = 0x7f02004b;
            tap_reason_facebook_6 = 0x7f02004d;
            tap_reason_feedback_4 = 0x7f02004e;
            tap_reason_feedback_7 = 0x7f02004f;
            tap_reason_google_hangouts_1 = 0x7f020050;
            tap_reason_google_messanger_1 = 0x7f020051;
            tap_reason_google_play = 0x7f020052;
            tap_reason_group_me_1 = 0x7f020053;
            tap_reason_imo_1 = 0x7f020054;
            tap_reason_instagram_6 = 0x7f020055;
            tap_reason_kakao_2 = 0x7f020056;
            tap_reason_kik_1 = 0x7f020057;
            tap_reason_line_2 = 0x7f020058;
            tap_reason_linkedin_1 = 0x7f020059;
            tap_reason_ok_2 = 0x7f02005a;
            tap_reason_pink_heart = 0x7f02005b;
            tap_reason_pinterest_1 = 0x7f02005c;
            tap_reason_rate_stars = 0x7f02005d;
            tap_reason_skype_1 = 0x7f02005e;
            tap_reason_slack_3 = 0x7f02005f;
            tap_reason_smart_share_all_channels = 0x7f020060;
            tap_reason_sms_1 = 0x7f020076;
            tap_reason_snapchat_1 = 0x7f020077;
            tap_reason_tango_1 = 0x7f020086;
            tap_reason_telegram_6 = 0x7f020087;
            tap_reason_tumbler_1 = 0x7f020088;
            tap_reason_viber_1 = 0x7f020089;
            tap_reason_vk_3 = 0x7f02008a;
            tap_reason_wechat_2 = 0x7f02008c;
            tap_reason_whatsapp_3 = 0x7f02008d;
        }
    }

    public static final class id {

        public static final int smartShareDialogItemImage;

        public static final int smartShareDialogItemLabel;

        public static final int normeZoBodyLayout;
        // aapt resource value: 0x7f0b006f
        public static final int normeZoBtnsLayout = 0x7f0b006f;

        public static final int normeZoHeaderSeparaterImg;

        public static final int normeZoMainHeaderLayout;

        public static final int normeZoMainHeaderTxt;

        public static final int normeZoMainMsgLayout;
        // aapt resource value: 0x7f0b005f
        public static final int normeZoOption0BtnSeparator = 0x7f0b005f;

        public static final int normeZoOption1Btn;

        public static final int normeZoOption1BtnIcn;

        public static final int normeZoOption1BtnLayout;
        // aapt resource value: 0x7f0b0063
        public static final int normeZoOption1BtnSeparator = 0x7f0b0063;

        public static final int normeZoOption1BtnTxt;

        public static final int normeZoOption1ColorView;

        public static final int normeZoOption2Btn;

        public static final int normeZoOption2BtnIcn;

        public static final int normeZoOption2BtnLayout;

        public static final int normeZoOption2BtnTxt;

        public static final int normeZoOption2ColorView;

        public static final int normeZoOption3Btn;

        public static final int normeZoOption3BtnTxt;

        public static final int normeZoOption3ColorView;

        public static final int normeZoOptionsSeparatorLayout;

        public static final int normeZoOptionsSeparatorTxt;
        // aapt resource value: 0x7f0b004e
        public static final int normeZoPoweredByWatermarkContainer = 0x7f0b004e;

        public static final int normeZoPoweredByWatermarkImg;
        // aapt resource value: 0x7f0b004f
        public static final int normeZoPoweredByWatermarkTxt = 0x7f0b004f;

        public static final int normeZoSecondaryHeaderTxt;
        // aapt resource value: 0x7f0b0051
        public static final int normeZoSmartShareBarIdPlaceholder = 0x7f0b0051;

        public static final int normeZoSmartShareDialogChannelsGrid;

        public static final int normeZoSmartShareDialogContainer;

        public static final int normeZoSmartShareDialogExitBtnImg;

        public static final int normeZoSmartShareDialogMainHeaderTxt;

        public static final int normeZoSmartShareDialogNoChannelsImg;

        public static final int normeZoSmartShareDialogNoChannelsLabel;

        public static final int normeZoSmartShareDialogNoChannelsStub;

        public static final int normeZoTopImg;

        public static final int normeZoTopImgWrapper;

        public static final int tap_reason_powered_by_layout;

        static {
            smartShareDialogItemImage = 0x7f0b0057;
            smartShareDialogItemLabel = 0x7f0b0058;
            normeZoBodyLayout = 0x7f0b0068;
            normeZoHeaderSeparaterImg = 0x7f0b006e;
            normeZoMainHeaderLayout = 0x7f0b006d;
            normeZoMainHeaderTxt = 0x7f0b005d;
            normeZoMainMsgLayout = 0x7f0b005b;
            normeZoOption1Btn = 0x7f0b0060;
            normeZoOption1BtnIcn = 0x7f0b0061;
            normeZoOption1BtnLayout = 0x7f0b0070;
            normeZoOption1BtnTxt = 0x7f0b0062;
            normeZoOption1ColorView = 0x7f0b0069;
            normeZoOption2Btn = 0x7f0b0064;
            normeZoOption2BtnIcn = 0x7f0b0072;
            normeZoOption2BtnLayout = 0x7f0b0071;
            normeZoOption2BtnTxt = 0x7f0b0065;
            normeZoOption2ColorView = 0x7f0b006a;
            normeZoOption3Btn = 0x7f0b0066;
            normeZoOption3BtnTxt = 0x7f0b0067;
            normeZoOption3ColorView = 0x7f0b006b;
            normeZoOptionsSeparatorLayout = 0x7f0b0073;
            normeZoOptionsSeparatorTxt = 0x7f0b0074;
            normeZoPoweredByWatermarkImg = 0x7f0b0050;
            normeZoSecondaryHeaderTxt = 0x7f0b005e;
            normeZoSmartShareDialogChannelsGrid = 0x7f0b0054;
            normeZoSmartShareDialogContainer = 0x7f0b0052;
            normeZoSmartShareDialogExitBtnImg = 0x7f0b0056;
            normeZoSmartShareDialogMainHeaderTxt = 0x7f0b0053;
            normeZoSmartShareDialogNoChannelsImg = 0x7f0b0059;
            normeZoSmartShareDialogNoChannelsLabel = 0x7f0b005a;
            normeZoSmartShareDialogNoChannelsStub = 0x7f0b0055;
            normeZoTopImg = 0x7f0b005c;
            normeZoTopImgWrapper = 0x7f0b006c;
            tap_reason_powered_by_layout = 0x7f0b0000;
        }
    }

    public static final class layout {

        public static final int tap_reason_poweredby_watermark = 0x7f030006;

        public static final int tap_reason_smart_share_bar = 0x7f030007;

        public static final int tap_reason_smart_share_dialog;

        public static final int tap_reason_smart_share_dialog_grid_item;

        public static final int tap_reason_smart_share_dialog_no_channels = 0x7f03000a;

        public static final int tap_reason_three_btn_style1_dialog;

        public static final int tap_reason_three_btn_style2_dialog;

        public static final int tap_reason_two_btn_style1_dialog;

        public static final int tap_reason_two_btn_style2_dialog;

        static {
            tap_reason_smart_share_dialog = 0x7f030008;
            tap_reason_smart_share_dialog_grid_item = 0x7f030009;
            tap_reason_three_btn_style1_dialog = 0x7f03000b;
            tap_reason_three_btn_style2_dialog = 0x7f03000c;
            tap_reason_two_btn_style1_dialog = 0x7f03000d;
            tap_reason_two_btn_style2_dialog = 0x7f03000e;
        }
    }

    public static final class string {

        public static final int tap_reason_custom_dialog_main_title_text;

        public static final int tap_reason_custom_dialog_option_1_btn;

        public static final int tap_reason_custom_dialog_option_2_btn;

        public static final int tap_reason_custom_dialog_option_3_btn;

        public static final int tap_reason_custom_dialog_secondary_title_text;

        public static final int tap_reason_feedback_dialog_leave_feedback;

        public static final int tap_reason_feedback_dialog_leave_negative_feedback;

        public static final int tap_reason_feedback_dialog_main_title_text;

        public static final int tap_reason_feedback_dialog_remind_later_option;

        public static final int tap_reason_feedback_dialog_secondary_title_text;

        public static final int tap_reason_feedback_send_email_general_feedback;

        public static final int tap_reason_feedback_send_email_negative_feedback;

        public static final int tap_reason_feedback_send_email_positive_feedback;
        // aapt resource value: 0x7f07003c
        public static final int tap_reason_feedback_send_mail_using_app = 0x7f07003c;

        public static final int tap_reason_options_separator_text;
        // aapt resource value: 0x7f07003d
        public static final int tap_reason_powered_by_text = 0x7f07003d;

        public static final int tap_reason_rate_dialog_main_title_text;

        public static final int tap_reason_rate_dialog_needs_improvement;

        public static final int tap_reason_rate_dialog_rate_app;

        public static final int tap_reason_rate_dialog_remind_later_option;

        public static final int tap_reason_rate_dialog_secondary_title_text;

        public static final int tap_reason_share_app_leave_feedback;

        public static final int tap_reason_share_app_main_title_text;

        public static final int tap_reason_share_app_option_btn;

        public static final int tap_reason_share_app_remind_later_option_btn;

        public static final int tap_reason_share_app_secondary_title_text;
        // aapt resource value: 0x7f070040
        public static final int tap_reason_smart_share_dialog_main_title_no_channels_label_text = 0x7f070040;

        public static final int tap_reason_smart_share_dialog_main_title_no_channels_text;

        public static final int tap_reason_smart_share_dialog_main_title_text;

        static {
            tap_reason_custom_dialog_main_title_text = 0x7f070038;
            tap_reason_custom_dialog_option_1_btn = 0x7f070035;
            tap_reason_custom_dialog_option_2_btn = 0x7f070036;
            tap_reason_custom_dialog_option_3_btn = 0x7f070037;
            tap_reason_custom_dialog_secondary_title_text = 0x7f070039;
            tap_reason_feedback_dialog_leave_feedback = 0x7f070029;
            tap_reason_feedback_dialog_leave_negative_feedback = 0x7f07002a;
            tap_reason_feedback_dialog_main_title_text = 0x7f07002c;
            tap_reason_feedback_dialog_remind_later_option = 0x7f07002b;
            tap_reason_feedback_dialog_secondary_title_text = 0x7f07002d;
            tap_reason_feedback_send_email_general_feedback = 0x7f07003b;
            tap_reason_feedback_send_email_negative_feedback = 0x7f07002e;
            tap_reason_feedback_send_email_positive_feedback = 0x7f07002f;
            tap_reason_options_separator_text = 0x7f07003a;
            tap_reason_rate_dialog_main_title_text = 0x7f070027;
            tap_reason_rate_dialog_needs_improvement = 0x7f070025;
            tap_reason_rate_dialog_rate_app = 0x7f070024;
            tap_reason_rate_dialog_remind_later_option = 0x7f070026;
            tap_reason_rate_dialog_secondary_title_text = 0x7f070028;
            tap_reason_share_app_leave_feedback = 0x7f070032;
            tap_reason_share_app_main_title_text = 0x7f070033;
            tap_reason_share_app_option_btn = 0x7f070030;
            tap_reason_share_app_remind_later_option_btn = 0x7f070031;
            tap_reason_share_app_secondary_title_text = 0x7f070034;
            tap_reason_smart_share_dialog_main_title_no_channels_text = 0x7f07003f;
            tap_reason_smart_share_dialog_main_title_text = 0x7f07003e;
        }
    }

    public static final class style {
        // aapt resource value: 0x7f060032
        public static final int normeZo2BtnStyle2ButtonImg = 0x7f060032;
        // aapt resource value: 0x7f06002e
        public static final int normeZo2BtnStyle2ButtonLayout = 0x7f06002e;
        // aapt resource value: 0x7f06002d
        public static final int normeZo2BtnStyle2ButtonsLayout = 0x7f06002d;
        // aapt resource value: 0x7f060027
        public static final int normeZo2BtnStyle2DialogMainLayout = 0x7f060027;
        // aapt resource value: 0x7f06002f
        public static final int normeZo2BtnStyle2LeftButtonLayout = 0x7f06002f;
        // aapt resource value: 0x7f06002c
        public static final int normeZo2BtnStyle2MainImg = 0x7f06002c;
        // aapt resource value: 0x7f06002b
        public static final int normeZo2BtnStyle2MainImgWrapper = 0x7f06002b;
        // aapt resource value: 0x7f060028
        public static final int normeZo2BtnStyle2MainMsgLayout = 0x7f060028;
        // aapt resource value: 0x7f060029
        public static final int normeZo2BtnStyle2MainTitleTxt = 0x7f060029;
        // aapt resource value: 0x7f060031
        public static final int normeZo2BtnStyle2OptionButtonText = 0x7f060031;
        // aapt resource value: 0x7f060033
        public static final int normeZo2BtnStyle2OptionSeparator = 0x7f060033;
        // aapt resource value: 0x7f060030
        public static final int normeZo2BtnStyle2RightButtonLayout = 0x7f060030;
        // aapt resource value: 0x7f06002a
        public static final int normeZo2BtnStyle2SecondaryTitleTxt = 0x7f06002a;
        // aapt resource value: 0x7f060017
        public static final int normeZo3BtnStyle2BtnColorView = 0x7f060017;
        // aapt resource value: 0x7f060016
        public static final int normeZo3BtnStyle2BtnLayout = 0x7f060016;
        // aapt resource value: 0x7f060013
        public static final int normeZo3BtnStyle2DialogMainLayout = 0x7f060013;
        // aapt resource value: 0x7f060014
        public static final int normeZo3BtnStyle2MainImg = 0x7f060014;
        // aapt resource value: 0x7f060018
        public static final int normeZo3BtnStyle2MainImgWrapper = 0x7f060018;
        // aapt resource value: 0x7f060015
        public static final int normeZo3BtnStyle2MainMsgLayout = 0x7f060015;
        // aapt resource value: 0x7f060019
        public static final int normeZo3BtnStyle2MainTitleTxt = 0x7f060019;
        // aapt resource value: 0x7f06000c
        public static final int normeZoDialogBtnLastBtnLayout = 0x7f06000c;
        // aapt resource value: 0x7f06000a
        public static final int normeZoDialogBtnLayout = 0x7f06000a;
        // aapt resource value: 0x7f06000e
        public static final int normeZoDialogBtnTxt = 0x7f06000e;
        // aapt resource value: 0x7f06000f
        public static final int normeZoDialogBtnWithIconTxt = 0x7f06000f;
        // aapt resource value: 0x7f060010
        public static final int normeZoDialogMainImg = 0x7f060010;
        // aapt resource value: 0x7f060011
        public static final int normeZoDialogMainTitleTxt = 0x7f060011;
        // aapt resource value: 0x7f06000d
        public static final int normeZoDialogPageStyle = 0x7f06000d;
        // aapt resource value: 0x7f060012
        public static final int normeZoDialogSecondaryTitleTxt = 0x7f060012;
        // aapt resource value: 0x7f06000b
        public static final int normeZoMainMsgLayout = 0x7f06000b;
        // aapt resource value: 0x7f060009
        public static final int normeZoPageStyle = 0x7f060009;
        // aapt resource value: 0x7f060035
        public static final int normeZoPoweredByWatermarkContainer = 0x7f060035;
        // aapt resource value: 0x7f060034
        public static final int normeZoPoweredByWatermarkContainerIncludeWrapper = 0x7f060034;
        // aapt resource value: 0x7f060037
        public static final int normeZoPoweredByWatermarkImg = 0x7f060037;
        // aapt resource value: 0x7f060036
        public static final int normeZoPoweredByWatermarkTxt = 0x7f060036;
        // aapt resource value: 0x7f060042
        public static final int normeZoSmartShareBarMainContainer = 0x7f060042;
        // aapt resource value: 0x7f06003a
        public static final int normeZoSmartShareDialogChannelsGrid = 0x7f06003a;
        // aapt resource value: 0x7f06003f
        public static final int normeZoSmartShareDialogCloseBtnImg = 0x7f06003f;
        // aapt resource value: 0x7f06003c
        public static final int normeZoSmartShareDialogItemContainer = 0x7f06003c;
        // aapt resource value: 0x7f06003d
        public static final int normeZoSmartShareDialogItemImg = 0x7f06003d;
        // aapt resource value: 0x7f06003e
        public static final int normeZoSmartShareDialogItemLabel = 0x7f06003e;
        // aapt resource value: 0x7f060038
        public static final int normeZoSmartShareDialogMainContainer = 0x7f060038;
        // aapt resource value: 0x7f060039
        public static final int normeZoSmartShareDialogMainTitleTxt = 0x7f060039;
        // aapt resource value: 0x7f060040
        public static final int normeZoSmartShareDialogNoChannelsImg = 0x7f060040;
        // aapt resource value: 0x7f060041
        public static final int normeZoSmartShareDialogNoChannelsLabel = 0x7f060041;
        // aapt resource value: 0x7f06003b
        public static final int normeZoSmartShareDialogNoChannelsStub = 0x7f06003b;
        // aapt resource value: 0x7f060024
        public static final int normeZoStyle2ButtonImg = 0x7f060024;
        // aapt resource value: 0x7f060020
        public static final int normeZoStyle2ButtonLayout = 0x7f060020;
        // aapt resource value: 0x7f06001f
        public static final int normeZoStyle2ButtonsLayout = 0x7f06001f;
        // aapt resource value: 0x7f06001d
        public static final int normeZoStyle2DialogBodyLayout = 0x7f06001d;
        // aapt resource value: 0x7f06001c
        public static final int normeZoStyle2DialogMainHeaderLayout = 0x7f06001c;
        // aapt resource value: 0x7f06001b
        public static final int normeZoStyle2DialogMainHeaderTxt = 0x7f06001b;
        // aapt resource value: 0x7f06001a
        public static final int normeZoStyle2DialogPageStyle = 0x7f06001a;
        // aapt resource value: 0x7f060021
        public static final int normeZoStyle2LeftButtonLayout = 0x7f060021;
        // aapt resource value: 0x7f060023
        public static final int normeZoStyle2OptionButtonText = 0x7f060023;
        // aapt resource value: 0x7f060025
        public static final int normeZoStyle2OptionSeparatorLayout = 0x7f060025;
        // aapt resource value: 0x7f060026
        public static final int normeZoStyle2OptionSeparatorText = 0x7f060026;
        // aapt resource value: 0x7f060022
        public static final int normeZoStyle2RightButtonLayout = 0x7f060022;
        // aapt resource value: 0x7f06001e
        public static final int normeZoStyle2SecondaryHeaderText = 0x7f06001e;
        // aapt resource value: 0x7f060008
        public static final int normeZoTextBoldGeneralLayout = 0x7f060008;
        // aapt resource value: 0x7f060007
        public static final int normeZoTextGeneralLayout = 0x7f060007;
    }
}
