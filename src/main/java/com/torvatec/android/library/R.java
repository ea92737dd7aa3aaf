package com.torvatec.android.library;

public final class R {
    public static final class attr {
        /**  Facebook LoginView properties 
         */
        public static final int confirm_logout=0x7f010032;
        public static final int fetch_user_info=0x7f010033;
        public static final int login_text=0x7f010034;
        public static final int logout_text=0x7f010035;
        /**  Facebook PickerFragment properties 
         */
        public static final int show_pictures=0x7f010026;
        public static final int extra_fields=0x7f010027;
        public static final int show_title_bar=0x7f010028;
        public static final int title_text=0x7f010029;
        public static final int done_button_text=0x7f01002a;
        public static final int title_bar_background=0x7f01002b;
        public static final int done_button_background=0x7f01002c;
        /**  Facebook FriendPickerFragment properties 
         */
        public static final int multi_select=0x7f01002d;
        /**  Facebook PlacePickerFragment properties 
         */
        public static final int radius_in_meters=0x7f01002e;
        public static final int results_limit=0x7f01002f;
        public static final int search_text=0x7f010030;
        public static final int show_search_box=0x7f010031;
        /**  Facebook ProfilePictureView properties 
         */
        public static final int preset_size=0x7f010036;
        public static final int is_cropped=0x7f010037;
        /**  Popup properties 
         */
        public static final int majorWeight=0x7f010038;
        public static final int minorWeight=0x7f010039;
        public static final int alertDialogStyle=0x7f01003a;
        public static final int fullDark=0x7f01003b;
        public static final int topDark=0x7f01003c;
        public static final int centerDark=0x7f01003d;
        public static final int bottomDark=0x7f01003e;
        public static final int fullBright=0x7f01003f;
        public static final int topBright=0x7f010040;
        public static final int centerBright=0x7f010041;
        public static final int bottomBright=0x7f010042;
        public static final int bottomMedium=0x7f010043;
        public static final int centerMedium=0x7f010044;
    }
    public static final class bool {
        public static final int enable_backlog=0x7f0b0000;
    }
    public static final class color {
        public static final int com_facebook_picker_search_bar_background=0x7f080017;
        public static final int com_facebook_picker_search_bar_text=0x7f080018;
        public static final int com_facebook_blue=0x7f080019;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f08001a;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f08001b;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f08001c;
        public static final int com_facebook_loginview_text_color=0x7f08001d;
    }
    public static final class constants {
        public static final int lm_server=0x7f080001;
    }
    public static final class dimen {
        public static final int com_facebook_picker_place_image_size=0x7f0a0000;
        public static final int com_facebook_picker_divider_width=0x7f0a0001;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f0a0002;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f0a0003;
        public static final int com_facebook_loginview_padding_left=0x7f0a0004;
        public static final int com_facebook_loginview_padding_right=0x7f0a0005;
        public static final int com_facebook_loginview_padding_top=0x7f0a0006;
        public static final int com_facebook_loginview_padding_bottom=0x7f0a0007;
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f0a0008;
        public static final int com_facebook_loginview_text_size=0x7f0a0009;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f0a000a;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f0a000b;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f0a000c;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f0a000d;
    }
    public static final class drawable {
        public static final int com_facebook_picker_list_selector=0x7f020043;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020045;
        public static final int com_facebook_picker_list_focused=0x7f020040;
        public static final int com_facebook_picker_list_longpressed=0x7f020041;
        public static final int com_facebook_picker_list_pressed=0x7f020042;
        public static final int com_facebook_picker_magnifier=0x7f020046;
        public static final int com_facebook_place_default_icon=0x7f020048;
        public static final int com_facebook_profile_picture_blank_square=0x7f02004b;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02004a;
        public static final int com_facebook_picker_top_button=0x7f020047;
        public static final int com_facebook_picker_item_background=0x7f02003f;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020056;
        public static final int com_facebook_logo=0x7f02003e;
        public static final int com_facebook_loginbutton_silver=0x7f02003d;
        public static final int com_facebook_list_section_header_background=0x7f02003c;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f020044;
        public static final int com_facebook_top_button=0x7f020055;
        public static final int com_facebook_profile_default_icon=0x7f020049;
        public static final int com_facebook_top_background=0x7f020054;
        public static final int com_facebook_close=0x7f020039;
        public static final int com_facebook_inverse_icon=0x7f02003a;
        public static final int com_facebook_list_divider=0x7f02003b;
        public static final int com_facebook_picker_default_separator_color=0x7f0200eb;
        public static final int com_facebook_button_blue=0x7f02002f;
        public static final int com_facebook_button_blue_focused=0x7f020030;
        public static final int com_facebook_button_blue_normal=0x7f020031;
        public static final int com_facebook_button_blue_pressed=0x7f020032;
        public static final int com_facebook_button_check=0x7f020033;
        public static final int com_facebook_button_check_off=0x7f020034;
        public static final int com_facebook_button_check_on=0x7f020035;
        public static final int com_facebook_button_grey_focused=0x7f020036;
        public static final int com_facebook_button_grey_normal=0x7f020037;
        public static final int com_facebook_button_grey_pressed=0x7f020038;
        public static final int com_facebook_tooltip_black_topnub=0x7f02004e;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f02004d;
        public static final int com_facebook_tooltip_black_xout=0x7f02004f;
        public static final int com_facebook_tooltip_black_background=0x7f02004c;
        public static final int com_facebook_tooltip_blue_topnub=0x7f020052;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020051;
        public static final int com_facebook_tooltip_blue_xout=0x7f020053;
        public static final int com_facebook_tooltip_blue_background=0x7f020050;
        public static final int app_icon=0x7f020001;
        public static final int btn_background=0x7f020015;
        public static final int btn_disabled=0x7f02001a;
        public static final int btn_normal=0x7f02001c;
        public static final int btn_selected=0x7f02001e;
        public static final int divider_horizontal_dark=0x7f020074;
        public static final int ic_dialog=0x7f020082;
        public static final int popup_bottom_bright=0x7f0200a0;
        public static final int popup_bottom_bright_default=0x7f0200a1;
        public static final int popup_bottom_dark=0x7f0200a2;
        public static final int popup_bottom_dark_default=0x7f0200a3;
        public static final int popup_bottom_medium=0x7f0200a4;
        public static final int popup_bottom_medium_default=0x7f0200a5;
        public static final int popup_center_bright=0x7f0200a6;
        public static final int popup_center_bright_default=0x7f0200a7;
        public static final int popup_center_dark=0x7f0200a8;
        public static final int popup_center_dark_default=0x7f0200a9;
        public static final int popup_center_medium=0x7f0200aa;
        public static final int popup_center_medium_default=0x7f0200ab;
        public static final int popup_full_bright=0x7f0200ac;
        public static final int popup_full_bright_default=0x7f0200ad;
        public static final int popup_full_dark=0x7f0200ae;
        public static final int popup_full_dark_default=0x7f0200af;
        public static final int popup_top_bright=0x7f0200b0;
        public static final int popup_top_bright_default=0x7f0200b1;
        public static final int popup_top_dark=0x7f0200b2;
        public static final int popup_top_dark_default=0x7f0200b3;
    }
    public static final class id {
        public static final int com_facebook_picker_list_view=0x7f0e006f;
        public static final int com_facebook_picker_activity_circle=0x7f0e0070;
        public static final int com_facebook_login_activity_progress_bar=0x7f0e0071;
        public static final int com_facebook_picker_row_activity_circle=0x7f0e0072;
        public static final int com_facebook_picker_checkbox=0x7f0e0073;
        public static final int com_facebook_picker_image=0x7f0e0074;
        public static final int com_facebook_picker_checkbox_stub=0x7f0e0077;
        public static final int com_facebook_picker_profile_pic_stub=0x7f0e0075;
        public static final int com_facebook_picker_title=0x7f0e0076;
        public static final int com_facebook_picker_list_section_header=0x7f0e0078;
        public static final int com_facebook_picker_top_bar=0x7f0e0079;
        public static final int com_facebook_picker_done_button=0x7f0e007a;
        public static final int com_facebook_picker_divider=0x7f0e007b;
        public static final int com_facebook_picker_title_bar_stub=0x7f0e007c;
        public static final int com_facebook_picker_title_bar=0x7f0e007d;
        public static final int picker_subtitle=0x7f0e007e;
        public static final int com_facebook_search_bar_view=0x7f0e007f;
        public static final int com_facebook_picker_search_text=0x7f0e0080;
        public static final int com_facebook_body_frame=0x7f0e0081;
        public static final int com_facebook_button_xout=0x7f0e0083;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f0e0082;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f0e0084;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f0e0085;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f0e0086;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f0e0087;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f0e0088;
        public static final int alertTitle=0x7f0e0045;
        public static final int button1=0x7f0e0049;
        public static final int button2=0x7f0e004a;
        public static final int button3=0x7f0e0097;
        public static final int buttonPanel=0x7f0e0048;
        public static final int contentPanel=0x7f0e0092;
        public static final int custom=0x7f0e0095;
        public static final int customPanel=0x7f0e0094;
        public static final int icon=0x7f0e0091;
        public static final int large=0x7f0e001d;
        public static final int leftSpacer=0x7f0e0096;
        public static final int message=0x7f0e0047;
        public static final int normal=0x7f0e0009;
        public static final int parentPanel=0x7f0e0043;
        public static final int rightSpacer=0x7f0e0098;
        public static final int scrollView=0x7f0e0093;
        public static final int select_dialog_listview=0x7f0e00f5;
        public static final int small=0x7f0e001e;
        public static final int titleDivider=0x7f0e0046;
        public static final int title_template=0x7f0e0090;
        public static final int topPanel=0x7f0e0044;
    }
    public static final class layout {
        public static final int com_facebook_friendpickerfragment=0x7f03000f;
        public static final int com_facebook_login_activity_layout=0x7f030010;
        public static final int com_facebook_picker_activity_circle_row=0x7f030011;
        public static final int com_facebook_picker_checkbox=0x7f030012;
        public static final int com_facebook_picker_image=0x7f030013;
        public static final int com_facebook_picker_list_row=0x7f030014;
        public static final int com_facebook_picker_list_section_header=0x7f030015;
        public static final int com_facebook_picker_title_bar=0x7f030017;
        public static final int com_facebook_picker_title_bar_stub=0x7f030018;
        public static final int com_facebook_placepickerfragment=0x7f030019;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03001a;
        public static final int com_facebook_search_bar_layout=0x7f03001b;
        public static final int com_facebook_picker_search_box=0x7f030016;
        public static final int com_facebook_tooltip_bubble=0x7f03001c;
        public static final int com_facebook_usersettingsfragment=0x7f03001d;
        public static final int custom_alert_dialog_layout=0x7f030020;
        public static final int custom_dialog_layout=0x7f030021;
        public static final int select_dialog=0x7f030041;
    }
    public static final class string {
        /**  Dialog 
         */
        public static final int out_of_memory=0x7f070041;
        public static final int title_out_of_memory=0x7f070042;
        public static final int lm_application_disable=0x7f070043;
        public static final int title_lm_application_disable=0x7f070044;
        public static final int warning=0x7f070045;
        public static final int warning_msg=0x7f070046;
        public static final int retry=0x7f070047;
        public static final int app_name=0x7f070040;
        public static final int cancel=0x7f07004c;
        public static final int market_package_uri=0x7f070049;
        public static final int android_market_not_found=0x7f070048;
        public static final int ok=0x7f07004b;
        public static final int close=0x7f07004a;
        /**  Facebook Base 
         */
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f070026;
        public static final int com_facebook_loginview_log_in_button=0x7f070028;
        public static final int com_facebook_loginview_log_out_button=0x7f070027;
        public static final int com_facebook_loginview_logged_in_as=0x7f070029;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f07002a;
        public static final int com_facebook_loginview_log_out_action=0x7f07002b;
        public static final int com_facebook_loginview_cancel_action=0x7f07002c;
        public static final int com_facebook_logo_content_description=0x7f07002d;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f07002f;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f070030;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f07002e;
        /**  Facebook PlacePicker 
         */
        public static final int com_facebook_placepicker_subtitle_format=0x7f070031;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f070032;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f070033;
        public static final int com_facebook_picker_done_button_text=0x7f070034;
        public static final int com_facebook_choose_friends=0x7f070035;
        public static final int com_facebook_nearby=0x7f070036;
        public static final int com_facebook_loading=0x7f070037;
        public static final int com_facebook_internet_permission_error_title=0x7f070038;
        public static final int com_facebook_internet_permission_error_message=0x7f070039;
        public static final int com_facebook_requesterror_web_login=0x7f07003a;
        public static final int com_facebook_requesterror_relogin=0x7f07003b;
        public static final int com_facebook_requesterror_password_changed=0x7f07003c;
        public static final int com_facebook_requesterror_reconnect=0x7f07003d;
        public static final int com_facebook_requesterror_permissions=0x7f07003e;
        public static final int com_facebook_tooltip_default=0x7f07003f;
        public static final int privacy_policy=0x7f07004d;
    }
    public static final class style {
        public static final int com_facebook_loginview_default_style=0x7f060005;
        public static final int com_facebook_loginview_silver_style=0x7f060006;
        public static final int tooltip_bubble_text=0x7f060007;
        public static final int DiotaNetworkErrorDialog=0x7f060008;
        public static final int DiotaAlertDialog=0x7f060009;
        public static final int txtAppearance=0x7f06000a;
        public static final int DialogWindowTitle=0x7f06000b;
        public static final int CustomDialog=0x7f06000c;
        public static final int CustomAlertDialog=0x7f06000d;
        public static final int Widget_Button=0x7f06000e;
        public static final int messageDialog=0x7f06000f;
        public static final int titleDialog=0x7f060010;
    }
    public static final class styleable {
        public static final int[] com_facebook_friend_picker_fragment=new int[]{
                R.attr.multi_select
        };
        public static final int com_facebook_friend_picker_fragment_multi_select=0x00000000;
        public static final int[] com_facebook_login_view=new int[]{
                R.attr.confirm_logout,
                R.attr.fetch_user_info,
                R.attr.login_text,
                R.attr.logout_text
        };
        public static final int com_facebook_login_view_confirm_logout=0x00000000;
        public static final int com_facebook_login_view_fetch_user_info=0x00000001;
        public static final int com_facebook_login_view_login_text=0x00000002;
        public static final int com_facebook_login_view_logout_text=0x00000003;
        public static final int[] com_facebook_picker_fragment=new int[]{
                R.attr.show_pictures,
                R.attr.extra_fields,
                R.attr.show_title_bar,
                R.attr.title_text,
                R.attr.done_button_text,
                R.attr.title_bar_background,
                R.attr.done_button_background
        };
        public static final int com_facebook_picker_fragment_show_pictures=0x00000000;
        public static final int com_facebook_picker_fragment_extra_fields=0x00000001;
        public static final int com_facebook_picker_fragment_show_title_bar=0x00000002;
        public static final int com_facebook_picker_fragment_title_text=0x00000003;
        public static final int com_facebook_picker_fragment_done_button_text=0x00000004;
        public static final int com_facebook_picker_fragment_title_bar_background=0x00000005;
        public static final int com_facebook_picker_fragment_done_button_background=0x00000006;
        public static final int[] com_facebook_place_picker_fragment=new int[]{
                R.attr.radius_in_meters,
                R.attr.results_limit,
                R.attr.search_text,
                R.attr.show_search_box
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0x00000000;
        public static final int com_facebook_place_picker_fragment_results_limit=0x00000001;
        public static final int com_facebook_place_picker_fragment_search_text=0x00000002;
        public static final int com_facebook_place_picker_fragment_show_search_box=0x00000003;
        public static final int[] com_facebook_profile_picture_view=new int[]{
                R.attr.preset_size,
                R.attr.is_cropped
        };
        public static final int com_facebook_profile_picture_view_preset_size=0x00000000;
        public static final int com_facebook_profile_picture_view_is_cropped=0x00000001;
        public static final int[] WeightedLinearLayout=new int[]{
                R.attr.majorWeight,
                R.attr.minorWeight
        };
        public static final int WeightedLinearLayout_majorWeight=0x00000000;
        public static final int WeightedLinearLayout_minorWeight=0x00000001;
        public static final int[] AlertDialog=new int[]{
                R.attr.fullDark,
                R.attr.topDark,
                R.attr.centerDark,
                R.attr.bottomDark,
                R.attr.fullBright,
                R.attr.topBright,
                R.attr.centerBright,
                R.attr.bottomBright,
                R.attr.bottomMedium,
                R.attr.centerMedium
        };
        public static final int AlertDialog_fullDark=0x00000000;
        public static final int AlertDialog_topDark=0x00000001;
        public static final int AlertDialog_centerDark=0x00000002;
        public static final int AlertDialog_bottomDark=0x00000003;
        public static final int AlertDialog_fullBright=0x00000004;
        public static final int AlertDialog_topBright=0x00000005;
        public static final int AlertDialog_centerBright=0x00000006;
        public static final int AlertDialog_bottomBright=0x00000007;
        public static final int AlertDialog_bottomMedium=0x00000008;
        public static final int AlertDialog_centerMedium=0x00000009;
    }
}
