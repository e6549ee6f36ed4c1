/*
 * Runs the network expiry check off the main thread: doInBackground asks a VerifyTask about the
 * first Context, and onPostExecute passes the Boolean to the listener, if one was given.
 */
package com.evrovan.verify;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步获取证书验证
 */

class AsyncVerifyTask extends AsyncTask<Context, String, Boolean> {
    private final VerifyTask baseTask;
    private final CertificateManager.NetVerifyListener mNetVerifyListener;

    AsyncVerifyTask(CertificateManager.NetVerifyListener listener) {
        mNetVerifyListener = listener;
        baseTask = new VerifyTask();
    }

    @Override
    protected Boolean doInBackground(Context... contexts) {
        // Only the first Context is used, so execute must be given at least one.
        return baseTask.isExpireByNet(contexts[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (mNetVerifyListener != null) {
            mNetVerifyListener.onExpireResult(aBoolean);
        }
    }


}
