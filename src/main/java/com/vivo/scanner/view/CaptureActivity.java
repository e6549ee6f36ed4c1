/*
 * Concrete capture screen: after the base onCreate builds the views, it creates the
 * ComponentController and ScanPresenter the base depends on, binds them to the shutter and mode
 * indicator, and inflates a top bar with photo-picker and help buttons placed around notch or hole
 * cameras. On each start it either records the network permission and checks the network, or opens
 * GuideActivity for a result whose answer finishes the screen or grants the permission. Touch
 * locking around mask animations is implemented here, and a returning network triggers an update
 * check that marks the help icon through a weakly referenced callback.
 */
package com.vivo.scanner.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.vivo.scanner.R;
import com.vivo.scanner.network.AutoUpdateUtils;
import com.vivo.scanner.network.UpdateCallback;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;

import java.lang.ref.WeakReference;

public class CaptureActivity extends BaseCaptureActivity {
    private static final String TAG = "CaptureActivity";

    private ImageView choosePhotoView;
    private ImageView questionMarkView;
    /** The guide is open: the onStart on its return runs before its answer arrives. */
    private boolean guideOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        ReportParams.parseFromIntent(getIntent());
        // Created only after super.onCreate, since it is handed flingLayout and the base views.
        modeManager = new ComponentController(this, this, flingLayout, savedInstanceState != null, true);
        scanController = new ScanPresenter(this, this, modeManager);
        // The presenter is initialised before the views are bound and the first mode is selected.
        scanController.init();
        modeManager.bindSlideView(takePhotoView);
        modeManager.bindIndicator(modeIndicator);
        modeManager.selectInitialModel();

        ViewStub stub = findViewById(R.id.topbar_layout_stub);
        View topbarView = stub.inflate();
        choosePhotoView = topbarView.findViewById(R.id.choose_photo);
        questionMarkView = topbarView.findViewById(R.id.question_mark);
        // Without a notch the top bar gets a fixed top margin.
        if (!DisplayUtil.hasNotch()) {
            ((ViewGroup.MarginLayoutParams) stub.getLayoutParams()).setMargins(0, getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_toiop_with_groove), 0, 0);
            stub.requestLayout();
        }
        // For hole screens the buttons move inward and the top margin is replaced, so on a device
        // with no notch and a hole, this margin is the one kept.
        if (DisplayUtil.isHoleScreen()) {
            ViewGroup.MarginLayoutParams chooselayoutParams = (ViewGroup.MarginLayoutParams) choosePhotoView.getLayoutParams();
            ViewGroup.MarginLayoutParams questionlayoutParams = (ViewGroup.MarginLayoutParams) questionMarkView.getLayoutParams();
            chooselayoutParams.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.margin_with_hole));
            questionlayoutParams.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.margin_with_hole));
            ((ViewGroup.MarginLayoutParams) stub.getLayoutParams()).setMargins(0, getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_top_with_hole), 0, 0);
        }
        choosePhotoView.setOnClickListener(this);
        questionMarkView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        Logger.debug(TAG, "onStart");
        super.onStart();
        // With the permission, the controller is told and isSensorEnabled runs its network check
        // and dialog logic.
        if (QRCodeUtils.hasAuthNetPermission()) {
            DataCollector.getInstance().traceEvent("001|001|28|039", ReportParams.fromParam());
            scanController.setAuthNetPermission(true);
            isSensorEnabled();
        } else {
            scanController.setAuthNetPermission(false);
            // Request code 1 pairs with onActivityResult; the flag keeps a second guide from
            // opening on the start that follows its return.
            if (!guideOpen) {
                guideOpen = true;
                Intent intent = new Intent(CaptureActivity.this, GuideActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for any result of the guide, even with no data, so a start where the permission
        // is still missing can open the guide again.
        if (1 == requestCode) {
            guideOpen = false;
        }
        if (1 == requestCode && null != data) {
            String result = data.getStringExtra("result");
            // exit finishes the screen and continue stores the permission, both case-insensitive;
            // an empty or other answer changes nothing.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("exit")) {
                finish();
            } else if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("continue")) {
                QRCodeUtils.setAuthNetPermission(true);
                scanController.setAuthNetPermission(true);
                modeManager.reportCurrentModel();
            }
        } else if (scanController.handleActivityResult(requestCode, resultCode, data)) {
        } else {
            // Reached only for other request codes that the controller did not handle.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNetworkAvailable() {
        // The callback holds the activity weakly, so a pending update check does not keep a closed
        // screen alive.
        AutoUpdateUtils.getInstance().checkUpdate(this, new CaptureActivity.QuestionMarkCallback(this));
    }

    @Override
    public void beginAction() {
        // Repeat calls are ignored while locked; locking blocks flings, tab changes and the
        // top-bar buttons, and scanning restarts.
        if (touchLocked) {
            return;
        }
        flingLayout.setTouchLocked(true);
        modeIndicator.setTouchLocked(true);
        choosePhotoView.setClickable(false);
        questionMarkView.setClickable(false);
        scanController.restartScanning();
        touchLocked = true;
    }

    @Override
    public void endAction() {
        // Undoes beginAction only when locked, restarting scanning again.
        if (!touchLocked) {
            return;
        }
        flingLayout.setTouchLocked(false);
        modeIndicator.setTouchLocked(false);
        choosePhotoView.setClickable(true);
        questionMarkView.setClickable(true);
        scanController.restartScanning();
        touchLocked = false;
    }

    @Override
    public void onClick(View v) {
        // The base guard only returns from super, so the top-bar cases rely on beginAction making
        // their buttons unclickable while locked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.choose_photo:
                scanController.choosePhoto();
                break;
            case R.id.question_mark:
                scanController.showHelp();
                DataCollector.getInstance().traceEvent("001|005|01|039", ReportParams.fromParam());
                break;
        }
    }

    /**
     * Static with a weak reference, so a late update result never holds the activity.
     */
    static class QuestionMarkCallback implements UpdateCallback {

        private WeakReference<CaptureActivity> activityRef;

        public QuestionMarkCallback(CaptureActivity activity) {
            activityRef = new WeakReference<CaptureActivity>(activity);
        }

        @Override
        public void onUpdateResult(boolean hasNewVersion) {
            // Gives up if the activity was collected or its help icon is missing; otherwise a new
            // version shows the icon with a dot.
            if (activityRef.get() == null || activityRef.get().questionMarkView == null) {
                return;
            }
            activityRef.get().questionMarkView
                    .setImageResource(hasNewVersion ? R.drawable.question_mark_with_dot_selector :
                            R.drawable.question_mark_selector);
        }
    }
}
