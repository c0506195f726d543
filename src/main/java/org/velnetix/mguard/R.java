package org.velnetix.mguard;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ad=0x7f020000;
        public static final int banner_bg=0x7f020001;
        public static final int button_bg=0x7f020002;
        public static final int button_bg_0=0x7f020003;
        public static final int button_bg_1=0x7f020004;
        public static final int button_confirm0=0x7f020005;
        public static final int button_confirm1=0x7f020006;
        public static final int call_off=0x7f020007;
        public static final int call_on=0x7f020008;
        public static final int camera=0x7f020009;
        public static final int dialog_bg=0x7f02000a;
        public static final int dialog_photo=0x7f02000b;
        public static final int dialog_progress=0x7f02000c;
        public static final int dialog_question=0x7f02000d;
        public static final int dialog_white=0x7f02000e;
        public static final int exit_off=0x7f02000f;
        public static final int exit_on=0x7f020010;
        public static final int finish_off=0x7f020011;
        public static final int finish_on=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int info_off=0x7f020014;
        public static final int info_on=0x7f020015;
        public static final int list_bg=0x7f020016;
        public static final int list_off=0x7f020017;
        public static final int list_off_=0x7f020018;
        public static final int list_on=0x7f020019;
        public static final int list_on_=0x7f02001a;
        public static final int location_off=0x7f02001b;
        public static final int location_on=0x7f02001c;
        public static final int login_bg=0x7f02001d;
        public static final int login_bg_=0x7f02001e;
        public static final int login_off=0x7f02001f;
        public static final int login_on=0x7f020020;
        public static final int main=0x7f020021;
        public static final int map_bubble=0x7f020022;
        public static final int pin_end=0x7f020023;
        public static final int pin_me=0x7f020024;
        public static final int pin_start=0x7f020025;
        public static final int record_off=0x7f020026;
        public static final int record_on=0x7f020027;
        public static final int register_off=0x7f020028;
        public static final int register_on=0x7f020029;
        public static final int selector_off=0x7f02002a;
        public static final int selector_on=0x7f02002b;
        public static final int share_off=0x7f02002c;
        public static final int share_on=0x7f02002d;
        public static final int start_off=0x7f02002e;
        public static final int start_on=0x7f02002f;
    }
    public static final class id {
        public static final int Button_cancel=0x7f06000b;
        public static final int Button_l0=0x7f06000c;
        public static final int Button_m0=0x7f06000d;
        public static final int Button_m1=0x7f06000e;
        public static final int Button_ok=0x7f060007;
        public static final int Button_s0=0x7f06000f;
        public static final int Button_s1=0x7f060010;
        public static final int Button_s2=0x7f060011;
        public static final int EditText_comfirm=0x7f060025;
        public static final int EditText_email=0x7f060023;
        public static final int EditText_input=0x7f060006;
        public static final int EditText_password=0x7f060024;
        public static final int ImageButton_big=0x7f060028;
        public static final int ImageButton_loc=0x7f06002e;
        public static final int ImageButton_photo=0x7f060027;
        public static final int ImageView_bg=0x7f06001b;
        public static final int ImageView_icon=0x7f06001c;
        public static final int LinearLayout=0x7f060012;
        public static final int LinearLayout_button=0x7f060008;
        public static final int LinearLayout_location=0x7f060029;
        public static final int LinearLayout_menu=0x7f060000;
        public static final int LinearLayout_record=0x7f06002b;
        public static final int ListView_trip=0x7f060019;
        public static final int MapView_loc=0x7f060026;
        public static final int ProgressBar_progress=0x7f060009;
        public static final int RelativeLayout_dialog=0x7f060004;
        public static final int TextView_about=0x7f060021;
        public static final int TextView_ad=0x7f060020;
        public static final int TextView_address=0x7f06002a;
        public static final int TextView_banner=0x7f060018;
        public static final int TextView_email=0x7f06001f;
        public static final int TextView_email0=0x7f06001d;
        public static final int TextView_end=0x7f06002d;
        public static final int TextView_info=0x7f06000a;
        public static final int TextView_latlng=0x7f06001e;
        public static final int TextView_login=0x7f060022;
        public static final int TextView_name=0x7f060013;
        public static final int TextView_start=0x7f060014;
        public static final int TextView_stop=0x7f060015;
        public static final int TextView_time=0x7f06002c;
        public static final int TextView_title=0x7f060005;
        public static final int WebView_ad=0x7f060001;
        public static final int ad=0x7f060017;
        public static final int function=0x7f060016;
        public static final int funtion=0x7f06001a;
        public static final int linearLayout1=0x7f060002;
        public static final int textView1=0x7f060003;
    }
    public static final class layout {
        public static final int ad=0x7f030000;
        public static final int dialog_input=0x7f030001;
        public static final int dialog_progress=0x7f030002;
        public static final int dialog_question=0x7f030003;
        public static final int function_button=0x7f030004;
        public static final int i_list=0x7f030005;
        public static final int index=0x7f030006;
        public static final int info=0x7f030007;
        public static final int list=0x7f030008;
        public static final int login=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int record=0x7f03000b;
        public static final int share=0x7f03000c;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int TranslucentThemeSelector=0x7f050000;
    }
}
