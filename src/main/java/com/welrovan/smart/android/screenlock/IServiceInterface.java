/*
 * Defines a Binder interface that declares no calls of its own. Stub registers itself under
 * DESCRIPTOR, so asInterface returns the local object within the same process and wraps a foreign
 * binder in Proxy otherwise. onTransact answers only the interface-descriptor query.
 * setDefaultImpl and getDefaultImpl keep one fallback implementation in a static field, and
 * Default returns a null binder.
 */
package com.welrovan.smart.android.screenlock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceInterface extends IInterface {
    public abstract class Stub extends Binder implements IServiceInterface {
        private static final String DESCRIPTOR = "com.welrovan.smart.android.screenlock.IServiceInterface";

        public Stub() {
            // attachInterface lets queryLocalInterface with DESCRIPTOR return this object, which
            // asInterface relies on to skip the proxy within the process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check rejects an object registered under the same descriptor that is
            // not this interface; a null binder gives null, and anything else becomes a Proxy.
            if (queryLocalInterface != null && (queryLocalInterface instanceof IServiceInterface)) {
                return (IServiceInterface) queryLocalInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every code except INTERFACE_TRANSACTION goes to Binder's default handling, since
            // there are no interface methods to dispatch.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class Proxy implements IServiceInterface {
            public static IServiceInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        public static boolean setDefaultImpl(IServiceInterface impl) {
            // Only the first non-null implementation is accepted; a null argument or any later
            // call returns false and leaves the stored one unchanged.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IServiceInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements IServiceInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
