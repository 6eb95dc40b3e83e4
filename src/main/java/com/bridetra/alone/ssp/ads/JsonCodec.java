/*
 * Converts between JSON text and the SDK's model objects through one shared, preconfigured Jackson
 * ObjectMapper. Every method wraps Jackson's checked IOException in an unchecked
 * IllegalArgumentException, so callers such as FrequencyController catch that one type.
 */
package com.bridetra.alone.ssp.ads;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.List;

/**
 * The ad SDK's JSON mapping. It goes through getters and setters, so the models that parse their
 * lists in their setters (AdConfig, NativeAd, VideoNativeAd) are filled, and an event's fields are
 * written as its getters give them. Unknown keys are skipped and nulls are left out.
 */
public class JsonCodec {
    /**
     * With USE_GETTERS_AS_SETTERS off, Jackson never fills a collection through its getter when no
     * setter exists; with FAIL_ON_EMPTY_BEANS off, an object with no readable properties is
     * written as {} instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.USE_GETTERS_AS_SETTERS, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /** Throws IllegalArgumentException for text that does not map onto the type. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("rawtypes")
    public static <T> List<T> fromJson(String json, Class<List> listType, Class<T> elementType) {
        try {
            // The collection type built from listType and elementType makes Jackson create an
            // elementType object for each array entry instead of a plain map.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(listType, elementType));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
