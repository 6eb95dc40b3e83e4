/*
 * Stand-in for the MSA device-identifier SDK (a device-id service, not served): the listener that
 * receives the identifier supplier. Only the members the app calls.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
