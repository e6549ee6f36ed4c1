/*
 * Activity that serves as the view for a TranslatePresenter. It creates the presenter once, binds
 * the service on every onStart and unbinds it on every onStop, so translation only works while the
 * activity is started. Messages appear as toasts, and the direction label goes into a TextView
 * that callers supply.
 */
package com.evrovan.translate.service;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

public class TranslateActivity extends Activity implements ITranslateView {

    private TextView switchLangView;
    private TranslatePresenter translatePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translatePresenter = new TranslatePresenter(this);
    }

    @Override
    public synchronized void onStart() {
        super.onStart();
        translatePresenter.init(this);
    }

    /**
     * 解绑翻译服务
     */
    @Override
    public synchronized void onStop() {
        super.onStop();
        translatePresenter.release(this);
    }

    /**
     * 设置显示翻译类型的控件
     */
    public void setSwitchLangView(TextView switchLangView) {
        this.switchLangView = switchLangView;
    }

    /**
     * 翻译接口
     */
    public String[] translate(String[] data) {
        return translatePresenter.translate(data);
    }

    @Override
    public void showMessage(String s) {
        Toast.makeText(TranslateActivity.this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setTranslateTypeText(String s) {
        if (switchLangView != null) {
            switchLangView.setText(s);
        }
    }

    /**
     * Switch the direction of  translation<br>
     * 切换翻译方向
     *
     * @param direction 翻译方向
     */
    public synchronized void switchLanguageType(int direction) {
        translatePresenter.switchTranslateType(direction);
    }
}
