/*
 * Runs the client side of translation. init binds to TranslateService by explicit class name. On
 * connection it wraps the binder, registers for binder death and pushes the model list and the
 * current direction. translate and switchTranslateType only call out while connected, and
 * otherwise report through the view and return null or false. release unbinds and marks the
 * presenter so that a dead binder no longer triggers a rebind. The direction is held locally and
 * sent with every translate call.
 */
package com.evrovan.translate.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evrovan.header.LogUtil;

import java.util.List;

public class TranslatePresenter implements IBinder.DeathRecipient {
    private final static String TAG = "CameraTranslateActivity";
    private ITranslateAIDL remoteTranslate;
    private Intent translateIntent;
    /**
     * Volatile because the connection callbacks and binderDied, which runs on a binder thread,
     * write it while other calls read it.
     */
    private volatile boolean isConnect;
    /**
     * Starts at 1, labelled CH2EN by TranslateTypeContract; onServiceConnect sends it to the
     * service.
     */
    private volatile int translateDirection = 1;
    private ServiceConnection translateConnection;
    private final ITranslateView translateView;
    private IBinder mService;
    private Context mContext;
    /**
     * Set by release and never cleared, so after a release a later init still won't rebind on
     * binder death.
     */
    private boolean mIsRelease;
    private TranslateTypeContract translateTypeContract;

    /**
     * The field is still null here, so the default TranslateTypeContract is always installed.
     */
    public TranslatePresenter(ITranslateView translateView, ITranslateTypeContract translateTypeContract) {
        this.translateView = translateView;
        if (this.translateTypeContract == null) {
            this.translateTypeContract = new TranslateTypeContract();
        }
    }

    public TranslatePresenter(ITranslateView translateView) {
        this(translateView, null);
    }

    /**
     * Initialize the translation service<br>
     * 初始化翻译服务
     */
    public void init(Context context) {
        // Kept for loading models on connection and for rebinding in binderDied.
        mContext = context;
        translateIntent = new Intent();
        translateIntent.setClassName(context.getPackageName(), "com.evrovan.translate.service.TranslateService");
        translateIntent.setAction("com.evrovan.translate");
        translateConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LogUtil.i(TAG, "connect translate service");
                // isTranslateOk needs both this flag and remoteTranslate, so calls stay blocked
                // until both are set.
                isConnect = true;
                remoteTranslate = ITranslateAIDL.Stub.asInterface(iBinder);
                mService = iBinder;
                try {
                    // Lets binderDied run if the service process dies; if the binder is already
                    // dead this throws, and the error is only logged.
                    iBinder.linkToDeath(TranslatePresenter.this, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                //加载模型
                onServiceConnect(mContext);
                translateView.showMessage("ConnectService Thread: " + Thread.currentThread().getName());
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                LogUtil.i(TAG, "disconnect translate service");
                // The binding itself stays in place, so the system may call onServiceConnected
                // again later.
                isConnect = false;
                translateView.showMessage("DisConnectService Thread: " + Thread.currentThread().getName());
                remoteTranslate = null;
            }
        };

        bindTranslateService(context);
    }

    /**
     * Loads the six model descriptions and sends them with the current direction; subclasses may
     * override it.
     */
    protected void onServiceConnect(Context context) {
        List<TranslateModel> translateModels = ModelCreator.loadEModel(context);
        updateModels(translateModels, translateDirection);
    }

    /**
     * Models go before the direction. If updateModel throws, setTranslateType is skipped and the
     * error is only logged; updateModel's boolean result is ignored.
     */
    protected void updateModels(List<TranslateModel> translateModels, int direction) {
        try {
            remoteTranslate.updateModel(translateModels);
            remoteTranslate.setTranslateType(direction);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * release translate resources<br>
     * 释放翻译资源
     */
    public void release(Context context) {
        // Set before unbinding, so a death notice that arrives during teardown does not rebind.
        mIsRelease = true;
        unBindTranslateService(context);
        if (mService != null) {
            // Only unlinks when a connection has delivered a binder.
            mService.unlinkToDeath(this, 0);
        }
    }

    /**
     * Translation(common)<br>
     * 执行翻译(常用)
     *
     * @param content 翻译内容
     */
    public String[] translate(String[] content) {
        if (isTranslateOk()) {
            // The finally block logs the elapsed time on the success path and on the failure path
            // alike.
            long start = System.currentTimeMillis();
            try {
                return remoteTranslate.translate(translateDirection, content);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // After a failed translate, asks the service whether its certificate has
                    // expired to choose the message; if that call also fails, the generic error is
                    // shown.
                    boolean b = remoteTranslate.isCertificateExpire();
                    if (b) {
                        translateView.showMessage("证书过期");
                    } else {
                        translateView.showMessage("Translate remote error");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    translateView.showMessage("Translate remote error");
                }
            } finally {
                long end = System.currentTimeMillis();
                LogUtil.i(TAG, "IPC Translate Time: " + (end - start));
            }

        } else {
            translateView.showMessage("No connect");
        }
        // Reached when not connected or when the remote call failed.
        return null;
    }

    /**
     * Switch the direction of  translation<br>
     * 切换翻译方向
     *
     * @param translateType 翻译方向
     */
    public boolean switchTranslateType(int translateType) {
        if (isTranslateOk()) {
            try {
                int oldType = remoteTranslate.getTranslateType();
                remoteTranslate.setTranslateType(translateType);
                setTranslateType(translateType);
                LogUtil.i(TAG, "preType: " + oldType);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    private boolean isTranslateOk() {
        return isConnect && remoteTranslate != null;
    }

    /**
     * connect translate service<br>
     * 绑定翻译服务
     */
    private void bindTranslateService(Context context) {
        if (context != null) {
            LogUtil.i(TAG, "Bind service");
            // BIND_AUTO_CREATE starts the service if it is not running.
            context.bindService(translateIntent, translateConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Disconnect translate service<br>
     * 解绑翻译服务
     */
    private void unBindTranslateService(Context context) {
        if (context != null) {
            LogUtil.i(TAG, "UnBind service");
            // Must follow init, which creates translateConnection.
            context.unbindService(translateConnection);
        }
    }

    /**
     * Get translation type<br>
     * 获取当前翻译类型
     */
    public int getTranslateType() {
        return translateDirection;
    }

    /**
     * Setting the type of translation locally<br>
     * 设置本地翻译类型
     */
    public void setTranslateType(int translateDirection) {
        String text = translateTypeContract.getText(translateDirection);
        this.translateDirection = translateDirection;
        translateView.setTranslateTypeText(text);
    }

    @Override
    public void binderDied() {
        LogUtil.i(TAG, "Binder is Died, Thread: " + Thread.currentThread().getName());
        isConnect = false;
        remoteTranslate = null;
        if (!mIsRelease) {
            bindTranslateService(mContext);
        }
    }
}
