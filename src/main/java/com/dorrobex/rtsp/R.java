package com.dorrobex.rtsp;

public final class R {
    public static final class attr {
        public static final int font=0x7f010007;
        public static final int fontProviderAuthority=0x7f010000;
        public static final int fontProviderCerts=0x7f010003;
        public static final int fontProviderFetchStrategy=0x7f010004;
        public static final int fontProviderFetchTimeout=0x7f010005;
        public static final int fontProviderPackage=0x7f010001;
        public static final int fontProviderQuery=0x7f010002;
        public static final int fontStyle=0x7f010006;
        public static final int fontWeight=0x7f010008;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f060000;
    }
    public static final class color {
        public static final int notification_action_color_filter=0x7f080000;
        public static final int notification_icon_bg_color=0x7f080005;
        public static final int notification_material_background_media_default_color=0x7f080006;
        public static final int primary_text_default_material_dark=0x7f080007;
        public static final int ripple_material_light=0x7f080008;
        public static final int secondary_text_default_material_dark=0x7f080009;
        public static final int secondary_text_default_material_light=0x7f08000a;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f070004;
        public static final int compat_button_inset_vertical_material=0x7f070005;
        public static final int compat_button_padding_horizontal_material=0x7f070006;
        public static final int compat_button_padding_vertical_material=0x7f070007;
        public static final int compat_control_corner_material=0x7f070008;
        public static final int notification_action_icon_size=0x7f070009;
        public static final int notification_action_text_size=0x7f07000a;
        public static final int notification_big_circle_margin=0x7f07000b;
        public static final int notification_content_margin_start=0x7f070001;
        public static final int notification_large_icon_height=0x7f07000c;
        public static final int notification_large_icon_width=0x7f07000d;
        public static final int notification_main_column_padding_top=0x7f070002;
        public static final int notification_media_narrow_margin=0x7f070003;
        public static final int notification_right_icon_size=0x7f07000e;
        public static final int notification_right_side_padding_top=0x7f070000;
        public static final int notification_small_icon_background_padding=0x7f07000f;
        public static final int notification_small_icon_size_as_large=0x7f070010;
        public static final int notification_subtext_size=0x7f070011;
        public static final int notification_top_pad=0x7f070012;
        public static final int notification_top_pad_large_text=0x7f070013;
    }
    public static final class drawable {
        public static final int notification_action_background=0x7f02003c;
        public static final int notification_bg=0x7f02003d;
        public static final int notification_bg_low=0x7f02003e;
        public static final int notification_bg_low_normal=0x7f02003f;
        public static final int notification_bg_low_pressed=0x7f020040;
        public static final int notification_bg_normal=0x7f020041;
        public static final int notification_bg_normal_pressed=0x7f020042;
        public static final int notification_icon_background=0x7f020043;
        public static final int notification_template_icon_bg=0x7f02004c;
        public static final int notification_template_icon_low_bg=0x7f02004d;
        public static final int notification_tile_bg=0x7f020044;
        public static final int notify_panel_notification_icon_bg=0x7f020045;
    }
    public static final class id {
        public static final int action0=0x7f0a0065;
        public static final int action_container=0x7f0a0062;
        public static final int action_divider=0x7f0a0069;
        public static final int action_image=0x7f0a0063;
        public static final int action_text=0x7f0a0064;
        public static final int actions=0x7f0a0073;
        public static final int async=0x7f0a000d;
        public static final int blocking=0x7f0a000e;
        public static final int cancel_action=0x7f0a0066;
        public static final int chronometer=0x7f0a006e;
        public static final int end_padder=0x7f0a0075;
        public static final int forever=0x7f0a000f;
        public static final int icon=0x7f0a0070;
        public static final int icon_group=0x7f0a0074;
        public static final int info=0x7f0a006f;
        public static final int italic=0x7f0a0010;
        public static final int line1=0x7f0a0008;
        public static final int line3=0x7f0a0009;
        public static final int media_actions=0x7f0a0068;
        public static final int normal=0x7f0a0011;
        public static final int notification_background=0x7f0a0072;
        public static final int notification_main_column=0x7f0a006b;
        public static final int notification_main_column_container=0x7f0a006a;
        public static final int player_surface_frame=0x7f0a007f;
        public static final int remote_player_surface=0x7f0a007a;
        public static final int remote_player_surface_frame=0x7f0a0079;
        public static final int remote_subtitles_surface=0x7f0a007b;
        public static final int right_icon=0x7f0a0071;
        public static final int right_side=0x7f0a006c;
        public static final int status_bar_latest_event_content=0x7f0a0067;
        public static final int subtitles_surface_stub=0x7f0a0083;
        public static final int surface_container=0x7f0a0042;
        public static final int surface_stub=0x7f0a0081;
        public static final int surface_subtitles=0x7f0a0082;
        public static final int surface_video=0x7f0a0080;
        public static final int text=0x7f0a000a;
        public static final int text2=0x7f0a000b;
        public static final int texture_stub=0x7f0a0085;
        public static final int texture_video=0x7f0a0084;
        public static final int time=0x7f0a006d;
        public static final int title=0x7f0a000c;
        public static final int video_loading=0x7f0a0043;
        public static final int video_loading_progress=0x7f0a0044;
        public static final int video_loading_text=0x7f0a0045;
        public static final int video_root=0x7f0a0041;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0b0000;
        public static final int status_bar_notification_info_maxnum=0x7f0b0001;
    }
    public static final class layout {
        public static final int mo_respmodule_view_player=0x7f03000c;
        public static final int notification_action=0x7f03000f;
        public static final int notification_action_tombstone=0x7f030010;
        public static final int notification_media_action=0x7f030011;
        public static final int notification_media_cancel_action=0x7f030012;
        public static final int notification_template_big_media=0x7f030013;
        public static final int notification_template_big_media_custom=0x7f030014;
        public static final int notification_template_big_media_narrow=0x7f030015;
        public static final int notification_template_big_media_narrow_custom=0x7f030016;
        public static final int notification_template_custom_big=0x7f030017;
        public static final int notification_template_icon_group=0x7f030018;
        public static final int notification_template_lines_media=0x7f030019;
        public static final int notification_template_media=0x7f03001a;
        public static final int notification_template_media_custom=0x7f03001b;
        public static final int notification_template_part_chronometer=0x7f03001c;
        public static final int notification_template_part_time=0x7f03001d;
        public static final int player_remote=0x7f030020;
        public static final int surface_view=0x7f030021;
        public static final int texture_view=0x7f030024;
        public static final int vlc_video_layout=0x7f030025;
    }
    public static final class string {
        public static final int app_name=0x7f050004;
        public static final int status_bar_notification_info_overflow=0x7f050000;
        public static final int video_layout_loading=0x7f050009;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification=0x7f090000;
        public static final int TextAppearance_Compat_Notification_Info=0x7f090001;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f090002;
        public static final int TextAppearance_Compat_Notification_Media=0x7f090003;
        public static final int TextAppearance_Compat_Notification_Time=0x7f090004;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f090005;
        public static final int TextAppearance_Compat_Notification_Title=0x7f090006;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f090007;
        public static final int Widget_Compat_NotificationActionContainer=0x7f090008;
        public static final int Widget_Compat_NotificationActionText=0x7f090009;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f09000f;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f090010;
    }
    public static final class styleable {
        public static final int[] FontFamilyFont={
            0x7f010006, 0x7f010007, 0x7f010008
        };
        public static final int FontFamilyFont_font=1;
        public static final int FontFamilyFont_fontStyle=0;
        public static final int FontFamilyFont_fontWeight=2;
        public static final int[] FontFamily={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=3;
        public static final int FontFamily_fontProviderFetchStrategy=4;
        public static final int FontFamily_fontProviderFetchTimeout=5;
        public static final int FontFamily_fontProviderPackage=1;
        public static final int FontFamily_fontProviderQuery=2;
    };
}
