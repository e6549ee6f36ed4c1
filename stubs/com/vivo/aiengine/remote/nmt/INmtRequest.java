/*
 * Stand-in for the on-device AI service's AIDL interface (not served anywhere): translation
 * requests to the service (attach a callback, one-way calls, calls answered on the callback by
 * serial). Written like the Java that aidl generates: an in-process Stub, and a Proxy that
 * carries the calls over the binder.
 */
package com.vivo.aiengine.remote.nmt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub.asInterface gives in-process callers the Stub itself and others a Proxy. Proxy.call writes
 * the token and then each argument in order: a String or null as a string, an Integer as an int,
 * anything else as a callback binder. So callbackRequest sends text, direction, funcId, callback
 * and serial, which onTransact reads back in that order. Unlike aidl's Java, the void calls also
 * get a result int of 0 in the reply.
 */
public interface INmtRequest extends IInterface {

    void attach(INmtResponse response) throws RemoteException;

    void detach(INmtResponse response) throws RemoteException;

    void oneWayRequest(String param, String funcId) throws RemoteException;

    int callbackRequest(String text, int direction, String funcId, INmtResponse response, int serial)
            throws RemoteException;

    abstract class Stub extends Binder implements INmtRequest {
        static final String DESCRIPTOR = "com.vivo.aiengine.remote.nmt.INmtRequest";
        static final int ATTACH = FIRST_CALL_TRANSACTION;
        static final int DETACH = FIRST_CALL_TRANSACTION + 1;
        static final int ONE_WAY = FIRST_CALL_TRANSACTION + 2;
        static final int CALLBACK = FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INmtRequest asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof INmtRequest ? (INmtRequest) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < ATTACH || code > CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = 0;
            switch (code) {
                case ATTACH:
                    attach(INmtResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case DETACH:
                    detach(INmtResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case ONE_WAY:
                    oneWayRequest(data.readString(), data.readString());
                    break;
                default:
                    result = callbackRequest(data.readString(), data.readInt(), data.readString(),
                            INmtResponse.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static final class Proxy implements INmtRequest {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private int call(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof String || arg == null) {
                            data.writeString((String) arg);
                        } else if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else {
                            data.writeStrongBinder(((INmtResponse) arg).asBinder());
                        }
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void attach(INmtResponse response) throws RemoteException {
                call(ATTACH, response);
            }

            @Override
            public void detach(INmtResponse response) throws RemoteException {
                call(DETACH, response);
            }

            @Override
            public void oneWayRequest(String param, String funcId) throws RemoteException {
                call(ONE_WAY, param, funcId);
            }

            @Override
            public int callbackRequest(String text, int direction, String funcId, INmtResponse response, int serial)
                    throws RemoteException {
                return call(CALLBACK, text, direction, funcId, response, serial);
            }
        }
    }
}
