/*
 * Collects the app's shared constants as static fields of one class. These include string keys
 * passed to SaveData for stored settings, action and event name strings, menu order ids,
 * millisecond spans, the OZ_TO_ML divisor, an array of container drawable ids and two nested
 * enums. Values are fixed when the class initialises, which also builds the drawable array from R.
 * Every field is final except SHOW_LOG. CONTAINERS_RES_IDS holds eight drawable ids whose array
 * positions identify them, so reordering the array changes which drawable each index yields.
 */
package com.galremex.idrinkwaterapp.common;

import com.galremex.idrinkwaterapp.R;

public class ConstantValue {
    /**
     * Each action value is a full string prefixed with the app package, and the five values all
     * differ.
     */
    public static final String ACTION_UPDATE_NOTIFY        = "com.galremex.idrinkwaterapp.updatenotify";
    public static final String ACTION_LOGIN_NOTIFY         = "com.galremex.idrinkwaterapp.loginnotify";
    public static final String ACTION_PAYMENT_DONE_NOTIFY  = "com.galremex.idrinkwaterapp.paynotify";
    public static final String ACTION_RESET_NOTIFY         = "com.galremex.idrinkwaterapp.resetnotify";
    public static final String ACTION_UPLOAD_RECORDS       = "com.galremex.idrinkwaterapp.uploadrecords";
    /**
     * KEY_APP_CONFIG_DONE sits with the actions but is a plain key string without the package
     * prefix.
     */
    public static final String KEY_APP_CONFIG_DONE         = "key_config_done";


    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    /**
     * EVENT_ENTER_GLAM_CLICKED and PLATFORM_NAME are fixed lowercase tokens, not settings keys.
     */
    public static final String EVENT_ENTER_GLAM_CLICKED    = "enter_glam_button_clicked";
    public static final String PLATFORM_NAME               = "android";


    /**
     * The only field here that is not final, so its value can change at run time and every reader
     * sees the current setting.
     */
    public static boolean SHOW_LOG = true;


    //    Preference Data name
    public static final String KEY_AGE  = "age_key";
    /**
     * SaveData is given the string values, not the constant names, so editing a value makes later
     * reads miss entries written under the old string; each value must stay unique.
     */
    public static final String KEY_DATE = "date_key";
    public static final String KEY_PI = "pi_key";
    public static final String KEY_IS_COMMENTED = "is_commented_key";
    public static final String KEY_TUTORIAL_REPLAYED = "tutorial_replayed_key";
    public static final String KEY_MOUTH_VOLUME = "mouth_volume_key";
    public static final String KEY_CUP1_VOLUME = "cup1_volume_key";
    public static final String KEY_CUP2_VOLUME = "cup2_volume_key";


    public static final String KEY_ANDROID_GUIDE = "android_guide_key";
    public static final String KEY_DETAIL_GUIDE = "detail_guide_key";
    public static final String KEY_DRY_AUTO = "dry_auto_key";
    public static final String KEY_HOT_AUTO = "hot_auto_key";
    public static final String KEY_BUG_FIX_1 = "bug_fix_1_key";
    /**
     * BaseActivity treats the amount stored under KEY_TARGET and KEY_DRINKED as millilitres and
     * divides it by OZ_TO_ML when KEY_VOLUME_BOOL is true; BaseFragment returns it unchanged.
     */
    public static final String KEY_TARGET = "key_target_key";
    public static final String KEY_NEW_TARGET = "key_new_target_key";
    public static final String KEY_DRINKED = "key_drinked_key";
    public static final String KEY_PREF_INIT = "pref_init_key";
    public static final String KEY_HEIGHT = "height_new_key";
    public static final String KEY_WEIGHT = "weight_new_key";
    /**
     * KEY_WEIGHT_BOOL and KEY_VOLUME_BOOL are read as booleans: true selects the wight_lb and
     * volume_oz strings in the base classes, false selects wight_kg and volume_ml.
     */
    public static final String KEY_WEIGHT_BOOL = "weight_key";
    public static final String KEY_VOLUME_BOOL = "volume_key";
    public static final String KEY_AUDIO_LONG = "long_audio_key";
    public static final String KEY_START_BOOL = "start_key";
    public static final String KEY_UNIT_WEIGHT_INDEX = "unit_weight_index_key";
    public static final String KEY_UNIT_VOLUME_INDEX = "unit_volume_index_key";
    public static final String KEY_SEX_INDEX = "sex_index_key";
    public static final String KEY_LIFESTYLE_INDEX = "lifestyle_index_key";
    public static final String KEY_WEATHER = "weather_key";
    public static final String KEY_CITY_NAME = "city_name_key";
    public static final String KEY_WEATHER_ADJUST_FLAG = "weather_adjust_key";
    public static final String KEY_WEATHER_LOAD_MILLISECONDS = "weather_load_time_millis_key";
    public static final String KEY_IPV4_ADDRESS = "ipv4_address_key";
    public static final String KEY_DRY_FLAG = "weather_dry_flag_key";
    public static final String KEY_HOT_FLAG = "weather_hot_flag_key";
    public static final String KEY_WEATHER_ADJUST_VOLUME = "weather_adjust_volume_key";

    public static final String KEY_TIPS_LOAD_MILLISECONDS = "tips_load_time_millis_key";

    public static final String KEY_DATE_TITLE = "date_title_key";
    public static final String KEY_UPLOAD_DATE = "upload_date_key";
    public static final String KEY_ISCOLLECTED = "key_iscollected";
    public static final String KEY_COLLECTED_TIPS = "key_collected_tips";
    public static final String KEY_FIXED_TIP_BOOK_INDEX = "key_fixed";

    /**
     * The numeric suffixes run 0, 1, 3, 4, 6 and 7, with no constants for 2 or 5.
     */
    public static final String KEY_CUSTOMIZED_NOTIF_0 = "customized_notif_key_0";
    public static final String KEY_CUSTOMIZED_NOTIF_1 = "customized_notif_key_1";
    public static final String KEY_CUSTOMIZED_NOTIF_3 = "customized_notif_key_3";
    public static final String KEY_CUSTOMIZED_NOTIF_4 = "customized_notif_key_4";
    public static final String KEY_CUSTOMIZED_NOTIF_6 = "customized_notif_key_6";
    public static final String KEY_CUSTOMIZED_NOTIF_7 = "customized_notif_key_7";

    public static final String KEY_DIAMOND_NUMBER = "diamond_number_key";
    public static final String KEY_STAR_NUMBER = "star_number_key";

    public static final String KEY_SHOP_CENTER_RESULT = "shop_center_result_key";
    public static final String KEY_GET_SHOP_CENTER_DATE = "get_shop_center_date_key";
    public static final String KEY_GET_HEALTH_CENTER_DATE = "get_health_center_date_key";

    /**
     * Eleven numbered keys, 1 through 11, each a separate stored entry rather than one list.
     */
    public static final String KEY_HEALTH_CENTER_DATA_1 = "health_center_data_1_key";
    public static final String KEY_HEALTH_CENTER_DATA_2 = "health_center_data_2_key";
    public static final String KEY_HEALTH_CENTER_DATA_3 = "health_center_data_3_key";
    public static final String KEY_HEALTH_CENTER_DATA_4 = "health_center_data_4_key";
    public static final String KEY_HEALTH_CENTER_DATA_5 = "health_center_data_5_key";
    public static final String KEY_HEALTH_CENTER_DATA_6 = "health_center_data_6_key";
    public static final String KEY_HEALTH_CENTER_DATA_7 = "health_center_data_7_key";
    public static final String KEY_HEALTH_CENTER_DATA_8 = "health_center_data_8_key";
    public static final String KEY_HEALTH_CENTER_DATA_9 = "health_center_data_9_key";
    public static final String KEY_HEALTH_CENTER_DATA_10 = "health_center_data_10_key";
    public static final String KEY_HEALTH_CENTER_DATA_11 = "health_center_data_11_key";

    public static final String KEY_SKIN_TYPE = "skin_type_key";
    public static final String KEY_SKIN_TYPE_NAME = "skin_type_name_key";
    public static final String KEY_SKIN_TYPE_ADIVCE = "skin_type_advice_key";

    public static final String KEY_WECHAT_UNIONID = "wechat_unionid";
    public static final String KEY_WECHAT_NICK_NAME = "wechat_nickname";
    public static final String KEY_WECHAT_SEX = "wechat_sex";
    public static final String KEY_WECHAT_HEADIMG_URL = "wechat_headimgurl";

    public static final String KEY_GOAL_INDEX = "goal_index_key";
    public static final String KEY_DATETIME_START = "datetime_start_key";
    public static final String KEY_DATETIME_END = "datetime_end_key";
    public static final String KEY_DEFAULT_WATER_INPUT = "default_water_input_key";

    /**
     * KEY_NEW_WEIGHT is a different string from KEY_WEIGHT, so the two are stored and read
     * independently.
     */
    public static final String KEY_NEW_WEIGHT = "now_weight";
    public static final String KEY_WINNER_ANSWER_DATE = "winner_answer_date_key";

    public static final int DEFAULT_WATER_INPUT = 1000;



    public static final String KEY_DEVICE_UUID       = "device_uuid_key";
    public static final String KEY_DEVICE_DEVICETOKEN = "device_devicetoken_key";
    public static final String KEY_DEVICE_LANGUAGE   = "device_language_key";

    //    Log tag
    public static final String LOG_TAG = "iDrinkWater";

    //     Splash
    public static final int SPLASH_DURATION = 3000;  // 3000 for 3 seconds


    public static final int MAX_NOTIFICATION_COUNT = 16;

    //    Data Processing
    public static final int ARRAY_DAY = 7;
    public static final int NUMBER_OF_CHART_DAYS = 30;
    /**
     * BaseActivity divides stored amounts by this int to get ounces, so the result truncates: 45 /
     * 30 = 1.
     */
    public static final int OZ_TO_ML = 30;

    //    Menu order ids
    public static final int ORDER_ID_HOME            = 0;
    /**
     * The ORDER_ID values run from 0 to 9 with no gaps or repeats.
     */
    public static final int ORDER_ID_NOTIFICATIONS   = 1;
    public static final int ORDER_ID_SUGG_PLAN       = 2;
    public static final int ORDER_ID_CONTAINERS      = 3;
    public static final int ORDER_ID_HEALTH          = 4;
    public static final int ORDER_ID_SPORT           = 5;
    public static final int ORDER_ID_SETTINGS        = 6;
    public static final int ORDER_ID_SUPPORT         = 7;
    public static final int ORDER_ID_ABOUT           = 8;
    public static final int ORDER_ID_TIPS_COLLECTION = 9;

    //    Enum flag
    public enum SportType { QUICK_WALK, JOGGING, RIDING, PLAN_GODNESS, CUSTOM }
    /**
     * Nested enums are static by definition; their ordinal() values follow declaration order, so
     * inserting or reordering constants shifts the ordinal of every constant after the change.
     */
    public enum ReclycleType { ONCE, DAYLY, WEEKLY }

    //    Time Constant
    public static final long minInMills = 1000 * 60;
    /**
     * These products are evaluated in int arithmetic before widening to long; all stay in range,
     * the largest being 604,800,000 for a week, below Integer.MAX_VALUE, but a longer span written
     * the same way would overflow before widening.
     */
    public static final long dayInMills = 1000 * 60 * 60 * 24;
    public static final long weekInMills = 1000 * 60 * 60 * 24 * 7;

    //    Resources ID's
    public static final int[] CONTAINERS_RES_IDS = { R.drawable.ctn_ref_mouth,
            R.drawable.ctn_ref_canbottle, R.drawable.ctn_ref_glassbottle, R.drawable.ctn_ref_waterbottle,
            R.drawable.ctn_ref_redwine, R.drawable.ctn_ref_mcup, R.drawable.ctn_ref_coffeecup,
            R.drawable.ctn_ref_papercup        };

    public static final int TIPS_REFRESH_SECONDS = 1200; //20分钟

    //    Notification message constants
    public static final String UPDATE_NOTIFY_MESSAGE = "com.galremex.idrinkwaterapp.UPDATE_NOTIFY_MSG";


    /**
     * The answer and payment values are short lowercase tokens, all different from each other.
     */
    public static final String ANSWER_EXCELLENT = "excellent";
    public static final String ANSWER_GOOD = "good";
    public static final String ANSWER_NORMAL = "normal";
    public static final String PAYMENT_GW_ALIPAY = "alipay";
    public static final String PAYMENT_GW_WECHATPAY = "wechatpay";

    /**
     * The TARGET_ values are camel-case strings, unlike the snake-case preference keys above, so
     * they form a separate naming set.
     */
    public static final String TARGET_HEALTH = "HealthTarget";
    public static final String TARGET_KEEP_FIT = "KeepFitTarget";
    public static final String TARGET_WATER_TREATMENT = "WaterTrementTarget";
    public static final String TARGET_IS_SHOW_WINNER = "targetIsShowWinner";
}
