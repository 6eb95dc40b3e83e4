/*
 * Stand-in for the MSA device-identifier SDK (a device-id service, not served): the supplier of
 * the device's advertising id. Only the members the app calls.
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
