/*
 * Capture screen limited to one scan mode. onCreate builds a non-AI ComponentController, which
 * picks one mode from the settings model id, plus a ScanPresenter, binds the slide view and mode
 * indicator, selects the initial mode, then inflates the bar with back and choose-photo buttons
 * and fits its margins to notch or hole screens. Without network permission an agreement dialog is
 * shown: agreeing grants permission and continues, while rejecting or dismissing closes the
 * screen. beginAction and endAction lock and unlock touch input and each restart scanning.
 */
package com.vivo.scanner.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.vivo.scanner.R;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.util.AgreementDialogs;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;

public class SingleModelActivity extends BaseCaptureActivity {
    private ImageView backButton;
    private ImageView choosePhotoButton;
    private int captureMode;

    @Override
    protected void onCreate(Bundle saturedBundle) {
        super.onCreate(saturedBundle);
        ReportParams.parseFromIntent(getIntent());

        // A non-null bundle means the activity is being recreated, so the controller removes
        // system-restored fragments; false selects single-mode behavior.
        modeManager = new ComponentController(this, this, flingLayout,
                saturedBundle != null, false);
        scanController = new ScanPresenter(this, this, modeManager);
        scanController.init();
        // Both views are bound before selectInitialModel, which moves the indicator to the chosen
        // mode.
        modeManager.bindSlideView(takePhotoView);
        modeManager.bindIndicator(modeIndicator);
        modeManager.selectInitialModel();

        View bottomLayout = ((ViewStub) findViewById(R.id.tapbar_layout_sep_stub)).inflate();
        choosePhotoButton = bottomLayout.findViewById(R.id.choose_photo);
        backButton = bottomLayout.findViewById(R.id.back_imageView);
        // Without a notch the bar gets one top margin; on a hole screen the buttons are inset and
        // the bar's top margin is set again, so when both apply the hole-screen value wins because
        // it is set last.
        if (!DisplayUtil.hasNotch()) {
            ((ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams()).setMargins(0,
                    getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_toiop_with_groove), 0, 0);
            bottomLayout.requestLayout();
        }
        if (DisplayUtil.isHoleScreen()) {
            ViewGroup.MarginLayoutParams backBtnLp = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            ViewGroup.MarginLayoutParams chooseBtnLp = (ViewGroup.MarginLayoutParams) choosePhotoButton
                    .getLayoutParams();
            backBtnLp.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.margin_with_hole));
            chooseBtnLp.setMarginEnd(getResources().getDimensionPixelOffset(R.dimen.margin_with_hole));

            ((ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams()).setMargins(0,
                    getResources().getDimensionPixelOffset(R.dimen.top_bar_btn_margin_top_with_hole), 0, 0);
        }
        choosePhotoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The launch intent's mode decides two things: 106 hides the gallery button here, and 108
        // picks the terms-dialog variant in initViews.
        captureMode = getIntent().getIntExtra("mode", 0);
        if (captureMode == 106) {
            // this mode offers no picking of an image from the gallery
            choosePhotoButton.setVisibility(View.GONE);
        }

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter gets the result first; it is passed to the superclass only when the
        // presenter returns false.
        if (!scanController.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("SingleModelActivity", "onNewIntent: " + intent);
        // Intents flagged inner_intent are not treated as a new launch, so the report parameters
        // and getIntent keep their earlier values.
        if (!intent.getBooleanExtra("inner_intent", false)) {
            ReportParams.parseFromIntent(intent);
            setIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (QRCodeUtils.hasAuthNetPermission()) {
            DataCollector.getInstance().traceEvent("001|001|28|039", ReportParams.fromParam());
        }
    }

    /**
     * Without permission onStart sent no launch event, so onAgreed sends it once permission has
     * just been granted.
     */
    private void initViews() {
        if (QRCodeUtils.hasAuthNetPermission()) {
            scanController.setAuthNetPermission(true);
            isSensorEnabled();
        } else {
            scanController.setAuthNetPermission(false);
            AgreementListener listener = new AgreementListener() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    QRCodeUtils.setAuthNetPermission(true);
                    scanController.setAuthNetPermission(true);
                    isSensorEnabled();
                    DataCollector.getInstance().traceEvent("001|001|28|039", ReportParams.fromParam());
                }

                @Override
                public void onRejected() {
                    super.onRejected();
                    finish();
                }

                @Override
                public void onDismissed() {
                    super.onDismissed();
                    finish();
                }
            };
            // Mode 108 gets the terms dialog, every other mode the network permission dialog; both
            // report through the same listener.
            if (captureMode == 108) {
                AgreementDialogs.getInstance().showNetTermsDialog(this, listener);
            } else {
                AgreementDialogs.getInstance().showNetPermissionDialog(this, listener);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.choose_photo:
                scanController.choosePhoto();
                break;
            case R.id.back_imageView:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void beginAction() {
        // The touchLocked guard makes repeated calls do nothing, so scanning is restarted only on
        // an actual change of lock state.
        if (touchLocked) {
            return;
        }
        flingLayout.setTouchLocked(true);
        modeIndicator.setTouchLocked(true);
        backButton.setClickable(false);
        choosePhotoButton.setClickable(false);
        scanController.restartScanning();
        touchLocked = true;
    }

    @Override
    public void endAction() {
        // Mirrors beginAction: it runs only when locked, and it re-enables the same four controls
        // before restarting scanning.
        if (!touchLocked) {
            return;
        }
        flingLayout.setTouchLocked(false);
        modeIndicator.setTouchLocked(false);
        backButton.setClickable(true);
        choosePhotoButton.setClickable(true);
        scanController.restartScanning();
        touchLocked = false;
    }
}
