/*
 * Implements InnerIdSupplier with every method body supplied by native code. The Java side only
 * holds a Context from the constructor, a SupplierListener slot, a boolean flag that starts false
 * and three strings that start empty. The static natives take the instance as an explicit argument
 * rather than working on this.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

// Class, field and method names are resolved by the native implementation.
public class a implements InnerIdSupplier {
    /**
     * Assigned only in the constructor; no Java code here reads it.
     */
    private Context a;
    private SupplierListener f;
    private boolean e = false;

    private String b ="";
    private String c ="";
    private String d ="";

    public a(Context ctx) {
        a = ctx;
    }

    static native Context access$4100(a instance);

    static native String access$4900(a instance, String value);

    static native void access$5600(a instance);

    @Override
    public native void shutDown();

    @Override
    public native void a(SupplierListener listener);

    @Override
    public native boolean isSupported();

    @Override
    public native boolean a();

    private native void b();
    @Override
    public native String getOAID();

    @Override
    public native String getAAID();

    @Override
    public native String getVAID();

    @Override
    public native String getUDID();
}
