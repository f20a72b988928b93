package ru.syrelio.client;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_fg = 0x7f02002E;
        public static int ic_notify   = 0x7f020033;

        public static int ic_back     = 0x7f02001E;
        public static int ic_home     = 0x7f02002C;
        public static int ic_clock    = 0x7f020026;
        public static int ic_help     = 0x7f02002B;
        public static int ic_chat     = 0x7f020025;
        public static int ic_list     = 0x7f02002F;
        public static int ic_cash     = 0x7f020024;
        public static int ic_sbp      = 0x7f020038;
        public static int ic_car      = 0x7f020022;
        public static int ic_star     = 0x7f02003B;
        public static int bg_round    = 0x7f020015;
        public static int ic_pin      = 0x7f020036;
        public static int ic_menu     = 0x7f020031;
        public static int bg_point_a  = 0x7f020012;
        public static int bg_point_b  = 0x7f020013;
        public static int bg_inner    = 0x7f02000D;
        public static int bg_receipt  = 0x7f020014;
        public static int lion        = 0x7f02003D;
        public static int bar_off        = 0x7f020000;
        public static int bar_on         = 0x7f020001;
        public static int bg_avatar      = 0x7f020002;
        public static int bg_avatar_ring = 0x7f020003;
        public static int bg_brand_field = 0x7f020004;
        public static int bg_btn_outline = 0x7f020005;
        public static int bg_btn_primary = 0x7f020006;
        public static int bg_card        = 0x7f020007;
        public static int bg_chip        = 0x7f020008;
        public static int bg_chip_card   = 0x7f020009;
        public static int bg_circle      = 0x7f02000A;
        public static int bg_coming_ok   = 0x7f02000B;
        public static int bg_field       = 0x7f02000C;
        public static int bg_msg_driver  = 0x7f02000E;
        public static int bg_night       = 0x7f02000F;
        public static int bg_pill_btn    = 0x7f020010;
        public static int bg_plate       = 0x7f020011;
        public static int bg_sbp         = 0x7f020016;
        public static int bg_sheet       = 0x7f020017;
        public static int bg_soft        = 0x7f020018;
        public static int bg_switch_on   = 0x7f020019;
        public static int bg_tariff      = 0x7f02001A;
        public static int bg_warn        = 0x7f02001B;
        public static int dot_a          = 0x7f02001C;
        public static int dot_b          = 0x7f02001D;
        public static int ic_bag         = 0x7f02001F;
        public static int ic_bus         = 0x7f020020;
        public static int ic_call        = 0x7f020021;
        public static int ic_card        = 0x7f020023;
        public static int ic_copy        = 0x7f020027;
        public static int ic_doc         = 0x7f020028;
        public static int ic_gear        = 0x7f020029;
        public static int ic_gps         = 0x7f02002A;
        public static int ic_info        = 0x7f02002D;
        public static int ic_logout      = 0x7f020030;
        public static int ic_moon        = 0x7f020032;
        public static int ic_opts        = 0x7f020034;
        public static int ic_phone       = 0x7f020035;
        public static int ic_plus        = 0x7f020037;
        public static int ic_search      = 0x7f020039;
        public static int ic_share       = 0x7f02003A;
        public static int ic_trash       = 0x7f02003C;
        public static int logo_leon      = 0x7f02003E;
        public static int splash_blank   = 0x7f02003F;
        public static int splash_lion    = 0x7f020040;
        public static int splash_word    = 0x7f020041;
    }

    public static final class id {
        private id() {}

        // экран авторизации
        public static int loginPanel = 0x7f030025;
        public static int nameInput  = 0x7f030028;
        public static int phoneInput = 0x7f030048;
        public static int loginBtn   = 0x7f030023;
        public static int loginErr   = 0x7f030024;

        public static int mainPanel   = 0x7f030026;
        public static int fromText    = 0x7f03001E;
        public static int carText     = 0x7f030007;
        public static int plateText   = 0x7f03004A;
        public static int routeBlock  = 0x7f03004F;
        public static int fromRow     = 0x7f03001D;
        public static int addStopBtn  = 0x7f030003;
        public static int stopsBox    = 0x7f03005D;
        public static int debtLine    = 0x7f03000C;
        public static int verifyCall  = 0x7f030079;
        public static int verifyChange= 0x7f03007A;
        public static int statusTitle = 0x7f030058;
        public static int statusHint  = 0x7f030057;
        public static int orderBtn    = 0x7f03002E;
        public static int comingBtn   = 0x7f030008;
        public static int cancelBtn   = 0x7f030006;
        public static int orderChatBtn= 0x7f03002F;
        public static int callBtn     = 0x7f030005;
        public static int payText     = 0x7f030047;
        public static int payBody     = 0x7f030042;
        public static int payPanel    = 0x7f030046;
        public static int finishPanel = 0x7f030017;
        public static int finishTitle = 0x7f03001B;
        public static int finishText  = 0x7f03001A;
        public static int finishSum   = 0x7f030019;
        public static int finishPay   = 0x7f030018;
        public static int finishOk    = 0x7f030016;
        public static int topBtn      = 0x7f030073;
        public static int gpsBtn      = 0x7f03001F;
        public static int searchInput = 0x7f030056;
        public static int bottomBox   = 0x7f030004;

        public static int step1 = 0x7f030059;
        public static int step2 = 0x7f03005A;
        public static int step3 = 0x7f03005B;
        public static int step4 = 0x7f03005C;
        public static int tariffCard  = 0x7f03006A;
        public static int tariffName  = 0x7f03006C;
        public static int tariffPrice = 0x7f03006D;
        public static int tariffDayPrice = 0x7f03006B;
        // вкладки нижней панели
        public static int navBar      = 0x7f030029;
        public static int tabHome     = 0x7f030061;
        public static int tabOrders   = 0x7f030067;
        public static int tabMenu     = 0x7f030064;
        public static int whenChip    = 0x7f030082;
        public static int whenText    = 0x7f030083;
        public static int activePrice = 0x7f030001;
        public static int pickDoneBtn = 0x7f030049;
        public static int tabHomeIc   = 0x7f030062;
        public static int tabHomeTx   = 0x7f030063;
        public static int tabOrdersIc = 0x7f030068;
        public static int tabOrdersTx = 0x7f030069;
        public static int tabMenuIc   = 0x7f030065;
        public static int tabMenuTx   = 0x7f030066;
        public static int pagePanel   = 0x7f03003E;
        public static int pageTop     = 0x7f030041;
        public static int pageBack    = 0x7f03003A;
        public static int pageTitle   = 0x7f030040;
        public static int pageBody    = 0x7f03003B;
        public static int favScroll   = 0x7f030015;
        public static int favRow      = 0x7f030014;
        public static int activeSheet = 0x7f030002;
        public static int activeComment = 0x7f030000;
        public static int pageLion    = 0x7f03003D;
        public static int pageFooter  = 0x7f03003C;
        public static int pageScroll  = 0x7f03003F;
        public static int comingOk    = 0x7f03000A;
        public static int comingHint  = 0x7f030009;

        public static int homeSheet   = 0x7f030022;
        public static int svcRow      = 0x7f030060;
        public static int svcCards    = 0x7f03005E;
        public static int svcDetail   = 0x7f03005F;
        public static int optsBtn     = 0x7f03002C;
        public static int optsCount   = 0x7f03002D;
        public static int payLine     = 0x7f030045;
        public static int payIcon     = 0x7f030044;
        public static int payChip     = 0x7f030043;
        public static int orderLabel  = 0x7f030037;
        public static int orderSep    = 0x7f030039;
        public static int orderPrice  = 0x7f030038;
        public static int fromLabel   = 0x7f03001C;
        public static int toRow       = 0x7f030071;
        public static int toText      = 0x7f030072;
        public static int toLabel     = 0x7f03006F;
        public static int toPlus      = 0x7f030070;
        public static int toEntranceBtn = 0x7f03006E;
        public static int homeErr     = 0x7f030021;
        public static int homeBuy     = 0x7f030020;
        public static int offerNote   = 0x7f03002B;
        public static int reserveBanner = 0x7f03004B;
        public static int reserveTitle = 0x7f03004D;
        public static int reserveText  = 0x7f03004C;

        public static int entranceBtn = 0x7f030013;
        public static int verifyPanel  = 0x7f03007D;
        public static int verifyNumber = 0x7f03007B;
        public static int verifyNumberBox = 0x7f03007C;
        public static int verifyStatus = 0x7f03007E;
        public static int verifySteps  = 0x7f03007F;
        public static int verifyText   = 0x7f030080;
        public static int verifyTitle  = 0x7f030081;

        public static int orderChatList   = 0x7f030032;
        public static int orderChatInput  = 0x7f030031;
        public static int orderChatClose  = 0x7f030030;
        public static int orderChatSend = 0x7f030036;
        public static int orderChatQuick  = 0x7f030034;
        public static int orderChatPanel  = 0x7f030033;
        public static int orderChatScroll = 0x7f030035;

        public static int contractBtn = 0x7f03000B;

        public static int driverAvatar   = 0x7f03000D;
        public static int driverCard     = 0x7f03000E;
        public static int driverCrown    = 0x7f03000F;
        public static int driverNameText = 0x7f030010;
        public static int driverPhoto    = 0x7f030011;
        public static int driverRing     = 0x7f030012;
        public static int mapView        = 0x7f030027;
        public static int nightNote      = 0x7f03002A;
        public static int root           = 0x7f03004E;
        public static int routeBox       = 0x7f030050;
        public static int sbpBank        = 0x7f030051;
        public static int sbpBox         = 0x7f030052;
        public static int sbpCopy        = 0x7f030053;
        public static int sbpPhone       = 0x7f030054;
        public static int sbpTitle       = 0x7f030055;
        public static int tripInfo       = 0x7f030074;
        public static int updateDownload = 0x7f030075;
        public static int updatePanel    = 0x7f030076;
        public static int updateRetry    = 0x7f030077;
        public static int updateText     = 0x7f030078;
    }

    public static final class style {
        private style() {}
        public static int Field      = 0x7f070004;
        public static int Label      = 0x7f070005;
        public static int Btn        = 0x7f070001;
        public static int BtnPrimary = 0x7f070002;
        public static int Card       = 0x7f070003;
        public static int LoginField = 0x7f070006;
        public static int LoginLabel = 0x7f070007;
        public static int Tab        = 0x7f070009;
        public static int TabIcon    = 0x7f07000A;
        public static int TabText    = 0x7f07000B;
        public static int AppTheme   = 0x7f070000;
        public static int StatBox    = 0x7f070008;
    }

    public static final class color {
        private color() {}
        public static int brand_bg    = 0x7f010002;
        public static int brand_field = 0x7f010003;
        public static int brand_line  = 0x7f010004;
        public static int brand_text  = 0x7f010006;
        public static int brand_muted = 0x7f010005;
        public static int bg           = 0x7f010001;
        public static int surface      = 0x7f010012;
        public static int surface2     = 0x7f010013;
        public static int text         = 0x7f010014;
        public static int muted        = 0x7f01000C;
        public static int dim          = 0x7f010008;
        public static int line         = 0x7f01000A;
        public static int accent       = 0x7f010000;
        public static int warn_bg      = 0x7f010015;
        public static int warn_text    = 0x7f010016;
        public static int night_bg     = 0x7f01000D;
        public static int night_text   = 0x7f01000E;
        public static int msg_driver   = 0x7f01000B;
        public static int ok           = 0x7f01000F;
        public static int ok_soft      = 0x7f010010;
        public static int danger       = 0x7f010007;
        public static int sheet_shadow = 0x7f010011;
        public static int ink          = 0x7f010009;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f040000;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f050000;
    }

    public static final class raw {
        private raw() {}
        public static int leon_found        = 0x7f060003;
        public static int leon_arrived      = 0x7f060000;
        public static int leon_done         = 0x7f060002;
        public static int leon_cancel       = 0x7f060001;
        public static int leon_message      = 0x7f060004;
    }
}
