package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * The stored user id and the phone number check.
 */
public class PrefsUtil {

    /** Preference key (in SharedPrefs.NAME) of the logged-in user's id. */
    public static final String KEY_USER_ID = "userId";

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static String getUserId(Context context) {
        return context.getSharedPreferences(SharedPrefs.NAME, Context.MODE_PRIVATE).getString(KEY_USER_ID, "");
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
