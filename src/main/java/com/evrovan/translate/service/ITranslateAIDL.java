/*
 * Defines the binder contract between a translation client and the translation service. Stub is
 * the service side: it decodes each incoming parcel by transaction code, calls the matching
 * abstract method and writes the result. Proxy is the client side: each method writes the
 * interface token and arguments into a parcel, sends them with the same code and reads back an
 * exception header and the result. Both sides must agree on the descriptor string, the code
 * numbers and the order in which fields are written and read.
 */
package com.evrovan.translate.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ITranslateAIDL extends IInterface {
    /**
     * 获取翻译类型
     */
    int getTranslateType() throws RemoteException;

    /**
     * 设置翻译类型
     *
     * @param translateType
     */
    void setTranslateType(int translateType) throws RemoteException;

    /**
     * 翻译接口
     *
     * @param content       翻译内容
     * @param translateType int类型值
     */
    String[] translate(int translateType, String[] content) throws RemoteException;

    /**
     * Sends a list of model descriptions to the service; the boolean result crosses the binder as
     * an int, 1 or 0.
     */
    boolean updateModel(List<TranslateModel> translateModel) throws RemoteException;

    /**
     * 释放服务
     */
    void release() throws RemoteException;

    /**
     * 翻译证书是否过期
     */

    boolean isCertificateExpire() throws RemoteException;

    /**
     * The service extends this, implements the interface methods and returns the instance as its
     * binder; the constructor registers it, so callers in the same process get the object itself
     * instead of a Proxy.
     */
    public abstract static class Stub extends Binder implements ITranslateAIDL {
        /**
         * Must equal the string used in attachInterface, queryLocalInterface and
         * writeInterfaceToken, because enforceInterface rejects any parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.evrovan.translate.service.ITranslateAIDL";
        /**
         * Transaction codes shared by onTransact and Proxy; if a number changes on one side only,
         * calls reach the wrong method or the default handler.
         */
        static final int TRANSACTION_getTranslateType = 1;
        static final int TRANSACTION_setTranslateType = 2;
        static final int TRANSACTION_translate = 3;
        static final int TRANSACTION_updateModel = 4;
        static final int TRANSACTION_release = 5;
        static final int TRANSACTION_isCertificateExpire = 6;

        public Stub() {
            this.attachInterface(this, "com.evrovan.translate.service.ITranslateAIDL");
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new Proxy that forwards each call through transact.
         */
        public static ITranslateAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.evrovan.translate.service.ITranslateAIDL");
                return iin != null && iin instanceof ITranslateAIDL ? (ITranslateAIDL) iin : new ITranslateAIDL.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean tras = false;
            switch (code) {
                // Answers a descriptor query without a token check, as the Binder protocol
                // expects.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getTranslateType:
                    data.enforceInterface(DESCRIPTOR);
                    int translateType = getTranslateType();
                    reply.writeNoException();
                    reply.writeInt(translateType);
                    return true;
                case TRANSACTION_setTranslateType:
                    data.enforceInterface(DESCRIPTOR);
                    setTranslateType(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_translate:
                    data.enforceInterface(DESCRIPTOR);
                    // The int direction is read before the string array because Proxy writes them
                    // in that order.
                    String[] res = translate(data.readInt(), data.createStringArray());
                    reply.writeNoException();
                    reply.writeStringArray(res);
                    return true;
                case TRANSACTION_updateModel: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds each element with TranslateModel.CREATOR, the counterpart of
                    // writeTypedList in Proxy.
                    boolean result = updateModel(data.createTypedArrayList(TranslateModel.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isCertificateExpire: {
                    data.enforceInterface(DESCRIPTOR);
                    tras = isCertificateExpire();
                    reply.writeNoException();
                    reply.writeInt(tras ? 1 : 0);
                    return true;
                }
                // Any other code goes to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }

        }

        /**
         * Client-side forwarder that holds the remote binder; each method takes two pooled parcels
         * and returns both in finally, even when transact or readException throws.
         */
        private static class Proxy implements ITranslateAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.evrovan.translate.service.ITranslateAIDL";
            }

            public int getTranslateType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The token goes first because onTransact checks it before reading anything
                    // else.
                    _data.writeInterfaceToken("com.evrovan.translate.service.ITranslateAIDL");
                    this.mRemote.transact(Stub.TRANSACTION_getTranslateType, _data, _reply, 0);
                    // Throws on this side when the service wrote an exception into the reply, so
                    // no result is read in that case.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void setTranslateType(int translateType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evrovan.translate.service.ITranslateAIDL");
                    _data.writeInt(translateType);
                    this.mRemote.transact(Stub.TRANSACTION_setTranslateType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public String[] translate(int translateType, String[] content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken("com.evrovan.translate.service.ITranslateAIDL");
                    _data.writeInt(translateType);
                    _data.writeStringArray(content);
                    this.mRemote.transact(Stub.TRANSACTION_translate, _data, _reply, 0);
                    _reply.readException();
                    // Gives null when the service wrote a null array.
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateModel(List<TranslateModel> translateModel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evrovan.translate.service.ITranslateAIDL");
                    _data.writeTypedList(translateModel);
                    this.mRemote.transact(Stub.TRANSACTION_updateModel, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.evrovan.translate.service.ITranslateAIDL");
                    this.mRemote.transact(Stub.TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isCertificateExpire() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evrovan.translate.service.ITranslateAIDL");
                    // The literal 6 is the same value as TRANSACTION_isCertificateExpire.
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;

            }
        }
    }
}
