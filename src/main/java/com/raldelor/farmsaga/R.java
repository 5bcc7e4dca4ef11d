package com.raldelor.farmsaga;

public final class R {
    public static final class anim {
        public static final int alpha=0x7f040000;
        public static final int push_bottom_in=0x7f040001;
        public static final int push_bottom_out=0x7f040002;
    }
    public static final class attr {
        public static final int roundHeight=0x7f010001;
        /**  自定义属性 
         */
        public static final int roundWidth=0x7f010000;
    }
    public static final class color {
        public static final int gold=0x7f050002;
        public static final int transparent=0x7f050001;
        public static final int white=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int agin_button=0x7f020000;
        public static final int arrow=0x7f020001;
        public static final int back_trans=0x7f020002;
        public static final int bottombuirh=0x7f020003;
        public static final int btn_back_anim=0x7f020004;
        public static final int btn_cancel_anim=0x7f020005;
        public static final int btn_collect_anim=0x7f020006;
        public static final int btn_digg_anim=0x7f020007;
        public static final int btn_fatie_bg=0x7f020008;
        public static final int btn_menu_anim=0x7f020009;
        public static final int btn_more_anim=0x7f02000a;
        public static final int btn_review_anim=0x7f02000b;
        public static final int btn_send_anim=0x7f02000c;
        public static final int btn_share_anim=0x7f02000d;
        public static final int btn_spinner_anim=0x7f02000e;
        public static final int btn_spinneritem_anim=0x7f02000f;
        public static final int btn_style_alert_dialog_background=0x7f020010;
        public static final int btn_style_alert_dialog_button=0x7f020011;
        public static final int btn_style_alert_dialog_button_normal=0x7f020012;
        public static final int btn_style_alert_dialog_button_pressed=0x7f020013;
        public static final int btn_style_alert_dialog_cancel=0x7f020014;
        public static final int btn_style_alert_dialog_cancel_normal=0x7f020015;
        public static final int btn_style_alert_dialog_special_normal=0x7f020016;
        public static final int btn_style_alert_dialog_special_pressed=0x7f020017;
        public static final int btn_zan_bg=0x7f020018;
        public static final int btncollected=0x7f020019;
        public static final int btncollectoff=0x7f02001a;
        public static final int btncollecton=0x7f02001b;
        public static final int btndiggoff=0x7f02001c;
        public static final int btndiggon=0x7f02001d;
        public static final int btnreviewoff=0x7f02001e;
        public static final int btnreviewon=0x7f02001f;
        public static final int btnshareoff=0x7f020020;
        public static final int btnshareon=0x7f020021;
        public static final int carlist=0x7f020022;
        public static final int cat_list_bg=0x7f020023;
        public static final int cat_list_bg_on=0x7f020024;
        public static final int cat_nav_bg=0x7f020025;
        public static final int category_bg_anim=0x7f020026;
        public static final int characters2=0x7f020027;
        public static final int circle_progressbar_style=0x7f020028;
        public static final int clean_icon=0x7f020029;
        public static final int collect=0x7f02002a;
        public static final int content_bg=0x7f02002b;
        public static final int cuo_button=0x7f02002c;
        public static final int dicuss=0x7f02002d;
        public static final int digg=0x7f02002e;
        public static final int divider=0x7f02002f;
        public static final int dui_button=0x7f020030;
        public static final int fasong_bg=0x7f020031;
        public static final int fasong_bg_press=0x7f020032;
        public static final int fatie_button=0x7f020033;
        public static final int fatie_button_pressed=0x7f020034;
        public static final int feature=0x7f020035;
        public static final int feedback_icon=0x7f020036;
        public static final int forum_icon=0x7f020037;
        public static final int guide=0x7f020038;
        public static final int head_bg_change=0x7f020039;
        public static final int heroes=0x7f02003a;
        public static final int home_icon=0x7f02003b;
        public static final int img_button=0x7f02003c;
        public static final int info_icon=0x7f02003d;
        public static final int list_cell_bg=0x7f02003e;
        public static final int list_cell_bg_on=0x7f02003f;
        public static final int list_item_bg_anim=0x7f020040;
        public static final int login=0x7f020041;
        public static final int main_right_side_shadow=0x7f020042;
        public static final int main_side_shadow=0x7f020043;
        public static final int multiplayer=0x7f020044;
        public static final int name_bg_change=0x7f020045;
        public static final int nav_back=0x7f020046;
        public static final int nav_back_on=0x7f020047;
        public static final int nav_button_refresh=0x7f020048;
        public static final int nav_cancel=0x7f020049;
        public static final int nav_cancel_on=0x7f02004a;
        public static final int nav_cat=0x7f02004b;
        public static final int nav_cat_on=0x7f02004c;
        public static final int nav_more=0x7f02004d;
        public static final int nav_more_on=0x7f02004e;
        public static final int news_icon=0x7f02004f;
        public static final int no_search_result=0x7f020050;
        public static final int please_guide_bg=0x7f020051;
        public static final int qq_share=0x7f020052;
        public static final int rating=0x7f020053;
        public static final int requeseguide=0x7f020054;
        public static final int review=0x7f020055;
        public static final int search_bg=0x7f020056;
        public static final int search_button=0x7f020057;
        public static final int search_icon=0x7f020058;
        public static final int sina_share=0x7f020059;
        public static final int spinneritemoff=0x7f02005a;
        public static final int spinneritemon=0x7f02005b;
        public static final int spinneroff=0x7f02005c;
        public static final int spinneron=0x7f02005d;
        public static final int tlq_down=0x7f02005e;
        public static final int tlq_zan=0x7f02005f;
        public static final int tlq_zan_on=0x7f020060;
        public static final int unknow=0x7f020061;
        public static final int vieo_icon=0x7f020062;
        public static final int view=0x7f020063;
        public static final int weapons=0x7f020064;
        public static final int xkuang_bg=0x7f020065;
        public static final int zhuangbeijinengbiaoqianxiao=0x7f020066;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0078;
        public static final int adView=0x7f0a003a;
        public static final int addPicture=0x7f0a0019;
        public static final int admobLayout=0x7f0a0028;
        public static final int bottomBar=0x7f0a001f;
        public static final int bottonBar=0x7f0a005d;
        public static final int btnAbout=0x7f0a0077;
        public static final int btnAdd=0x7f0a0035;
        public static final int btnBack=0x7f0a001c;
        public static final int btnCancel=0x7f0a0012;
        public static final int btnCarList=0x7f0a0006;
        public static final int btnChangeHead=0x7f0a0049;
        public static final int btnChangeName=0x7f0a004b;
        public static final int btnCharacter=0x7f0a000b;
        public static final int btnCheats=0x7f0a0002;
        public static final int btnCleanCache=0x7f0a0011;
        public static final int btnCollect=0x7f0a000e;
        public static final int btnComment=0x7f0a0061;
        public static final int btnDigg=0x7f0a003e;
        public static final int btnDiscuss=0x7f0a000d;
        public static final int btnEdit=0x7f0a005b;
        public static final int btnFeatures=0x7f0a0008;
        public static final int btnFeedback=0x7f0a000f;
        public static final int btnGrade=0x7f0a0010;
        public static final int btnHeroes=0x7f0a0007;
        public static final int btnHome=0x7f0a0000;
        public static final int btnInfo=0x7f0a0003;
        public static final int btnLike=0x7f0a0020;
        public static final int btnMenu=0x7f0a0033;
        public static final int btnMultiplayer=0x7f0a0009;
        public static final int btnNews=0x7f0a0001;
        public static final int btnOk=0x7f0a0056;
        public static final int btnPleaseGuide=0x7f0a000c;
        public static final int btnRefresh=0x7f0a0025;
        public static final int btnReview=0x7f0a003f;
        public static final int btnSearch=0x7f0a0050;
        public static final int btnSearchBack=0x7f0a0069;
        public static final int btnSearchItem1=0x7f0a006a;
        public static final int btnSearchItem2=0x7f0a006b;
        public static final int btnSearchItem3=0x7f0a006c;
        public static final int btnSearchItem4=0x7f0a006d;
        public static final int btnSearchItem5=0x7f0a006e;
        public static final int btnSearchItem6=0x7f0a006f;
        public static final int btnSearchItem7=0x7f0a0070;
        public static final int btnSearchItem8=0x7f0a0071;
        public static final int btnSend=0x7f0a0013;
        public static final int btnSendNotice=0x7f0a0026;
        public static final int btnShare=0x7f0a0040;
        public static final int btnVideo=0x7f0a0004;
        public static final int btnWalkthough=0x7f0a0005;
        public static final int btnWeapons=0x7f0a000a;
        public static final int btn_cancel=0x7f0a0055;
        public static final int btn_pick_photo=0x7f0a0054;
        public static final int btn_take_photo=0x7f0a0053;
        public static final int changeName=0x7f0a0060;
        public static final int editName=0x7f0a005f;
        public static final int editText1=0x7f0a0017;
        public static final int etContent=0x7f0a0057;
        public static final int etSearch=0x7f0a004f;
        public static final int frameLayout1=0x7f0a002d;
        public static final int gif2=0x7f0a002c;
        public static final int head_arrowImageView=0x7f0a0064;
        public static final int head_contentLayout=0x7f0a0063;
        public static final int head_lastUpdatedTextView=0x7f0a0067;
        public static final int head_progressBar=0x7f0a0065;
        public static final int head_tipsTextView=0x7f0a0066;
        public static final int imgBigFullScreen=0x7f0a0022;
        public static final int imgContent=0x7f0a0045;
        public static final int imgPic=0x7f0a0043;
        public static final int imgPictrue=0x7f0a002a;
        public static final int indexDiscussLayout=0x7f0a0031;
        public static final int indexSearchLayout=0x7f0a0032;
        public static final int infomation=0x7f0a004d;
        public static final int listView=0x7f0a005c;
        public static final int listView1=0x7f0a0036;
        public static final int loadingImageView=0x7f0a0058;
        public static final int lvLayout=0x7f0a0027;
        public static final int main=0x7f0a0018;
        public static final int main_slider_layout=0x7f0a002f;
        public static final int main_slider_layout2=0x7f0a0037;
        public static final int main_slider_main=0x7f0a0030;
        public static final int news=0x7f0a0072;
        public static final int niceName=0x7f0a005e;
        public static final int pop_layout=0x7f0a0052;
        public static final int popularNews=0x7f0a0073;
        public static final int proBar=0x7f0a0051;
        public static final int progressBar1=0x7f0a0059;
        public static final int rLayout=0x7f0a0038;
        public static final int relativeLayout1=0x7f0a0068;
        public static final int releaseTime=0x7f0a003b;
        public static final int searchTitle=0x7f0a001d;
        public static final int shareSina=0x7f0a0075;
        public static final int shareTencent=0x7f0a0076;
        public static final int tempLine=0x7f0a0041;
        public static final int test=0x7f0a002e;
        public static final int textView1=0x7f0a005a;
        public static final int thirdLayout=0x7f0a004e;
        public static final int titleBar=0x7f0a001b;
        public static final int titleLayout=0x7f0a0023;
        public static final int trendingNews=0x7f0a0074;
        public static final int tvContent=0x7f0a0042;
        public static final int tvContentTitle=0x7f0a0039;
        public static final int tvDigg=0x7f0a0046;
        public static final int tvIndexTitle=0x7f0a0034;
        public static final int tvName=0x7f0a0062;
        public static final int tvNickName=0x7f0a004c;
        public static final int tvReview=0x7f0a0047;
        public static final int tvTitle=0x7f0a003c;
        public static final int tvToComment=0x7f0a0021;
        public static final int tvView=0x7f0a0048;
        public static final int userHead=0x7f0a0015;
        public static final int userInfos=0x7f0a0014;
        public static final int userName=0x7f0a0016;
        public static final int userPicture=0x7f0a004a;
        public static final int videoView1=0x7f0a0044;
        public static final int viewLayoutBar=0x7f0a001a;
        public static final int viewLayoutGif=0x7f0a002b;
        public static final int viewLayoutImg=0x7f0a0029;
        public static final int webIndexTitle=0x7f0a0024;
        public static final int webView=0x7f0a003d;
        public static final int webView1=0x7f0a001e;
    }
    public static final class layout {
        public static final int activity_category_navigation=0x7f030000;
        public static final int activity_comment_layout=0x7f030001;
        public static final int activity_comment_new_layout=0x7f030002;
        public static final int activity_discuss_comment_layout=0x7f030003;
        public static final int activity_discuss_layout=0x7f030004;
        public static final int activity_display_img=0x7f030005;
        public static final int activity_game_infos=0x7f030006;
        public static final int activity_game_infos_above=0x7f030007;
        public static final int activity_game_infos_content=0x7f030008;
        public static final int activity_game_infos_content_above=0x7f030009;
        public static final int activity_game_infos_content_item=0x7f03000a;
        public static final int activity_game_infos_item=0x7f03000b;
        public static final int activity_personal_layout=0x7f03000c;
        public static final int activity_please_guide=0x7f03000d;
        public static final int activity_search_layout=0x7f03000e;
        public static final int alert_dialog=0x7f03000f;
        public static final int custom_dialog_layout=0x7f030010;
        public static final int customprogressdialog=0x7f030011;
        public static final int footer=0x7f030012;
        public static final int guide_collect_list=0x7f030013;
        public static final int guide_comment_layout=0x7f030014;
        public static final int guide_comment_list=0x7f030015;
        public static final int guide_comment_list_item=0x7f030016;
        public static final int head=0x7f030017;
        public static final int index_layout=0x7f030018;
        public static final int index_search_layout=0x7f030019;
        public static final int listview_item_img=0x7f03001a;
        public static final int listview_item_tv=0x7f03001b;
        public static final int listview_item_webview=0x7f03001c;
        public static final int popup_xiala_layout=0x7f03001d;
        public static final int temp_activity_main_below=0x7f03001e;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int cheats_guides=0x7f070003;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AnimBottom=0x7f080005;
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int CustomDialog=0x7f080002;
        public static final int CustomProgressDialog=0x7f080003;
        public static final int NewAlerDialog=0x7f080004;
    }
    public static final class styleable {
        /** Attributes that can be used with a RoundAngleImageView.
         @see #RoundAngleImageView_roundHeight
         @see #RoundAngleImageView_roundWidth
         */
        public static final int[] RoundAngleImageView={
            0x7f010000, 0x7f010001
        };
        public static final int RoundAngleImageView_roundHeight = 1;
        public static final int RoundAngleImageView_roundWidth = 0;
    };
}
