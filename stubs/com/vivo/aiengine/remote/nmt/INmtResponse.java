/*
 * Stand-in for the on-device AI service's AIDL interface (not served anywhere): the callback the
 * service answers translation requests on. Written like the Java that aidl generates: an
 * in-process Stub, and a Proxy that carries the calls over the binder.
 */
package com.vivo.aiengine.remote.nmt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both Proxy calls are one-way transactions with a null reply, so they return without waiting and
 * the caller never sees the callback's exceptions. onTransact reads the JSON and the serial in the
 * order the Proxy wrote them and writes nothing to the reply, as aidl does for one-way methods.
 */
public interface INmtResponse extends IInterface {

    void onJsonResult(String json, int serial) throws RemoteException;

    void onServiceReady() throws RemoteException;

    abstract class Stub extends Binder implements INmtResponse {
        static final String DESCRIPTOR = "com.vivo.aiengine.remote.nmt.INmtResponse";
        static final int ON_JSON_RESULT = FIRST_CALL_TRANSACTION;
        static final int ON_SERVICE_READY = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INmtResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INmtResponse ? (INmtResponse) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == ON_JSON_RESULT || code == ON_SERVICE_READY) {
                data.enforceInterface(DESCRIPTOR);
                if (code == ON_JSON_RESULT) {
                    onJsonResult(data.readString(), data.readInt());
                } else {
                    onServiceReady();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements INmtResponse {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onJsonResult(String json, int serial) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    data.writeInt(serial);
                    remote.transact(ON_JSON_RESULT, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(ON_SERVICE_READY, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
