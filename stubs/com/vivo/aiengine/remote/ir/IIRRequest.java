/*
 * Stand-in for the on-device AI service's AIDL interface (not served anywhere): image-recognition
 * requests to the service (attach a callback, one-way calls, calls answered on the callback by
 * serial, with an image path or a shared-memory descriptor). Written like the Java that aidl
 * generates: an in-process Stub, and a Proxy that carries the calls over the binder.
 */
package com.vivo.aiengine.remote.ir;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stub.asInterface gives in-process callers the Stub subclass itself and others a Proxy, whose
 * call() writes the interface token and then each argument in order: a String or null as a string,
 * an Integer as an int, a callback as its binder, anything else as a 1 followed by a
 * ParcelFileDescriptor. It then sends a blocking transaction, and Stub.onTransact reads the
 * arguments back in that same order. Unlike the Java that aidl generates, every handled call, void
 * ones included, puts a result int in the reply (0 for attach, detach and oneWayRequest), which
 * the Proxy reads and drops for those.
 */
public interface IIRRequest extends IInterface {

    void attach(IIRResponse response) throws RemoteException;

    void detach(IIRResponse response) throws RemoteException;

    void oneWayRequest(String path, String funcId) throws RemoteException;

    int callbackRequest(String path, String funcId, IIRResponse response, int serial) throws RemoteException;

    int fdCallback(ParcelFileDescriptor fd, int width, int height, String funcId, IIRResponse response, int serial)
            throws RemoteException;

    abstract class Stub extends Binder implements IIRRequest {
        static final String DESCRIPTOR = "com.vivo.aiengine.remote.ir.IIRRequest";
        static final int ATTACH = FIRST_CALL_TRANSACTION;
        static final int DETACH = FIRST_CALL_TRANSACTION + 1;
        static final int ONE_WAY = FIRST_CALL_TRANSACTION + 2;
        static final int CALLBACK = FIRST_CALL_TRANSACTION + 3;
        static final int FD_CALLBACK = FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIRRequest asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIRRequest ? (IIRRequest) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < ATTACH || code > FD_CALLBACK) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result = 0;
            switch (code) {
                case ATTACH:
                    attach(IIRResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case DETACH:
                    detach(IIRResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case ONE_WAY:
                    oneWayRequest(data.readString(), data.readString());
                    break;
                case CALLBACK:
                    result = callbackRequest(data.readString(), data.readString(),
                            IIRResponse.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                default:
                    ParcelFileDescriptor fd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    result = fdCallback(fd, data.readInt(), data.readInt(), data.readString(),
                            IIRResponse.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static final class Proxy implements IIRRequest {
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
                        } else if (arg instanceof IIRResponse) {
                            data.writeStrongBinder(((IIRResponse) arg).asBinder());
                        } else {
                            data.writeInt(1);
                            ((ParcelFileDescriptor) arg).writeToParcel(data, 0);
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
            public void attach(IIRResponse response) throws RemoteException {
                call(ATTACH, response);
            }

            @Override
            public void detach(IIRResponse response) throws RemoteException {
                call(DETACH, response);
            }

            @Override
            public void oneWayRequest(String path, String funcId) throws RemoteException {
                call(ONE_WAY, path, funcId);
            }

            @Override
            public int callbackRequest(String path, String funcId, IIRResponse response, int serial)
                    throws RemoteException {
                return call(CALLBACK, path, funcId, response, serial);
            }

            @Override
            public int fdCallback(ParcelFileDescriptor fd, int width, int height, String funcId,
                                  IIRResponse response, int serial) throws RemoteException {
                return call(FD_CALLBACK, fd, width, height, funcId, response, serial);
            }
        }
    }
}
