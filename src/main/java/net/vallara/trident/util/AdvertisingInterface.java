/*
 * Minimal IInterface whose binder is a public field that callers set and asBinder hands back
 * unchanged.
 */
package net.vallara.trident.util;

import android.os.IBinder;
import android.os.IInterface;

public final class AdvertisingInterface implements IInterface {
    public IBinder binder;

    @Override
    public IBinder asBinder() {
        // Returns whatever was assigned to binder, which is null until set.
        return this.binder;
    }
}
