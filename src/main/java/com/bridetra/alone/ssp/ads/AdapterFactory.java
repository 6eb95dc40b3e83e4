package com.bridetra.alone.ssp.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdapterFactory {
    protected static AdapterFactory instance = new AdapterFactory();

    public static AdAdapter create(@Nullable String adapterName)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        if (adapterName != null) {
            // Throws ClassCastException if the named class is not an AdAdapter.
            Class<? extends AdAdapter> adapterClass = Class.forName(adapterName)
                    .asSubclass(AdAdapter.class);
            return instance.instantiate(adapterClass);
        } else {
            // A null name selects the default adapter.
            return new DefaultAdAdapter();
        }
    }

    /**
     * Replaces the factory that create uses for all later calls.
     */
    @Deprecated
    public static void setInstance(@NonNull AdapterFactory factory) {
        ArgumentChecker.checkNotNull(factory);
        instance = factory;
    }

    @NonNull
    protected AdAdapter instantiate(@NonNull Class<? extends AdAdapter> clazz)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        ArgumentChecker.checkNotNull(clazz);
        // Requires a no-argument constructor; setAccessible lets a private one be used.
        Constructor<? extends AdAdapter> constructor = clazz.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
