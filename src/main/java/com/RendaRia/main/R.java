package com.RendaRia.main;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int add_toolbar=0x7f020000;
        public static final int bottom_gradient=0x7f020001;
        public static final int breef_gradient=0x7f020002;
        public static final int button=0x7f020003;
        public static final int button_dlg=0x7f020004;
        public static final int button_toolbar=0x7f020005;
        public static final int child_item=0x7f020006;
        public static final int comments=0x7f020007;
        public static final int comments_toolbar=0x7f020008;
        public static final int edit=0x7f020009;
        public static final int ex_item=0x7f02000a;
        public static final int ex_item_collapsed=0x7f02000b;
        public static final int ex_item_collapsed_real=0x7f02000c;
        public static final int ex_item_expanded=0x7f02000d;
        public static final int ex_item_expanded_real=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int icon_notify_color=0x7f020010;
        public static final int icon_notify_white=0x7f020011;
        public static final int link=0x7f020012;
        public static final int link_toolbar=0x7f020013;
        public static final int more=0x7f020014;
        public static final int news_toolbar=0x7f020015;
        public static final int orders_toolbar=0x7f020016;
        public static final int project_toolbar=0x7f020017;
        public static final int refresh_toolbar=0x7f020018;
        public static final int results_toolbar=0x7f020019;
        public static final int selector=0x7f02001a;
        public static final int separator=0x7f02001b;
        public static final int separator_settings=0x7f02001c;
        public static final int settings_toolbar=0x7f02001d;
        public static final int share_toolbar=0x7f02001e;
        public static final int title=0x7f02001f;
        public static final int title_gradient=0x7f020020;
        public static final int tool_button=0x7f020021;
    }
    public static final class layout {
        public static final int about_item=0x7f030000;
        public static final int about_title=0x7f030001;
        public static final int comments_item=0x7f030002;
        public static final int comments_item_view=0x7f030003;
        public static final int comments_more=0x7f030004;
        public static final int comments_title=0x7f030005;
        public static final int dialog_custom=0x7f030006;
        public static final int dialog_custom_alert=0x7f030007;
        public static final int dialog_text=0x7f030008;
        public static final int docs_inst_dialog=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int news_item=0x7f03000b;
        public static final int news_item_view=0x7f03000c;
        public static final int orders_item=0x7f03000d;
        public static final int reports_item=0x7f03000e;
        public static final int reports_title=0x7f03000f;
        public static final int results_group=0x7f030010;
        public static final int results_item=0x7f030011;
        public static final int results_title=0x7f030012;
        public static final int settings_form_category=0x7f030013;
        public static final int settings_item=0x7f030014;
        public static final int tool_item=0x7f030015;
        public static final int tts_conf_dialog=0x7f030016;
        public static final int tts_inst_dialog=0x7f030017;
    }
    public static final class xml {
        public static final int parameters=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f090000;
        public static final int actionLabel=0x7f090013;
        public static final int addInfo=0x7f09000c;
        public static final int alertText=0x7f090017;
        public static final int body=0x7f090014;
        public static final int bodyHeader=0x7f090025;
        public static final int bodyRLayout=0x7f090026;
        public static final int collected=0x7f090037;
        public static final int commentsCnt=0x7f09002e;
        public static final int date=0x7f090035;
        public static final int doNotShow=0x7f09001a;
        public static final int exList=0x7f090028;
        public static final int head=0x7f090012;
        public static final int header=0x7f09001f;
        public static final int headerImg=0x7f090023;
        public static final int headerLLyaout=0x7f090021;
        public static final int headerRLayout=0x7f090020;
        public static final int headerText=0x7f090022;
        public static final int imageView1=0x7f09002f;
        public static final int instGDocs=0x7f09001b;
        public static final int instSVOX=0x7f090040;
        public static final int instTTS=0x7f09003f;
        public static final int item=0x7f090001;
        public static final int label=0x7f090002;
        public static final int linearLayout1=0x7f090007;
        public static final int linearLayout2=0x7f09002d;
        public static final int linearLayout3=0x7f09000f;
        public static final int linearLayout4=0x7f090003;
        public static final int moreLLayout=0x7f09000d;
        public static final int moreText=0x7f09000e;
        public static final int newstate=0x7f09002c;
        public static final int okButton=0x7f090016;
        public static final int organ=0x7f090031;
        public static final int prmode=0x7f090006;
        public static final int reason=0x7f090032;
        public static final int relativeLayout1=0x7f090008;
        public static final int relativeLayout2=0x7f090010;
        public static final int relativeLayout3=0x7f090004;
        public static final int separator=0x7f090024;
        public static final int separator1=0x7f090018;
        public static final int separator2=0x7f090015;
        public static final int separator_bottom=0x7f090029;
        public static final int share=0x7f090005;
        public static final int spended=0x7f090039;
        public static final int stateImg=0x7f09003a;
        public static final int status=0x7f090033;
        public static final int stopped=0x7f09003b;
        public static final int summ=0x7f090030;
        public static final int text=0x7f09000b;
        public static final int textView1=0x7f090019;
        public static final int textView3=0x7f090038;
        public static final int theme=0x7f090011;
        public static final int time=0x7f09000a;
        public static final int title=0x7f09001c;
        public static final int titleIcon=0x7f09001d;
        public static final int titleText=0x7f09001e;
        public static final int toolBar=0x7f09002b;
        public static final int toolBarLLayout=0x7f090027;
        public static final int toolBarRLayout=0x7f09002a;
        public static final int toolBtn=0x7f09003c;
        public static final int toolImage=0x7f09003d;
        public static final int toolLabel=0x7f09003e;
        public static final int url=0x7f090034;
        public static final int user=0x7f090009;
        public static final int value=0x7f090036;
    }
    public static final class array {
        public static final int newsLimits=0x7f050000;
        public static final int newsLimitsValues=0x7f050001;
        public static final int ordersLimits=0x7f050002;
        public static final int ordersLimitsValues=0x7f050003;
        public static final int commentsLimits=0x7f050004;
        public static final int commentsLimitsValues=0x7f050005;
    }
    public static final class style {
        public static final int dialog_style=0x7f070000;
    }
    public static final class color {
        public static final int tool_btn_unch=0x7f060000;
        public static final int tool_btn_ch=0x7f060001;
    }
}
