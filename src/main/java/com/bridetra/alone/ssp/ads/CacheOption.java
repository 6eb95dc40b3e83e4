/*
 * Pairs a string key with an optional default value and an Updater that folds a value into a
 * MessageDigest under that key. Callers read the default with getValue and pass a real value to
 * updateDigest. The key is encoded as UTF-8 once and cached, and the Updater decides how key bytes
 * and value enter the digest. Options are equal and hash alike whenever their keys match, whatever
 * their defaults or updaters.
 */
package com.bridetra.alone.ssp.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 按键区分的选项，带默认值，并可将值写入摘要
 *
 * @param <T> 值的类型
 */
public final class CacheOption<T> {

    private final T value;
    private final String key;
    private final Updater<T> updater;

    /**
     * Filled lazily by getKeyBytes. Two threads may both encode the key, but they build equal
     * arrays, so either write serves.
     */
    private volatile byte[] keyBytes;

    @NonNull
    public static <T> CacheOption<T> of(@NonNull String key) {
        // No default and the no-op updater, so updateDigest adds nothing to the digest.
        return new CacheOption<>(key, null, CacheOption.<T>emptyUpdater());
    }

    @NonNull
    public static <T> CacheOption<T> of(@NonNull String key, @NonNull T defaultValue) {
        return new CacheOption<>(key, defaultValue, CacheOption.<T>emptyUpdater());
    }

    @NonNull
    public static <T> CacheOption<T> of(@NonNull String key, @NonNull Updater<T> updater) {
        return new CacheOption<>(key, null, updater);
    }

    @NonNull
    public static <T> CacheOption<T> of(@NonNull String key,
                                        @Nullable T defaultValue,
                                        @NonNull Updater<T> updater) {
        return new CacheOption<>(key, defaultValue, updater);
    }

    private CacheOption(@NonNull String key, @Nullable T defaultValue, @NonNull Updater<T> updater) {
        this.key = ArgumentChecker.checkNotNull(key);
        this.value = defaultValue;
        this.updater = ArgumentChecker.checkNotNull(updater);
    }

    @Nullable
    public T getValue() {
        return value;
    }

    public void updateDigest(@NonNull T value, @NonNull MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @NonNull
    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(StandardCharsets.UTF_8);
        }
        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CacheOption) {
            CacheOption<?> other = (CacheOption<?>) o;
            // Only the key counts: two options with the same key but different defaults are equal,
            // which keeps equals consistent with hashCode.
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public interface Updater<T> {

        void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }

    @NonNull
    private static <T> Updater<T> emptyUpdater() {
        // The unchecked cast holds for every T because the shared updater never reads its
        // arguments and leaves the digest untouched.
        return (Updater<T>) EMPTY_UPDATER;
    }

    private static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
        @Override
        public void update(@NonNull byte[] keyBytes,
                           @NonNull Object value,
                           @NonNull MessageDigest messageDigest) {
        }
    };

    @Override
    public String toString() {
        return "Option{" + "key='" + key + "'}";
    }
}
