/*
 * Holds the server endpoints as static finals built when the class initialises, plus a few public
 * settings that can be changed. Every endpoint is BASE_URL followed by a relative path, so
 * changing the base moves them all together.
 */
package com.bridetra.alone.ssp.ads;

/**
 * The app server's addresses and a few app-wide settings. Every address is built from one base URL,
 * read from the system property {@code bridetra.baseUrl}; it defaults to this machine.
 */
public class AppConstants {

    /**
     * Read once at class initialisation, so setting the property afterwards changes none of the
     * URLs. The value must end with a slash, since each path below is appended without one.
     */
    public static final String BASE_URL = System.getProperty("bridetra.baseUrl", "http://127.0.0.1:18080/");

    /**
     * These are plain public statics, so each holds whatever value code anywhere in the process
     * last assigned.
     */
    public static boolean debugMode = false;
    public static String moduleName = "bridetra";
    public static String defaultChannel = "bridetra";
    /** Alpha of the status bar's dark tint. */
    public static float statusBarAlpha = 0.2f;

    /**
     * BASE_URL comes from a method call, so these are not compile-time constants. They are built
     * at class initialisation rather than copied into callers. For example, the default base
     * followed by api/config gives the config endpoint.
     */
    public static final String CONFIG_LIST_URL = BASE_URL + "api/config";
    public static final String stateLogUrl = BASE_URL + "api/bi/log";

    public static final String SEND_CODE_URL = BASE_URL + "api/login/code";
    public static final String MOBILE_LOGIN_URL = BASE_URL + "api/login/mobile";
    public static final String THIRD_LOGIN_URL = BASE_URL + "api/login/third";
    public static final String USER_SEND_CODE_URL = BASE_URL + "api/user/code";
    public static final String BIND_ACCOUNT_URL = BASE_URL + "api/user/bind";
    public static final String EXCHANGE_BIND_MOBILE_URL = BASE_URL + "api/user/changeMobile";
    public static final String USER_INFO_URL = BASE_URL + "api/user/info";
    public static final String USER_UPDATE_URL = BASE_URL + "api/user/update";
    public static final String UPLOAD_PICTURE_URL = BASE_URL + "api/user/avatar";

    public static final String ACCOUNT_INFO_URL = BASE_URL + "api/account/balance";
    public static final String WITHDRAW_ACCOUNT_URL = BASE_URL + "api/account/withdrawAccount";
    public static final String WITHDRAW_COIN_URL = BASE_URL + "api/account/exchange";
    public static final String WITHDRAW_URL = BASE_URL + "api/account/service";
    public static final String ORDER_LIST_URL = BASE_URL + "api/order/list";
    public static final String GET_COIN_URL = BASE_URL + "api/order/claim";

    public static final String SAVE_MONEY_LIST_URL = BASE_URL + "api/goods/list";
    public static final String SAVE_MONEY_DETAIL_URL = BASE_URL + "api/goods/detail";
    public static final String SAVE_MONEY_FEE_URL = BASE_URL + "api/goods/convert";
    public static final String H5_SHARE_URL = BASE_URL + "api/goods/share";

    public static final String RANDOM_TASK_URL = BASE_URL + "api/task/random";
    public static final String OPEN_BOX_URL = BASE_URL + "api/task/openBox";
    public static final String FINISH_REWARD_URL = BASE_URL + "api/task/finishReward";
    public static final String H5_TASK_BROWSE_URL = BASE_URL + "api/task/browse";

    public static final String APP_UPDATE_URL = BASE_URL + "api/app/update";

    /**
     * The pages sit under page/ and are plain HTML, not api/ calls.
     */
    public static final String privacyPolicyUrl = BASE_URL + "page/privacy.html";
    public static final String serviceAgreementUrl = BASE_URL + "page/service.html";
    public static final String SERVER_AGREEMENT_URL = BASE_URL + "page/server_agreement.html";
    public static final String ACCOUNT_AGREEMENT_URL = BASE_URL + "page/account_agreement.html";
}
