package com.garvinor.magnum4d;

public final class R {
  private R() {}

  public static final class anim {
    public static int countdown_pulse = 0x7f010018;

    public static int slide_up_in = 0x7f01002d;

    public static int slide_up_out = 0x7f01002e;

    private anim() {}
  }

  public static final class color {
    public static int accent_color = 0x7f050019;

    public static int background_color = 0x7f05001e;

    public static int black = 0x7f050023;

    public static int blue = 0x7f050024;

    public static int card_background = 0x7f05002f;

    public static int divider_color = 0x7f05005e;

    public static int error_color = 0x7f05005f;

    public static int green = 0x7f050064;

    public static int ic_launcher_background = 0x7f050068;

    public static int info_color = 0x7f050069;

    public static int light_bg = 0x7f05006a;

    public static int primary_color = 0x7f0502fd;

    public static int primary_dark = 0x7f0502fe;

    public static int primary_light = 0x7f050301;

    public static int success_color = 0x7f05030e;

    public static int success_green = 0x7f05030f;

    public static int surface_color = 0x7f050310;

    public static int text_hint = 0x7f050317;

    public static int text_primary = 0x7f050318;

    public static int text_secondary = 0x7f050319;

    public static int transparent = 0x7f05031e;

    public static int warning_color = 0x7f05031f;

    public static int warning_light = 0x7f050320;

    public static int white = 0x7f050321;

    public static int yellow = 0x7f050322;

    private color() {}
  }

  public static final class drawable {
    public static int assets_dictionary_4154 = 0x7f080077;

    public static int assets_dictionary_5189 = 0x7f080078;

    public static int assets_dictionary_5512 = 0x7f080079;

    public static int assets_dictionary_5718 = 0x7f08007a;

    public static int assets_dictionary_5796 = 0x7f08007b;

    public static int assets_dictionary_6168 = 0x7f08007c;

    public static int back_arrow = 0x7f08007f;

    public static int backgroundpattern = 0x7f080080;

    public static int balance_button_bg = 0x7f080081;

    public static int ban_bg = 0x7f080082;

    public static int banner1 = 0x7f080083;

    public static int banner2 = 0x7f080084;

    public static int banner3 = 0x7f080085;

    public static int bg_surface_rounded_top = 0x7f080086;

    public static int bootsplash_logo = 0x7f080087;

    public static int bottom_nav_account = 0x7f080088;

    public static int bottom_nav_home = 0x7f080089;

    public static int bottom_nav_results = 0x7f08008a;

    public static int bottom_nav_tickets = 0x7f08008b;

    public static int bottom_navigation_selector = 0x7f08008c;

    public static int button_circle_dim = 0x7f080095;

    public static int button_outline = 0x7f080096;

    public static int button_primary = 0x7f080097;

    public static int button_welcome_primary = 0x7f080098;

    public static int button_welcome_secondary = 0x7f080099;

    public static int button_white_outline = 0x7f08009a;

    public static int circle_background = 0x7f08009b;

    public static int circle_background_small = 0x7f08009c;

    public static int circle_profile_picture = 0x7f08009d;

    public static int circle_profile_small = 0x7f08009e;

    public static int classic_banner_bg = 0x7f08009f;

    public static int countdown_banner_bg = 0x7f0800a0;

    public static int countdown_box_background = 0x7f0800a1;

    public static int countdown_box_bg = 0x7f0800a2;

    public static int countdown_section_bg = 0x7f0800a3;

    public static int custom_progress_indicator = 0x7f0800a4;

    public static int date_selector_bg = 0x7f0800a5;

    public static int date_selector_selected_bg = 0x7f0800a6;

    public static int dot_active = 0x7f0800b2;

    public static int dot_inactive = 0x7f0800b3;

    public static int gift_box = 0x7f0800b4;

    public static int google_gemini = 0x7f0800b5;

    public static int gradient_background = 0x7f0800b6;

    public static int ic_account = 0x7f0800b7;

    public static int ic_account_inactive = 0x7f0800b8;

    public static int ic_accounts_active = 0x7f0800b9;

    public static int ic_agent_pay = 0x7f0800ba;

    public static int ic_arrow_back = 0x7f0800bb;

    public static int ic_arrow_drop_down = 0x7f0800be;

    public static int ic_arrow_forward = 0x7f0800bf;

    public static int ic_bank_transfer = 0x7f0800c0;

    public static int ic_binance = 0x7f0800c1;

    public static int ic_binance_logo = 0x7f0800c2;

    public static int ic_book_24_with_bg = 0x7f0800c3;

    public static int ic_calendar = 0x7f0800c4;

    public static int ic_calendar_24_with_bg = 0x7f0800c5;

    public static int ic_camera = 0x7f0800cc;

    public static int ic_check_circle = 0x7f0800cd;

    public static int ic_check_round = 0x7f0800ce;

    public static int ic_circle_background = 0x7f0800cf;

    public static int ic_clock = 0x7f0800d1;

    public static int ic_close = 0x7f0800d3;

    public static int ic_edit = 0x7f0800d4;

    public static int ic_email = 0x7f0800d5;

    public static int ic_eye = 0x7f0800d6;

    public static int ic_eye_off = 0x7f0800d7;

    public static int ic_favorite_border = 0x7f0800d8;

    public static int ic_filter = 0x7f0800d9;

    public static int ic_gift = 0x7f0800da;

    public static int ic_help = 0x7f0800db;

    public static int ic_home = 0x7f0800dc;

    public static int ic_launcher_background = 0x7f0800de;

    public static int ic_launcher_foreground = 0x7f0800df;

    public static int ic_lock = 0x7f0800e0;

    public static int ic_logo_active = 0x7f0800e1;

    public static int ic_logo_inactive = 0x7f0800e2;

    public static int ic_magnum_logo = 0x7f0800e6;

    public static int ic_maybank = 0x7f0800e7;

    public static int ic_nav_account = 0x7f0800ec;

    public static int ic_notification = 0x7f0800ed;

    public static int ic_otp = 0x7f0800ee;

    public static int ic_payment_method = 0x7f0800ef;

    public static int ic_paypal = 0x7f0800f0;

    public static int ic_person = 0x7f0800f1;

    public static int ic_phone = 0x7f0800f2;

    public static int ic_question_mark = 0x7f0800f3;

    public static int ic_refresh = 0x7f0800f4;

    public static int ic_scan = 0x7f0800f5;

    public static int ic_search = 0x7f0800f6;

    public static int ic_settings = 0x7f0800f8;

    public static int ic_start_ekyc = 0x7f0800f9;

    public static int ic_tab_trophy_active = 0x7f0800fa;

    public static int ic_tab_trophy_inactive = 0x7f0800fb;

    public static int ic_tabscansolid = 0x7f0800fc;

    public static int ic_tickets = 0x7f0800fd;

    public static int ic_tickets_avtive = 0x7f0800fe;

    public static int ic_tickets_inavtive = 0x7f0800ff;

    public static int ic_trophy = 0x7f080100;

    public static int ic_upload = 0x7f080101;

    public static int ic_verification = 0x7f080102;

    public static int input_background = 0x7f080104;

    public static int input_field_background = 0x7f080105;

    public static int input_field_selected_background = 0x7f080106;

    public static int inspiration_card_background = 0x7f080107;

    public static int inspirations_header_gradient = 0x7f080108;

    public static int jackpot_banner_bg = 0x7f080109;

    public static int jackpot_results_bg = 0x7f08010a;

    public static int live_draw_background = 0x7f08010b;

    public static int loading_card_background = 0x7f08010c;

    public static int logo = 0x7f08010d;

    public static int lottery_number_bg = 0x7f08010e;

    public static int m_pattern = 0x7f08011a;

    public static int maybank_seeklogo = 0x7f080125;

    public static int method_icon_circle = 0x7f080126;

    public static int money_bag_ticket_won = 0x7f080127;

    public static int opacity_background = 0x7f08015b;

    public static int otp_box_background = 0x7f08015c;

    public static int package_badge_background = 0x7f08015d;

    public static int payment_history_card_background = 0x7f08015e;

    public static int payment_method_selector = 0x7f08015f;

    public static int play_option_background = 0x7f080160;

    public static int play_option_selected_background = 0x7f080161;

    public static int primary_button_background = 0x7f080163;

    public static int prize_box_background = 0x7f080164;

    public static int prize_results_bg = 0x7f080165;

    public static int progress_circle = 0x7f080166;

    public static int requirements_background = 0x7f080167;

    public static int reward_button_bg = 0x7f080168;

    public static int reward_dialog_bg = 0x7f080169;

    public static int scan_overlay = 0x7f08016a;

    public static int search_bar_background = 0x7f08016b;

    public static int specific_custom_pay = 0x7f08016c;

    public static int status_approved_background = 0x7f08016d;

    public static int status_badge_background = 0x7f08016e;

    public static int status_pending_background = 0x7f08016f;

    public static int status_rejected_background = 0x7f080170;

    public static int tag_failed_bg = 0x7f080171;

    public static int tag_pending_bg = 0x7f080172;

    public static int tag_success_bg = 0x7f080173;

    public static int ticket = 0x7f080175;

    public static int two_color = 0x7f080178;

    public static int upload_area_background = 0x7f080179;

    public static int verification_card_background = 0x7f08017a;

    public static int welcome_banner1 = 0x7f08017b;

    public static int welcome_banner2 = 0x7f08017c;

    public static int welcome_banner3 = 0x7f08017d;

    public static int welcome_banner4 = 0x7f08017e;

    public static int welcome_banner5 = 0x7f08017f;

    public static int welcome_screen_1 = 0x7f080180;

    public static int welcome_screen_2 = 0x7f080181;

    public static int welcome_screen_3 = 0x7f080182;

    public static int welcome_screen_4 = 0x7f080183;

    public static int welcome_screen_5 = 0x7f080184;

    public static int withdraw_header_bg = 0x7f080185;

    public static int won_badge_bg = 0x7f080186;

    private drawable() {}
  }

  public static final class font {
    public static int rubik_black = 0x7f090000;

    public static int rubik_bold = 0x7f090001;

    private font() {}
  }

  public static final class id {
    public static int accountActions = 0x7f0a0031;

    public static int adminSetAmountCard = 0x7f0a0049;

    public static int appVersion = 0x7f0a0054;

    public static int availableIndicator = 0x7f0a005c;

    public static int balance_loading_animator = 0x7f0a005e;

    public static int bottomSection = 0x7f0a0067;

    public static int bottom_navigation = 0x7f0a0068;

    public static int btnBack = 0x7f0a006d;

    public static int btnBackToPhone = 0x7f0a006e;

    public static int btnCopyAddress = 0x7f0a006f;

    public static int btnDown = 0x7f0a0070;

    public static int btnEditPhoto = 0x7f0a0071;

    public static int btnEditProfile = 0x7f0a0072;

    public static int btnFavorite = 0x7f0a0073;

    public static int btnHelp = 0x7f0a0074;

    public static int btnLogin = 0x7f0a0075;

    public static int btnLogout = 0x7f0a0076;

    public static int btnNext = 0x7f0a0077;

    public static int btnNumber1 = 0x7f0a0078;

    public static int btnNumber2 = 0x7f0a0079;

    public static int btnNumber3 = 0x7f0a007a;

    public static int btnNumber4 = 0x7f0a007b;

    public static int btnRefresh = 0x7f0a007c;

    public static int btnRetryPackages = 0x7f0a007d;

    public static int btnRewardOk = 0x7f0a007e;

    public static int btnSave = 0x7f0a007f;

    public static int btnSaveProfile = 0x7f0a0080;

    public static int btnSendOtp = 0x7f0a0081;

    public static int btnSetPassword = 0x7f0a0082;

    public static int btnSignup = 0x7f0a0083;

    public static int btnSubmitPayment = 0x7f0a0084;

    public static int btnSubmitVerification = 0x7f0a0085;

    public static int btnUpdateLater = 0x7f0a0086;

    public static int btnUpdateNow = 0x7f0a0087;

    public static int btnUploadPassport = 0x7f0a0088;

    public static int btnVerify = 0x7f0a0089;

    public static int btnWithdrawBack = 0x7f0a008a;

    public static int btnWithdrawSubmit = 0x7f0a008b;

    public static int cameraContainer = 0x7f0a008f;

    public static int cameraPreview = 0x7f0a0090;

    public static int contentAvailable = 0x7f0a00aa;

    public static int contentRedeemed = 0x7f0a00ac;

    public static int customProgressBar = 0x7f0a00b6;

    public static int dot1 = 0x7f0a00cc;

    public static int dot2 = 0x7f0a00cd;

    public static int dot3 = 0x7f0a00ce;

    public static int dot4 = 0x7f0a00cf;

    public static int dot5 = 0x7f0a00d0;

    public static int errorLayout = 0x7f0a00e7;

    public static int etBigAmount = 0x7f0a00e9;

    public static int etConfirmPassword = 0x7f0a00ea;

    public static int etEmail = 0x7f0a00eb;

    public static int etFullName = 0x7f0a00ec;

    public static int etPassword = 0x7f0a00ed;

    public static int etPhone = 0x7f0a00ee;

    public static int etPhoneNumber = 0x7f0a00ef;

    public static int etSearch = 0x7f0a00f0;

    public static int etSenderAddress = 0x7f0a00f1;

    public static int etSmallAmount = 0x7f0a00f2;

    public static int etTransactionId = 0x7f0a00f3;

    public static int etWithdrawAddress = 0x7f0a00f4;

    public static int etWithdrawAmount = 0x7f0a00f5;

    public static int fragment_container = 0x7f0a0107;

    public static int headerBar = 0x7f0a0113;

    public static int headerSection = 0x7f0a0114;

    public static int historyContainer = 0x7f0a0118;

    public static int image_slider = 0x7f0a0125;

    public static int imgTicket = 0x7f0a0127;

    public static int ivAgentCheck = 0x7f0a0130;

    public static int ivAgentPayCheck = 0x7f0a0131;

    public static int ivBackground = 0x7f0a0132;

    public static int ivBankCheck = 0x7f0a0133;

    public static int ivBankTransferCheck = 0x7f0a0134;

    public static int ivBinanceCheck = 0x7f0a0135;

    public static int ivCancel = 0x7f0a0136;

    public static int ivClose = 0x7f0a0137;

    public static int ivConfirmPasswordToggle = 0x7f0a0138;

    public static int ivLogo = 0x7f0a0139;

    public static int ivMaybankCheck = 0x7f0a013a;

    public static int ivNotification = 0x7f0a013b;

    public static int ivPassportPreview = 0x7f0a013c;

    public static int ivPasswordToggle = 0x7f0a013d;

    public static int ivPayPalCheck = 0x7f0a013e;

    public static int ivPaymentIcon = 0x7f0a013f;

    public static int ivPaypalCheck = 0x7f0a0140;

    public static int ivProfilePicture = 0x7f0a0141;

    public static int ivRewardClose = 0x7f0a0142;

    public static int ivRewardGift = 0x7f0a0143;

    public static int ivSpecificCheck = 0x7f0a0144;

    public static int ivSpecificPayCheck = 0x7f0a0145;

    public static int ivUploadIcon = 0x7f0a0146;

    public static int ivUsdtCheck = 0x7f0a0147;

    public static int llAccountVerification = 0x7f0a0155;

    public static int llAgentPay = 0x7f0a0156;

    public static int llBanDialog = 0x7f0a0157;

    public static int llBankTransfer = 0x7f0a0158;

    public static int llBigOption = 0x7f0a0159;

    public static int llBinance = 0x7f0a015a;

    public static int llChangePassword = 0x7f0a015b;

    public static int llCountdownSection = 0x7f0a015c;

    public static int llCountryCode = 0x7f0a015d;

    public static int llFeedback = 0x7f0a015e;

    public static int llMagnumCares = 0x7f0a015f;

    public static int llMaybank = 0x7f0a0160;

    public static int llMethodAgent = 0x7f0a0161;

    public static int llMethodBank = 0x7f0a0162;

    public static int llMethodPaypal = 0x7f0a0163;

    public static int llMethodSpecific = 0x7f0a0164;

    public static int llMethodUsdt = 0x7f0a0165;

    public static int llMethodsContainer = 0x7f0a0166;

    public static int llMyBenefits = 0x7f0a0167;

    public static int llMyRewards = 0x7f0a0168;

    public static int llNeedHelp = 0x7f0a0169;

    public static int llNoActivity = 0x7f0a016a;

    public static int llOtpSection = 0x7f0a016b;

    public static int llPackagesError = 0x7f0a016c;

    public static int llPackagesLoading = 0x7f0a016d;

    public static int llPackagesSection = 0x7f0a016e;

    public static int llPayPal = 0x7f0a016f;

    public static int llPlayResponsibly = 0x7f0a0170;

    public static int llResultsAction = 0x7f0a0171;

    public static int llScanAction = 0x7f0a0172;

    public static int llSmallOption = 0x7f0a0173;

    public static int llSpecificPay = 0x7f0a0174;

    public static int llTicketsAction = 0x7f0a0175;

    public static int llVerifyAccount = 0x7f0a0176;

    public static int llWithdraw = 0x7f0a0177;

    public static int llinspirations = 0x7f0a0178;

    public static int loadingCard = 0x7f0a0179;

    public static int loadingIndicator = 0x7f0a017a;

    public static int loadingMessage = 0x7f0a017b;

    public static int loadingOverlay = 0x7f0a017c;

    public static int loadingSubtitle = 0x7f0a017d;

    public static int lyMain = 0x7f0a0180;

    public static int lyMain2 = 0x7f0a0181;

    public static int main = 0x7f0a0183;

    public static int nav_account = 0x7f0a01bf;

    public static int nav_home = 0x7f0a01c0;

    public static int nav_results = 0x7f0a01c1;

    public static int nav_scan = 0x7f0a01c2;

    public static int nav_tickets = 0x7f0a01c3;

    public static int numbersContainer = 0x7f0a01d6;

    public static int otpBox1 = 0x7f0a01e8;

    public static int otpBox2 = 0x7f0a01e9;

    public static int otpBox3 = 0x7f0a01ea;

    public static int otpBox4 = 0x7f0a01eb;

    public static int otpBox5 = 0x7f0a01ec;

    public static int otpBox6 = 0x7f0a01ed;

    public static int paymentDetailsSection = 0x7f0a01fb;

    public static int paymentMethodSelection = 0x7f0a01fc;

    public static int playOptionsContainer = 0x7f0a0200;

    public static int potentialWinningsContainer = 0x7f0a0203;

    public static int profileForm = 0x7f0a0208;

    public static int profilePictureSection = 0x7f0a0209;

    public static int redeemedIndicator = 0x7f0a0210;

    public static int resultsScrollView = 0x7f0a0212;

    public static int resultsSection = 0x7f0a0213;

    public static int rvAmountPackages = 0x7f0a021c;

    public static int rvAvailableRewards = 0x7f0a021d;

    public static int rvConsolationNumbers = 0x7f0a021e;

    public static int rvCountries = 0x7f0a021f;

    public static int rvNotifications = 0x7f0a0220;

    public static int rvRecentActivity = 0x7f0a0221;

    public static int rvRedeemedRewards = 0x7f0a0222;

    public static int rvSpecialNumbers = 0x7f0a0223;

    public static int scanLine = 0x7f0a0228;

    public static int tabAvailable = 0x7f0a0266;

    public static int tabBar = 0x7f0a0267;

    public static int tabRedeemed = 0x7f0a0269;

    public static int tilFullName = 0x7f0a0288;

    public static int tilPhoneNumber = 0x7f0a0289;

    public static int toolbar = 0x7f0a028f;

    public static int totalAmountCard = 0x7f0a0292;

    public static int tv1stPrize = 0x7f0a029f;

    public static int tv1stPrizeBreakdown = 0x7f0a02a0;

    public static int tv2ndPrize = 0x7f0a02a1;

    public static int tv2ndPrizeBreakdown = 0x7f0a02a2;

    public static int tv3rdPrize = 0x7f0a02a3;

    public static int tv3rdPrizeBreakdown = 0x7f0a02a4;

    public static int tvAccountName = 0x7f0a02a5;

    public static int tvAdminSetAmount = 0x7f0a02a6;

    public static int tvAmount = 0x7f0a02a7;

    public static int tvAmountBreakdown = 0x7f0a02a8;

    public static int tvAvailableBalance = 0x7f0a02a9;

    public static int tvBanMessage = 0x7f0a02aa;

    public static int tvBanTitle = 0x7f0a02ab;

    public static int tvBigAmount = 0x7f0a02ac;

    public static int tvConsolationPrize = 0x7f0a02ad;

    public static int tvCountdownDays = 0x7f0a02ae;

    public static int tvCountdownHours = 0x7f0a02af;

    public static int tvCountdownLabel = 0x7f0a02b0;

    public static int tvCountdownMinutes = 0x7f0a02b1;

    public static int tvCountdownSeconds = 0x7f0a02b2;

    public static int tvCountryCode = 0x7f0a02b3;

    public static int tvCountryName = 0x7f0a02b4;

    public static int tvDate = 0x7f0a02b5;

    public static int tvDay = 0x7f0a02b6;

    public static int tvDescription = 0x7f0a02b7;

    public static int tvDownloadSubTitle = 0x7f0a02b8;

    public static int tvDrawDate = 0x7f0a02b9;

    public static int tvDrawId = 0x7f0a02ba;

    public static int tvDrawInfo = 0x7f0a02bb;

    public static int tvFirstPrize = 0x7f0a02bc;

    public static int tvGuest = 0x7f0a02bd;

    public static int tvHeading = 0x7f0a02be;

    public static int tvHistoryAmount = 0x7f0a02bf;

    public static int tvHistoryDate = 0x7f0a02c0;

    public static int tvHistoryEmpty = 0x7f0a02c1;

    public static int tvHistoryMethod = 0x7f0a02c2;

    public static int tvHistoryNote = 0x7f0a02c3;

    public static int tvHistoryStatus = 0x7f0a02c4;

    public static int tvHour = 0x7f0a02c5;

    public static int tvLogin = 0x7f0a02c6;

    public static int tvMembershipLevel = 0x7f0a02c7;

    public static int tvMinute = 0x7f0a02c8;

    public static int tvNoAvailableRewards = 0x7f0a02c9;

    public static int tvNoNotifications = 0x7f0a02ca;

    public static int tvNoRedeemedRewards = 0x7f0a02cb;

    public static int tvNotificationDate = 0x7f0a02cc;

    public static int tvNotificationMessage = 0x7f0a02cd;

    public static int tvNotificationTitle = 0x7f0a02ce;

    public static int tvNumber1 = 0x7f0a02cf;

    public static int tvNumber2 = 0x7f0a02d0;

    public static int tvOtpInfo = 0x7f0a02d1;

    public static int tvPackageName = 0x7f0a02d2;

    public static int tvPaymentAddress = 0x7f0a02d3;

    public static int tvPaymentMethod = 0x7f0a02d4;

    public static int tvPaymentMethodTitle = 0x7f0a02d5;

    public static int tvPhone = 0x7f0a02d6;

    public static int tvPhoneNumber = 0x7f0a02d7;

    public static int tvRewardDate = 0x7f0a02d8;

    public static int tvRewardHint = 0x7f0a02d9;

    public static int tvRewardMessage = 0x7f0a02da;

    public static int tvRewardNumber = 0x7f0a02db;

    public static int tvRewardStatus = 0x7f0a02dc;

    public static int tvRewardTitle = 0x7f0a02dd;

    public static int tvRewardsCount = 0x7f0a02de;

    public static int tvSecond = 0x7f0a02df;

    public static int tvSecondPrize = 0x7f0a02e0;

    public static int tvSenderAddress = 0x7f0a02e1;

    public static int tvShowNum = 0x7f0a02e2;

    public static int tvSignup = 0x7f0a02e3;

    public static int tvSmallAmount = 0x7f0a02e4;

    public static int tvSpecialPrize = 0x7f0a02e5;

    public static int tvStatus = 0x7f0a02e6;

    public static int tvSubtitle = 0x7f0a02e7;

    public static int tvThirdPrize = 0x7f0a02e8;

    public static int tvTitle = 0x7f0a02e9;

    public static int tvTotalAmount = 0x7f0a02ea;

    public static int tvTransactionId = 0x7f0a02eb;

    public static int tvUpdateDesc = 0x7f0a02ec;

    public static int tvUpdateTitle = 0x7f0a02ed;

    public static int tvUploadText = 0x7f0a02ee;

    public static int tvUserName = 0x7f0a02ef;

    public static int tvUserPhone = 0x7f0a02f0;

    public static int tvVerificationStatus = 0x7f0a02f1;

    public static int tvWelcome = 0x7f0a02f2;

    public static int typeNumSection = 0x7f0a02f3;

    public static int uploadArea = 0x7f0a02f8;

    public static int userBalance = 0x7f0a02fa;

    public static int userProfile = 0x7f0a02fb;

    public static int viewPager = 0x7f0a02fe;

    public static int viewSelectedIndicator = 0x7f0a02ff;

    public static int viewUnreadIndicator = 0x7f0a0300;

    public static int webView = 0x7f0a030b;

    private id() {}
  }

  public static final class layout {
    public static int activity_empty = 0x7f0d001c;

    public static int activity_inspirations = 0x7f0d001d;

    public static int activity_login = 0x7f0d001e;

    public static int activity_main = 0x7f0d001f;

    public static int activity_notification = 0x7f0d0020;

    public static int activity_number = 0x7f0d0021;

    public static int activity_pay = 0x7f0d0022;

    public static int activity_profile = 0x7f0d0023;

    public static int activity_set_password = 0x7f0d0024;

    public static int activity_signup = 0x7f0d0025;

    public static int activity_splash = 0x7f0d0026;

    public static int activity_update = 0x7f0d0027;

    public static int activity_verify = 0x7f0d0028;

    public static int activity_web = 0x7f0d0029;

    public static int activity_welcome = 0x7f0d002a;

    public static int activity_withdraw = 0x7f0d002b;

    public static int country_code_item = 0x7f0d002c;

    public static int custom_loading = 0x7f0d002e;

    public static int dialog_ban = 0x7f0d003e;

    public static int dialog_country_code = 0x7f0d003f;

    public static int dialog_reward = 0x7f0d0040;

    public static int fragment_account = 0x7f0d0042;

    public static int fragment_home = 0x7f0d0043;

    public static int fragment_results = 0x7f0d0044;

    public static int fragment_scan = 0x7f0d0045;

    public static int fragment_tickets = 0x7f0d0046;

    public static int fullscreen_dialog = 0x7f0d0047;

    public static int item_amount_package = 0x7f0d004c;

    public static int item_lottery_number = 0x7f0d004d;

    public static int item_notification = 0x7f0d004e;

    public static int item_payment_history = 0x7f0d004f;

    public static int item_reward_history = 0x7f0d0050;

    public static int item_welcome_screen = 0x7f0d0051;

    public static int item_withdraw_history = 0x7f0d0052;

    private layout() {}
  }

  public static final class menu {
    public static int bottom_nav_menu = 0x7f0f0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f100000;

    public static int ic_launcher_foreground = 0x7f100001;

    public static int ic_launcher_round = 0x7f100002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f12001c;

    public static int nav_account = 0x7f12009e;

    public static int nav_home = 0x7f12009f;

    public static int nav_profile = 0x7f1200a0;

    public static int nav_results = 0x7f1200a1;

    public static int nav_scan = 0x7f1200a2;

    public static int nav_settings = 0x7f1200a3;

    public static int nav_tickets = 0x7f1200a4;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_Magnum4D = 0x7f130059;

    public static int Theme_Magnum4D = 0x7f130248;

    public static int Theme_Magnum4D_MainActivity = 0x7f130249;

    public static int Theme_Magnum4D_Welcome = 0x7f13024a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    private xml() {}
  }
}
