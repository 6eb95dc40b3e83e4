/*
 * Builds ad adapters by class name through reflection, and falls back to DefaultAdAdapter when no
 * name is given. create hands construction to a replaceable static instance, so a subclass
 * installed through setInstance can override instantiate.
 */
package com.bridetra.alone.ssp.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdapterFactory {
    protected static AdapterFactory instance = new AdapterFactory();

    public static BaseAdAdapter create(@Nullable String adapterName)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        if (adapterName != null) {
            // Throws ClassCastException if the named class is not a BaseAdAdapter.
            Class<? extends BaseAdAdapter> adapterClass = Class.forName(adapterName)
                    .asSubclass(BaseAdAdapter.class);
            return instance.instantiate(adapterClass);
        } else {
            return new DefaultAdAdapter();
        }
    }

    @Deprecated
    public static void setInstance(@NonNull AdapterFactory factory) {
        ArgumentChecker.checkNotNull(factory);
        instance = factory;
    }

    @NonNull
    protected BaseAdAdapter instantiate(@NonNull Class<? extends BaseAdAdapter> clazz)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        ArgumentChecker.checkNotNull(clazz);
        // A null parameter-type array selects the no-argument constructor, and setAccessible
        // allows it to be non-public. An exception thrown by the constructor arrives wrapped in
        // InvocationTargetException.
        Constructor<? extends BaseAdAdapter> constructor = clazz.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
