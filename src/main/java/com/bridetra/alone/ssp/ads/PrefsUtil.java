/*
 * Answers who the stored user is by asking UserManager, and checks a phone number's form against
 * one pattern compiled once.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * The stored user id and the phone number check.
 */
public class PrefsUtil {

    /**
     * A 1 followed by exactly ten digits and nothing else; a 12-digit string, or one that starts
     * with 2, fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /** The id UserManager saved at login ("" while logged out). */
    public static String getUserId(Context context) {
        return UserManager.getInstance().getUserId();
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isValidPhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
