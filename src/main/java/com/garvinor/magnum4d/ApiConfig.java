package com.garvinor.magnum4d;

/**
 * Holds the server address, endpoint paths and local preference keys as constants.
 */
public class ApiConfig {
    /**
     * The endpoint constants below are bare file names with no leading slash, so this address
     * keeps its trailing slash for them to be appended to. The system property magnum4d.base_url
     * points it elsewhere, such as the server stand-in on this machine.
     */
    public static final String BASE_URL = System.getProperty("magnum4d.base_url", "https://lottery-service.example/api/");
    
    // Auth endpoints
    public static final String LOGIN = "login.php";
    public static final String REGISTER = "register.php";
    public static final String CHECK_USER_STATUS = "check_user_status.php";
    
    // Application endpoints
    public static final String GET_APP_SETTINGS = "get_app_settings.php";
    public static final String REQUEST_OTP = "request_otp.php";
    public static final String VERIFY_OTP = "verify_otp.php";
    public static final String SET_PASSWORD = "set_password.php";
    
    // Withdrawal endpoints
    public static final String GET_WITHDRAW_SETTINGS = "get_withdraw_settings.php";
    public static final String SUBMIT_WITHDRAW_REQUEST = "submit_withdraw_request.php";
    
    // User data endpoints
    public static final String GET_USER = "get_user.php";
    public static final String GET_WITHDRAW_HISTORY = "get_withdraw_history.php";
    public static final String GET_USER_PACKAGES = "get_user_packages.php";
    public static final String GET_PAYMENT_SETTINGS = "get_payment_settings.php";
    public static final String GET_USER_REWARD_HISTORY = "get_user_reward_history.php";
    public static final String SUBMIT_PAYMENT_REQUEST = "submit_payment_request.php";
    public static final String GET_USER_PAYMENT_HISTORY = "get_user_payment_history.php";
    
    // Package amount endpoints
    public static final String GET_USER_ADMIN_AMOUNT = "get_user_admin_amount.php";
    public static final String SET_USER_AMOUNT_PACKAGE = "set_user_amount_package.php";
    
    // Verification endpoints
    public static final String SUBMIT_VERIFICATION = "submit_verification.php";
    public static final String CHECK_VERIFICATION_STATUS = "check_verification_status.php";
    
    // Reward endpoints
    public static final String GET_PENDING_REWARD = "get_pending_reward.php";
    public static final String MARK_REWARD_VIEWED = "mark_reward_viewed.php";
    
    // Notification endpoints
    public static final String GET_USER_NOTIFICATIONS = "get_user_notifications.php";
    public static final String MARK_NOTIFICATION_READ = "mark_notification_read.php";
    
    // SharedPreferences keys
    public static final String PREF_NAME = "Magnum4DPrefs";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_IS_LOGGED_IN = "is_logged_in";
}
