/*
 * Turns reply text into a model object, replacing any unchecked failure from JsonUtils with a log
 * line and a null result.
 */
package com.bridetra.alone.ssp.ads;

/**
 * Parses a reply into the given model. Callers test the result for null, so bad JSON gives null
 * instead of an exception.
 */
public class ModelParser {

    private ModelParser() {
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return JsonUtils.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            LogUtil.logError("parse error " + e);
            return null;
        }
    }
}
