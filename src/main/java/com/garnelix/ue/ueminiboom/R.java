package com.garnelix.ue.ueminiboom;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int footer_slide_in_animation=0x7f040002;
        public static final int footer_slide_out_animation=0x7f040003;
        public static final int scale_in=0x7f040004;
        public static final int slide_in_down=0x7f040005;
        public static final int slide_in_up=0x7f040006;
        public static final int slide_out_down=0x7f040007;
        public static final int slide_out_up=0x7f040008;
    }
    public static final class animator {
        public static final int animator_spinner=0x7f050000;
        public static final int slide_in_left=0x7f050001;
        public static final int slide_in_right=0x7f050002;
        public static final int slide_out_left=0x7f050003;
        public static final int slide_out_right=0x7f050004;
    }
    public static final class array {
        public static final int speaker_color_list=0x7f090000;
        public static final int pref_stereo_routing_mode_list=0x7f090001;
        public static final int pref_unlocalized_eq_names_list=0x7f090002;
        public static final int pref_sonifications_names_list=0x7f090003;
        public static final int pref_eq_names_list=0x7f090004;
        public static final int pref_eq_details_list=0x7f090005;
    }
    public static final class attr {
        
        /**
         * The key in preferences
         */
        public static final int key=0x7f010000;
        public static final int mode=0x7f010001;
    }
    public static final class color {
        public static final int gray=0x7f070000;
        
        /** Background dark gray
        */
        public static final int dark_gray=0x7f070001;
        public static final int light_gray=0x7f070002;
        public static final int red=0x7f070003;
        public static final int magenta=0x7f070004;
        public static final int double_stereo_text_color_selector=0x7f070005;
        public static final int magenta_white_button_text_color_selector=0x7f070006;
        public static final int preference_battery_value_red_color_selector=0x7f070007;
        public static final int preference_text_color_selector=0x7f070008;
        public static final int white_magenta_button_text_color_selector=0x7f070009;
    }
    public static final class dimen {
        
        /** Default screen margins, per the Android Design guidelines.
        */
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int mini_boom_width=0x7f080002;
        public static final int mini_boom_height=0x7f080003;
        public static final int spinner_width_height=0x7f080004;
        public static final int drop_down_font_size=0x7f080005;
        public static final int header_margin=0x7f080006;
        public static final int header_font_size=0x7f080007;
        public static final int header_big_label_font_size=0x7f080008;
        public static final int alarm_clock_image_label_size=0x7f080009;
        public static final int home_get_one_top_margin=0x7f08000a;
        public static final int home_get_one_bottom_margin=0x7f08000b;
        public static final int home_get_one_font_size=0x7f08000c;
        public static final int home_button_margin_from_center=0x7f08000d;
        public static final int home_button_width_height=0x7f08000e;
        public static final int home_button_text_top_margine=0x7f08000f;
        public static final int home_button_text_left_right_margine=0x7f080010;
        public static final int home_button_text_font_size=0x7f080011;
        public static final int preference_big_font_size=0x7f080012;
        public static final int preference_min_height=0x7f080013;
        public static final int wizard_left_boom_margin_bottom=0x7f080014;
        public static final int wizard_boom_margin_from_center=0x7f080015;
        public static final int wizard_right_boom_margin_bottom=0x7f080016;
        public static final int wizard_spinner_width_height=0x7f080017;
        public static final int wizard_spinner_magin_bottom=0x7f080018;
        public static final int wizard_spinner_magin_left=0x7f080019;
        public static final int wizard_kora_margin_top=0x7f08001a;
        public static final int wizard_kora_width=0x7f08001b;
        public static final int wizard_kora_height=0x7f08001c;
        public static final int wizard_unknown_device_margin_top=0x7f08001d;
        public static final int wizard_unknown_device_width=0x7f08001e;
        public static final int wizard_unknown_device_height=0x7f08001f;
        public static final int wizard_swap_button_margin_top=0x7f080020;
        public static final int wizard_swap_button_width=0x7f080021;
        public static final int wizard_swap_button_height=0x7f080022;
        public static final int wizard_boom_top_label_margin_bottom=0x7f080025;
        public static final int wizard_boom_label_top_margin=0x7f080023;
        public static final int wizard_boom_label_side_margin=0x7f080024;
        public static final int wizard_start_button_height=0x7f080026;
        public static final int wizard_start_button_width=0x7f080027;
        public static final int wizard_big_text_size=0x7f080028;
        public static final int wizard_normal_text_size=0x7f080029;
        public static final int wizard_toogle_button_padding=0x7f08002a;
        public static final int wizard_toogle_button_margin_side=0x7f08002b;
        public static final int wizard_footer_padding_top=0x7f08002c;
        public static final int wizard_footer_height=0x7f08002d;
        public static final int wizard_footer_bluetooth_image_margine=0x7f08002e;
    }
    public static final class drawable {
        public static final int album_icon=0x7f020000;
        public static final int arrow_icon=0x7f020001;
        public static final int artist_icon=0x7f020002;
        public static final int battery_body=0x7f020003;
        public static final int battery_critical=0x7f020004;
        public static final int battery_full=0x7f020005;
        public static final int battery_low=0x7f020006;
        public static final int battery_medium=0x7f020007;
        public static final int btn_double_up_selector=0x7f020008;
        public static final int btn_doubleup=0x7f020009;
        public static final int btn_doubleup_active=0x7f02000a;
        public static final int btn_doubleup_disabled=0x7f02000b;
        public static final int btn_learn=0x7f02000c;
        public static final int btn_learn_active=0x7f02000d;
        public static final int btn_learn_selector=0x7f02000e;
        public static final int btn_miniboom=0x7f02000f;
        public static final int btn_miniboom_active=0x7f020010;
        public static final int btn_mode_double=0x7f020011;
        public static final int btn_mode_double_active=0x7f020012;
        public static final int btn_mode_stereo=0x7f020013;
        public static final int btn_mode_stereo_active=0x7f020014;
        public static final int btn_multihost=0x7f020015;
        public static final int btn_multihost_active=0x7f020016;
        public static final int btn_settings=0x7f020017;
        public static final int btn_settings_active=0x7f020018;
        public static final int btn_settings_disabled=0x7f020019;
        public static final int btn_settings_selector=0x7f02001a;
        public static final int btn_speakerphone=0x7f02001b;
        public static final int btn_speakerphone_active=0x7f02001c;
        public static final int btn_support=0x7f02001d;
        public static final int btn_support_active=0x7f02001e;
        public static final int btn_swap=0x7f02001f;
        public static final int btn_swap_active=0x7f020020;
        public static final int btn_swap_selector=0x7f020021;
        public static final int connect_usb_win=0x7f020022;
        public static final int get_one_link_selector=0x7f020023;
        public static final int gray_label=0x7f020024;
        public static final int header_red_generic=0x7f020025;
        public static final int header_red_home=0x7f020026;
           /** The launcher icon.
        
        */
        public static final int ic_launcher=0x7f020027;
        public static final int icon_bluetooth=0x7f020028;
        public static final int icon_charge=0x7f020029;
        public static final int icon_check=0x7f02002a;
        public static final int icon_hint=0x7f02002b;
        public static final int icon_note=0x7f02002c;
        public static final int icon_notify_update=0x7f02002d;
        public static final int kora_linkloss=0x7f02002e;
        
        /** ImageView Placeholders
        */
        public static final int kora_placeholder=0x7f02002f;
        public static final int magenta_white_button_selector=0x7f020030;
        public static final int minus_icon=0x7f020031;
        public static final int mode_waves_double=0x7f020032;
        public static final int mode_waves_stereo=0x7f020033;
        public static final int music_note=0x7f020034;
        public static final int pause_icon=0x7f020035;
        public static final int play_icon=0x7f020036;
        public static final int plus_icon=0x7f020037;
        public static final int preference_selector=0x7f020038;
        public static final int redrock_black=0x7f020039;
        public static final int redrock_green=0x7f02003a;
        public static final int redrock_linkloss=0x7f02003b;
        public static final int redrock_magenta=0x7f02003c;
        public static final int redrock_orange=0x7f02003d;
        public static final int redrock_placeholder=0x7f02003e;
        public static final int redrock_red=0x7f02003f;
        public static final int repeat_icon=0x7f020040;
        public static final int restream_manual_1=0x7f020041;
        public static final int restream_manual_2=0x7f020042;
        public static final int scan_gradient=0x7f020043;
        public static final int single_arrow=0x7f020044;
        public static final int speaker_linkloss=0x7f020045;
        public static final int speaker_placeholder=0x7f020046;
        public static final int spinner_rotation=0x7f020047;
        public static final int step_digit1=0x7f020048;
        public static final int step_digit2=0x7f020049;
        public static final int stop_circle=0x7f02004a;
        public static final int triple_arrow=0x7f02004b;
        public static final int white_magenta_button_selector=0x7f02004c;
        public static final int wizard_left_radio_button=0x7f02004d;
        public static final int wizard_right_radio_button=0x7f02004e;
    }
    public static final class id {
        public static final int logo_image=0x7f0c0004;
        public static final int header=0x7f0c0003;
        public static final int body=0x7f0c0006;
        public static final int face=0x7f0c0000;
        public static final int button_bar=0x7f0c0043;
        public static final int home=0x7f0c0005;
        public static final int profile=0x7f0c0001;
        public static final int root=0x7f0c0002;
        public static final int home_logo_image=0x7f0c0008;
        public static final int know_web_view=0x7f0c0007;
        public static final int home_red_rock_shadow=0x7f0c0009;
        public static final int home_get_one_link=0x7f0c000a;
        public static final int redrock=0x7f0c000b;
        public static final int center=0x7f0c000c;
        public static final int home_double_up=0x7f0c000d;
        public static final int home_guide=0x7f0c0012;
        public static final int home_guide_label=0x7f0c0013;
        public static final int home_version=0x7f0c0014;
        public static final int home_double_up_label=0x7f0c000f;
        public static final int home_star=0x7f0c0010;
        public static final int home_settings=0x7f0c000e;
        public static final int home_settings_label=0x7f0c0011;
        public static final int setup_right_device=0x7f0c0019;
        public static final int setup_left_device=0x7f0c001a;
        public static final int setup_spinner=0x7f0c0018;
        public static final int drop_down=0x7f0c0017;
        public static final int disconnect=0x7f0c0016;
        public static final int cancel=0x7f0c0015;
        public static final int setup_right_topmost_boom_label=0x7f0c001c;
        public static final int setup_swap_button=0x7f0c001b;
        public static final int setup_right_unknown_device=0x7f0c001e;
        public static final int setup_right_kora_device=0x7f0c001d;
        public static final int setup_center=0x7f0c001f;
        public static final int setup_left_bottom_boom_label=0x7f0c0020;
        public static final int setup_right_bottom_boom_label=0x7f0c0021;
        public static final int setup_left_top_boom_label=0x7f0c0022;
        public static final int setup_right_top_boom_label=0x7f0c0023;
        public static final int setup_hint_image=0x7f0c0024;
        public static final int setup_view_switcher=0x7f0c0025;
        
        /** The save button at the botom of the preference Fragments.
        */
        public static final int save=0x7f0c0026;
        public static final int header_label=0x7f0c0027;
        public static final int splash_spinner=0x7f0c0028;
        
        /** The preference Row title.
        */
        public static final int pref_title=0x7f0c0030;
        
        /** The preference Row Summary.
        
        */
        public static final int pref_summary=0x7f0c0031;
        public static final int preference_star=0x7f0c0032;
        
        /** The up to date text to the right in the firmware preference row
        */
        public static final int pref_up_to_date=0x7f0c0033;
        public static final int battery_preference_value=0x7f0c002a;
        public static final int battery_preference_label=0x7f0c0029;
        public static final int battery_preference_frame=0x7f0c002b;
        public static final int battery_preference_bolt=0x7f0c002c;
        public static final int eq_item_name=0x7f0c002d;
        public static final int eq_item_description=0x7f0c002e;
        public static final int eq_item_radio_button=0x7f0c002f;
        public static final int message_image=0x7f0c0034;
        public static final int alarm_selected_song_label=0x7f0c0036;
        public static final int alarm_music_btn=0x7f0c0035;
        public static final int music_selection_indicator=0x7f0c0037;
        public static final int viewpager=0x7f0c0038;
        public static final int name_text=0x7f0c0039;
        public static final int uedevice_root=0x7f0c003a;
        public static final int uedevice_back=0x7f0c003b;
        public static final int uedevice_front=0x7f0c003c;
        public static final int music_selection_artist_icon=0x7f0c003d;
        public static final int music_selection_artist_label=0x7f0c003e;
        public static final int music_selection_artist_arrow=0x7f0c003f;
        public static final int music_selection_album_icon=0x7f0c0040;
        public static final int music_selection_album_label=0x7f0c0041;
        public static final int message=0x7f0c0042;
        public static final int back_button=0x7f0c0044;
        public static final int skip_button=0x7f0c0045;
        public static final int next_button=0x7f0c0046;
        
        /** the wizard_diagram in restreaming wizard.
        */
        public static final int wizard_diagram=0x7f0c0047;
        public static final int setup_double_button=0x7f0c0048;
        public static final int setup_double_waves=0x7f0c0049;
        public static final int setup_stereo_button=0x7f0c004a;
        public static final int setup_stereo_waves=0x7f0c004b;
        public static final int wizard_start_button=0x7f0c004c;
    }
    public static final class layout {
        public static final int activity_guide=0x7f030000;
        public static final int activity_home=0x7f030001;
        public static final int activity_restreaming_wizard=0x7f030002;
        public static final int activity_settings=0x7f030003;
        public static final int activity_splash=0x7f030004;
        public static final int battery_preference=0x7f030005;
        public static final int custom_preference=0x7f030006;
        public static final int eq_item=0x7f030007;
        public static final int firmware_preference=0x7f030008;
        public static final int fragment_eqselector=0x7f030009;
        public static final int fragment_message_dialog=0x7f03000a;
        public static final int fragment_music_selector=0x7f03000b;
        public static final int fragment_name_selector=0x7f03000c;
        public static final int fragment_restreaming_tip=0x7f03000d;
        public static final int fragment_ue_device=0x7f03000e;
        public static final int music_item=0x7f03000f;
        public static final int music_selection_indicator=0x7f030010;
        public static final int no_message_progres_dialog=0x7f030011;
        public static final int one_line_list_item=0x7f030012;
        public static final int preference_list_fragment=0x7f030013;
        public static final int wizard_connecting_footer=0x7f030014;
        public static final int wizard_double_stereo_footer=0x7f030015;
        public static final int wizard_mixed_footer=0x7f030016;
        public static final int wizard_start_footer=0x7f030017;
    }
    public static final class string {
        public static final int app_name=0x7f0a0006;
        public static final int app_version=0x7f0a0005;
        public static final int speaker_unknown_color=0x7f0a0000;
        public static final int get_one_link=0x7f0a0003;
        public static final int know_your_boom_link=0x7f0a0002;
        
        /** Home: http link to the boom support activity.
        */
        public static final int support_link=0x7f0a0004;
        public static final int home_get_one_label=0x7f0a0007;
        
        /** Home: alert when the ue device is not connected.
        */
        public static final int home_disconnected_alert=0x7f0a0008;
        
        /** Home: alert when connection to the speaker failed.
        */
        public static final int speaker_stopped_responding=0x7f0a0009;
        public static final int unsupported_feature_dialog=0x7f0a000a;
        
        /** Home: part 2 for the message above.
        */
        public static final int unsupported_feature_dialog_2=0x7f0a000b;
        public static final int pref_device_name=0x7f0a000c;
        
        /** Pref: battery charge state row title.
        
        */
        public static final int pref_battery_charge=0x7f0a000d;
        
        /** Pref: alert sound setting row title.
        
        */
        public static final int pref_alert_sounds=0x7f0a000f;
        public static final int settings_eq_subheader=0x7f0a0025;
        public static final int pref_firmware_version=0x7f0a0010;
        public static final int pref_firmware_new_version_dialog=0x7f0a0011;
        public static final int retry_label=0x7f0a0012;
        public static final int back_label=0x7f0a0013;
        public static final int cancel_label=0x7f0a0014;
        public static final int double_up_label=0x7f0a0021;
        public static final int save_label=0x7f0a0015;
        public static final int no_music_selected_toast=0x7f0a0056;
        public static final int set_label=0x7f0a0055;
        public static final int alarm_set_notification_bar=0x7f0a0054;
        public static final int alarm_type_selector_hint=0x7f0a0053;
        public static final int alarm_last_music_played_tip=0x7f0a0051;
        public static final int alarm_battery_warning=0x7f0a0052;
        public static final int alarm_set_by_other_device_label=0x7f0a0050;
        public static final int alarm_time_set_label=0x7f0a004f;
        public static final int alarm_off_label=0x7f0a004e;
        public static final int alarm_no_music_label=0x7f0a004d;
        public static final int alarm_my_music_library_label=0x7f0a004c;
        public static final int alarm_just_play_label=0x7f0a004b;
        public static final int alarm_choose_alarm_label=0x7f0a004a;
        public static final int alarm_track_tab=0x7f0a0049;
        public static final int alarm_album_tab=0x7f0a0048;
        public static final int alarm_artist_tab=0x7f0a0047;
        public static final int alarm_music_label=0x7f0a0046;
        public static final int alarm_preview_stop=0x7f0a0045;
        public static final int alarm_preview_play=0x7f0a0044;
        public static final int alarm_preview_label=0x7f0a0043;
        public static final int alarm_snoozing_label=0x7f0a0042;
        public static final int alarm_snooze_label=0x7f0a0041;
        public static final int alarm_repeat_label=0x7f0a0040;
        public static final int alarm_sound_label=0x7f0a003f;
        public static final int alarm_volume_label=0x7f0a003e;
        public static final int alarm_time_label=0x7f0a003d;
        public static final int alarm_alarm_label=0x7f0a003c;
        public static final int alarm_label=0x7f0a003b;
        public static final int alarm_settings_overridden_message=0x7f0a0058;
        public static final int pref_app_verion=0x7f0a0057;
        public static final int eq_setting_label=0x7f0a0023;
        public static final int learn_label=0x7f0a0024;
        public static final int double_label=0x7f0a0031;
        public static final int stereo_label=0x7f0a0032;
        public static final int right_label=0x7f0a0034;
        public static final int left_label=0x7f0a0033;
        public static final int left_right_label=0x7f0a0035;
        public static final int speaker_out_of_range=0x7f0a0036;
        public static final int second_speaker_not_found=0x7f0a0037;
        public static final int mixed_marriage_alert=0x7f0a0038;
        public static final int manual_doubleup_tip=0x7f0a0039;
        public static final int manual_doubleup_tip_2=0x7f0a003a;
        public static final int home_label=0x7f0a001e;
        public static final int disconnect_label=0x7f0a0020;
        public static final int done_label=0x7f0a001f;
        public static final int settings_name_subheader=0x7f0a0026;
        public static final int pref_double_routing_mode=0x7f0a0001;
        public static final int pref_speaker_serial=0x7f0a001d;
        public static final int settings_label=0x7f0a0022;
        public static final int pref_eq_settings=0x7f0a000e;
        public static final int battery_full=0x7f0a0016;
        public static final int battery_medium=0x7f0a0017;
        public static final int battery_low=0x7f0a0018;
        public static final int battery_critical=0x7f0a0019;
        public static final int name_change_tip=0x7f0a001a;
        public static final int settings_enter_name_alert=0x7f0a001b;
        public static final int name_change_cancel=0x7f0a001c;
        public static final int up_to_date=0x7f0a0029;
        public static final int yes=0x7f0a002a;
        public static final int setup_first_step_description=0x7f0a002c;
        public static final int start_label=0x7f0a002d;
        public static final int wizard_first_instruction=0x7f0a002e;
        public static final int wizard_second_instruction=0x7f0a002f;
        public static final int wizard_wait_label=0x7f0a0030;
        public static final int tws_save_pair_description=0x7f0a0028;
        public static final int no=0x7f0a002b;
        public static final int tws_save_pair=0x7f0a0027;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        
        /**
         Application theme.
        */
        public static final int AppTheme=0x7f0b0001;
        public static final int PrefsTheme=0x7f0b0006;
        public static final int header_buttons_style=0x7f0b0002;
        public static final int sub_header_style=0x7f0b0003;
        public static final int wizard_boom_label=0x7f0b0004;
        public static final int home_button_label=0x7f0b0005;
        public static final int listViewPrefs=0x7f0b0007;
        public static final int preference_big_text_style=0x7f0b0008;
        
        /**The base style for text views in Custom preference Row.
        */
        public static final int CustomPreference=0x7f0b0009;
        
        /** The base style for Custom preference.
        */
        public static final int style_preference_row=0x7f0b000a;
    }
    public static final class styleable {
        
        /** Attributes that can be used with a BatteryPreference preferece.
         <p>Includes the following attirbutes:</p>
         <br><br><table>
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #BatteryPreference_key <code>key</code>}</code></td><td></td></tr>
           </table>
        
        @see #BatteryPreference_key
        */
        public static final int[] BatteryPreference={
     	0x7f010000
        };
        
        /**
          <p>This symbol is the offset where the <code>com.garnelix.ue.ueminiboom.key</code>
          attribute's value can be found in the {@link #BatteryPreference} array.
        
        
          @attr name com.garnelix.ue.ueminiboom:key
        */
        public static final int BatteryPreference_key=0;
        public static final int[] fragment={
        	0x7f010001
        };
        public static final int fragment_mode=0;
    };
    public static final class xml {
        public static final int pref_general=0x7f060000;
    }
}
