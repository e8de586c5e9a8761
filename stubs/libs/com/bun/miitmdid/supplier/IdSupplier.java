/*
 * Stand-in for the MSA identifier SDK's id holder (com.bun.miitmdid.supplier.IdSupplier).
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();
}
