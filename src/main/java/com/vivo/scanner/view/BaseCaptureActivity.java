/*
 * Builds a full-screen camera scanning screen: it lays out the preview, mask, title, torch
 * controls and shutter, wires the mask, fling and click listeners, and forwards each lifecycle
 * step to a ScanController. The base never assigns scanController or modeManager, so a subclass
 * must create both in its own onCreate after super.onCreate returns, before onResume and before
 * any listener fires. The controller calls back through the ScanView methods here to reach the
 * preview texture, cover, title, flash points and torch state. Network state reaches the
 * controller from a connectivity receiver, which is registered in onStart and unregistered in
 * onStop, and from isSensorEnabled; a no-network dialog is shown in modes other than ScanQrModel.
 * The torch label blinks through two 300 ms fade animators that chain into each other through one
 * shared step counter.
 */
package com.vivo.scanner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.common.IntentModeParser;
import com.vivo.scanner.scanqr.QRCodeUtils;
import com.vivo.scanner.scanqr.ScanQrModel;
import com.vivo.scanner.translate.TranslateFragment;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.InterpolatorUtils;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.util.ScreenSize;
import com.vivo.scanner.util.ViewLayoutUtils;
import com.vivo.scanner.widget.FlashPointLayout;
import com.vivo.scanner.widget.FlingLayout;
import com.vivo.scanner.widget.MaskView;
import com.vivo.scanner.widget.ModeIndicatorView;
import com.vivo.scanner.widget.SlideView;
import com.vivo.scanner.widget.TextureCover;

/**
 * Abstract because beginAction and endAction, which the mask listener invokes around its
 * animation, are implemented by subclasses.
 */
public abstract class BaseCaptureActivity
        extends FragmentActivity
        implements View.OnClickListener, ScanView {

    private static final String TAG = "BaseCaptureActivity";

    public ModeIndicatorView modeIndicator;
    public FlingLayout flingLayout;
    public SlideView takePhotoView;
    /**
     * Assigned by the subclass; onResume, onPause, onStop, onDestroy and several listeners
     * dereference it without a null check.
     */
    public ScanController scanController;
    private FlashPointLayout bubbleLayout;
    private TextureCover textureCover;
    private MaskView maskView;
    private TextView titleView;
    private TextView flashText;
    private ImageView torchView;
    private TextureView textureView;
    private ViewGroup scanFrame;
    private ImageView scanEffectView;
    private ValueAnimator scanLineAnimator;
    private ValueAnimator hideFlashAnimator;
    private ValueAnimator showFlashAnimator;
    /**
     * Fade steps still to run in the torch-label blink; each animator end decrements it and starts
     * the opposite fade while it stays above zero, so the parity of the value decides whether the
     * blink ends visible or gone.
     */
    private int flashAnimationCount;

    /**
     * Assigned by the subclass; the mask and network callbacks read its current model to choose
     * layouts and dialogs.
     */
    public ComponentController modeManager;
    private SoundPool soundPool;
    private int beepSoundId;
    private int alertSoundId;
    private BroadcastReceiver networkReceiver;
    private AlertDialog noNetworkDialog;
    /**
     * Parsed from the launch intent and refreshed by onNewIntent; getSettingsAccess hands this
     * same instance out.
     */
    private IntentModeParser captureParams;
    /**
     * Set by the subclass while a mask animation runs; onClick and takePhoto refuse to act while
     * it is true.
     */
    public boolean touchLocked = false;
    private boolean flashOn = false;
    /**
     * Reported by isPreviewBusy; set on every back press and cleared only in onResume or after a
     * pending back action runs.
     */
    private boolean backPressed = false;
    /**
     * Stays false until the mask first reports its rectangle, so taps are ignored before the
     * preview rect and the flash layout are known.
     */
    private boolean ready = false;
    private Resources resources;

    private Runnable pendingBackAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        // Created before super.onCreate so getSettingsAccess already returns an instance while the
        // superclass restores state, for example restored fragments.
        captureParams = new IntentModeParser(getIntent());
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Layout flags and a transparent status bar let the preview draw behind the status and
        // navigation bars.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(Color.TRANSPARENT);
        resources = getResources();
        // Views are found and listeners wired here, so subclasses that call super.onCreate first
        // can use flingLayout, takePhotoView and modeIndicator right away.
        initViews();
        initSounds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh receiver is registered on each start and removed in onStop, keeping the register
        // and unregister calls paired.
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
        soundPool.release();
        if (noNetworkDialog != null) {
            // Its dismiss listener rechecks the network, which a destroyed screen must not do.
            noNetworkDialog.setOnDismissListener(null);
            if (noNetworkDialog.isShowing()) {
                noNetworkDialog.dismiss();
            }
        }
        // Zeroing the counter before cancelling matters because cancel still delivers
        // onAnimationEnd; with 0 the decrement gives -1, so no further fade is chained, and a
        // cancelled hide only sets the label gone.
        flashAnimationCount = 0;
        if (showFlashAnimator != null) {
            showFlashAnimator.cancel();
        }
        if (hideFlashAnimator != null) {
            hideFlashAnimator.cancel();
        }
        // The controller is torn down last, after sounds, dialog and animators are released.
        scanController.onDestroy();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
        scanController.onStop();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "onResume");
        super.onResume();
        // Clearing here makes isPreviewBusy false again when the screen comes back after a back
        // press that did not leave it.
        backPressed = false;
        scanController.onResume();
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "onPause");
        super.onPause();
        scanController.onPause();
        bubbleLayout.stopAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent: " + intent);
        captureParams.updateFromIntent(intent);
        // Intents flagged inner_intent only refresh the parsed settings; other intents also
        // reselect the initial mode, reparse report parameters and replace getIntent().
        if (!intent.getBooleanExtra("inner_intent", false)) {
            modeManager.selectInitialModel();
            ReportParams.parseFromIntent(intent);
            setIntent(intent);
        }
    }

    private void initViews() {
        // From Android P, content may extend into the short-edge display cutout so the preview
        // fills the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attrs);
        }
        setContentView(R.layout.activity_main);
        textureView = findViewById(R.id.texture_view);
        textureCover = findViewById(R.id.texture_cover);
        flingLayout = findViewById(R.id.model_container);
        modeIndicator = findViewById(R.id.model_menu_container);
        maskView = findViewById(R.id.scan_view);
        flashText = findViewById(R.id.flash_text);
        flashText.setOnClickListener(this);
        takePhotoView = findViewById(R.id.take_photo);
        titleView = findViewById(R.id.title_textView);
        takePhotoView.setOnClickListener(this);
        bubbleLayout = findViewById(R.id.bubble_layout);
        torchView = findViewById(R.id.torch_translate);
        torchView.setOnClickListener(this);
        scanFrame = findViewById(R.id.main_scan_frame);
        scanEffectView = findViewById(R.id.scan_effect_view);

        maskView.setMaskViewListener(new MaskView.MaskViewListener() {
            @Override
            public void onMaskAnimationStart() {
                beginAction();
            }

            @Override
            public void onMaskAnimationEnd() {
                endAction();
            }

            @Override
            public void onRectChanged(RectF rectF) {
                Rect maskRect = new Rect();
                rectF.round(maskRect);
                // Title bottom margin equals screen height minus mask bottom plus an extra margin,
                // e.g. 2340 - 1500 + 60 = 900 px, putting the title's bottom edge 60 px above the
                // mask's bottom when its parent spans the screen.
                final int extraBottomMargin =
                        getResources().getDimensionPixelSize(R.dimen.ai_scan_title_margin_bottom);
                ViewLayoutUtils.setBottomMargin(titleView,
                        ScreenSize.getHeight() - maskRect.bottom + extraBottomMargin);
                modeManager.getCurrentModel().setPreviewRect(maskRect);
                layoutFlashForRect(maskRect);
                // A flash point type of -1 leaves the bubble layout at its current bounds; any
                // other type fits it to the mask.
                if (modeManager.getCurrentModel().getFlashPointType() != -1) {
                    ViewLayoutUtils.setBounds(bubbleLayout, maskRect);
                }
                // First rect report unblocks onClick.
                ready = true;
            }
        });
        flingLayout.setOnFlingListener(new FlingLayout.OnFlingListener() {
            @Override
            public void onFlingLeft() {
                // Fling left moves to the next tab index and fling right to the previous one;
                // range handling is left to snapToTab.
                modeIndicator.snapToTab(modeIndicator.getCurrentModeIndicatorIndex() + 1, false);
            }

            @Override
            public void onFlingRight() {
                modeIndicator.snapToTab(modeIndicator.getCurrentModeIndicatorIndex() - 1, false);
            }
        });
        flingLayout.setOnFingerMoveListener((delta) -> scanController.onFingerMove(delta));
    }

    private void initSounds() {
        // At most two sounds play at once, on the system stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        beepSoundId = soundPool.load(this, R.raw.beep, 1);
        alertSoundId = soundPool.load(this, R.raw.beep, 1);
    }

    @Override
    public void onClick(View v) {
        // Rejected taps return before startTiming, so only accepted taps start a timing
        // measurement.
        if (touchLocked || !ready) {
            return;
        }
        ReportParams.startTiming();
        switch (v.getId()) {
            case R.id.take_photo:
                // Without a network the shutter tap does nothing here.
                if (AppUtils.isNetworkAvailable(this)) {
                    takePhoto();
                }
                break;
            case R.id.torch_translate:
            case R.id.flash_text:
                // Both torch controls toggle the same torch; which one is visible depends on the
                // focus mode chosen in layoutFlashForRect.
                scanController.toggleTorch();
                break;
        }
    }

    @Override
    public TextureView getPreviewTexture() {
        return textureView;
    }

    @Override
    public TextureCover getPreviewCover() {
        return textureCover;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public FlashPointLayout getFlashPoint() {
        return bubbleLayout;
    }

    /**
     * Parameter Note: toFragment, the destination model; fromFragment, the source model.
     */
    @Override
    public void switchFragment(BaseScanFragment fromFragment, BaseScanFragment toFragment) {
        // A null target leaves mask, controller and shutter unchanged.
        if (toFragment == null) {
            return;
        }
        maskView.setMode(toFragment.getCameraFacing());
        scanController.onModeSwitched(fromFragment, toFragment);
        // On the first selection there is no source, so -1 is passed as the source index.
        if (fromFragment == null) {
            takePhotoView.switchMode(-1, toFragment.getModeIndex());
        } else {
            takePhotoView.switchMode(fromFragment.getModeIndex(), toFragment.getModeIndex());
        }
        // Shutter clickability follows the target mode.
        takePhotoView.setClickable(toFragment.isTakePhotoEnabled());
    }

    @Override
    public void enableCameraControls() {
        // With the torch on, the label appears at once at full alpha. With it off, the label
        // blinks three times; see showFlash.
        if (flashOn) {
            flashText.setAlpha(1.0F);
            flashText.setSelected(true);
            flashText.setText(R.string.tap_close);
            flashText.setVisibility(View.VISIBLE);
        } else {
            showFlash(3);
        }
    }

    @Override
    public void disableCameraControls() {
        hideFlashAnimated();
    }

    @Override
    public void showTorchOn() {
        flashOn = true;
        // Translate mode shows the torch as an icon; other modes use the text label, whose text
        // and selection reflect the state.
        if (modeManager.getCurrentModel() instanceof TranslateFragment) {
            torchView.setSelected(true);
        } else {
            flashText.setSelected(true);
            flashText.setText(R.string.tap_close);
            // Cuts short any running blink so it ends on a show with the label visible.
            updateFlashState();
        }
    }

    @Override
    public void showTorchOff() {
        flashOn = false;
        if (modeManager.getCurrentModel() instanceof TranslateFragment) {
            torchView.setSelected(false);
        } else {
            flashText.setSelected(false);
            // Turning off only updates text and selection; visibility stays whatever the blink or
            // layout left it.
            flashText.setText(R.string.tap_open);
        }
    }

    @Override
    public boolean isTorchOn() {
        return flashOn;
    }

    @Override
    public boolean isTorchSwitchOn() {
        // Reports whether the label is visible, not whether the torch is lit; isTorchOn gives the
        // torch state.
        return flashText.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isSensorEnabled() {
        // Without the network permission the check is skipped and true is returned; otherwise the
        // result is live network availability.
        if (!QRCodeUtils.hasAuthNetPermission()) {
            return true;
        }
        boolean hasNetwork = AppUtils.isNetworkAvailable(this);
        if (hasNetwork) {
            scanController.setNetworkAvailable(true);
            onNetworkAvailable();
        } else {
            scanController.setNetworkAvailable(false);
            // QR mode keeps working offline, so only other modes raise the no-network dialog.
            if (!(modeManager.getCurrentModel() instanceof ScanQrModel)) {
                showNoNetworkDialog();
            }
        }
        return hasNetwork;
    }

    @Override
    public void showCaptureFeedback() {
        playSound(beepSoundId);
    }

    @Override
    public IntentModeParser getSettingsAccess() {
        return captureParams;
    }

    public ScanController getScanController() {
        return scanController;
    }

    public void takePhoto() {
        if (!touchLocked) {
            scanController.takePicture();
        }
    }

    public void playAlertSound() {
        playSound(alertSoundId);
    }

    private void playSound(final int soundId) {
        // Posted to the application handler; the notification-stream volume is read when the task
        // runs, and a muted stream plays nothing.
        ScanApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null
                        && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    // Full volume on both channels, priority 0, no loop, normal rate.
                    soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        });
    }

    public void showNoNetworkDialog() {
        // The dialog is built once and reused; later calls only show it again if it is hidden.
        if (noNetworkDialog == null) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this, 51314692);
            builder.setTitle(R.string.dialog_no_network_title)
                    .setMessage(R.string.dialog_no_network_message)
                    .setPositiveButton(R.string.dialog_no_network_positive_button,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the system settings screen.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_no_network_negative_button, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Each dismissal rechecks the network and updates the controller,
                            // calling onNetworkAvailable when it is back.
                            if (AppUtils.isNetworkAvailable(BaseCaptureActivity.this)) {
                                scanController.setNetworkAvailable(true);
                                onNetworkAvailable();
                            } else {
                                scanController.setNetworkAvailable(false);
                            }
                        }
                    });
            noNetworkDialog = builder.create();
            noNetworkDialog.show();
        } else if (!noNetworkDialog.isShowing()) {
            noNetworkDialog.show();
        }
    }

    public void startScanAnimation(Rect rect) {
        // A running scan line is left alone, so repeated calls do not restart it.
        if (scanLineAnimator != null && scanLineAnimator.isRunning()) {
            return;
        }
        // Geometry comes from the rect of the first call only; later calls reuse the animator and
        // ignore a different rect.
        if (scanLineAnimator == null) {
            ViewLayoutUtils.setBounds(scanFrame, rect);
            ViewLayoutUtils.setSize(scanEffectView, rect.width(), rect.height());
            // The line slides from one rect height above into place, e.g. height 800 gives -800 to
            // 0, over 1500 ms, restarting forever.
            scanLineAnimator = ValueAnimator.ofFloat(-1 * rect.height(), 0);
            scanLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    scanEffectView.setTranslationY(currentValue);
                }
            });
            scanLineAnimator.setInterpolator(
                    InterpolatorUtils.createDecelerateInterpolator());
            scanLineAnimator.setDuration(1500L);
            scanLineAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        scanLineAnimator.start();
        scanFrame.setVisibility(View.VISIBLE);
        scanEffectView.setVisibility(View.VISIBLE);
    }

    public void stopScanAnimation() {
        // Frame and line are hidden only when the animator was running.
        if (scanLineAnimator != null && scanLineAnimator.isRunning()) {
            scanLineAnimator.cancel();
            scanFrame.setVisibility(View.GONE);
            scanEffectView.setVisibility(View.GONE);
        }
    }

    // 闪光灯按钮的闪烁动画，count 为显示次数
    private void showFlash(int count) {
        // During a show, 1 lets it end visible; during a hide, 2 runs the hide then one show, also
        // ending visible.
        if (isFlashShowAnimating()) {
            Logger.debug(TAG, "show animation on when showFlash()");
            flashAnimationCount = 1;
        } else if (isFlashHideAnimating()) {
            Logger.debug(TAG, "hide animation on when showFlash()");
            flashAnimationCount = 2;
        } else if (flashText.getVisibility() != View.VISIBLE) {
            Logger.debug(TAG, "showFlash()");
            flashText.setVisibility(View.VISIBLE);
            // -1 代表当前处于 show动画 中，移除一次，还剩 hide，show动画
            flashAnimationCount = count * 2 - 1;
            // count 3 gives 5 steps: show, hide, show, hide, show, ending visible; a label already
            // visible and idle is left as is.
            startShowFlashAnimation();
        }
    }

    private void updateFlashState() {
        // Called when the torch turns on. It cuts a running blink short so it ends on a show with
        // the label visible, using the same counts as showFlash.
        if (isFlashShowAnimating()) {
            flashAnimationCount = 1;
        } else if (isFlashHideAnimating()) {
            flashAnimationCount = 2;
        }
    }

    private void hideFlashAnimated() {
        // During a show, 2 runs it out and then one hide; during a hide, 1 lets it finish; either
        // way the label ends gone.
        if (isFlashShowAnimating()) {
            Logger.debug(TAG, "show animation on when hideFlash()");
            flashAnimationCount = 2;
        } else if (isFlashHideAnimating()) {
            Logger.debug(TAG, "hide animation on when hideFlash()");
            flashAnimationCount = 1;
        } else if (flashText.getVisibility() != View.GONE) {
            Logger.debug(TAG, "hideFlash()");
            // hide前加show，给一次渐变的机会
            flashText.setVisibility(View.VISIBLE);
            // One step: a single hide fade, after which the label is set gone; a label already
            // gone and idle is left as is.
            flashAnimationCount = 1;
            startHideFlashAnimation();
        }
    }

    private boolean isFlashShowAnimating() {
        // isStarted is true from start() until the animator ends or is cancelled.
        return showFlashAnimator != null && showFlashAnimator.isStarted();
    }

    private boolean isFlashHideAnimating() {
        return hideFlashAnimator != null && hideFlashAnimator.isStarted();
    }

    private void startShowFlashAnimation() {
        // Built lazily once and reused; its end listener hands off to the hide animator while
        // steps remain.
        if (showFlashAnimator == null) {
            showFlashAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            showFlashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    if (flashText != null) {
                        flashText.setAlpha(currentValue);
                    }
                }
            });
            showFlashAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Decrement before the test, so a count of 1 ends the chain here with the
                    // label visible.
                    if (--flashAnimationCount > 0) {
                        Logger.debug(TAG, "show flash animation end, start hide animation, count : "
                                + flashAnimationCount);
                        startHideFlashAnimation();
                    } else {
                        Logger.debug(TAG, "show flash animation end, finish");
                    }
                }
            });
            showFlashAnimator.setDuration(300);
        }
        showFlashAnimator.start();
    }

    private void startHideFlashAnimation() {
        if (hideFlashAnimator == null) {
            hideFlashAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            hideFlashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    if (flashText != null) {
                        flashText.setAlpha(currentValue);
                    }
                }
            });
            hideFlashAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Mirror of the show listener; the chain can end on either animator, and it is
                    // the counter that picks which.
                    if (--flashAnimationCount > 0) {
                        Logger.debug(TAG, "hide flash animation end, start show animation, count : "
                                + flashAnimationCount);
                        startShowFlashAnimation();
                    } else {
                        Logger.debug(TAG, "hide flash animation end, finish set flash gone");
                        // Setting the label gone after the last hide is what makes showFlash start
                        // a fresh blink next time.
                        flashText.setVisibility(View.GONE);
                    }
                }
            });
            hideFlashAnimator.setDuration(300);
        }
        hideFlashAnimator.start();
    }

    // 在mask动画变化并触发，进行开关闪光灯在mask下边的布局
    private void layoutFlashForRect(Rect maskRect) {
        if (maskRect != null) {
            // Focus mode picks the torch control: 0 puts the label above the mask bottom, 1 below
            // it, 2 swaps in the icon; other values change nothing.
            int flashStyle = modeManager.getCurrentModel().getFocusMode();
            switch (flashStyle) {
                case 0:
                    torchView.setVisibility(View.GONE);
                    ViewLayoutUtils.setTopMargin(flashText, maskRect.bottom
                            - resources.getDimensionPixelOffset(R.dimen.flash_normal_margin));
                    flashText.setText(flashOn ? R.string.tap_close : R.string.tap_open);
                    flashText.setSelected(flashOn);
                    flashText.setAlpha(1.0F);
                    // With the torch on, the label must stay visible; with it off, visibility is
                    // left to the blink animations.
                    if (flashOn) {
                        flashText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    torchView.setVisibility(View.GONE);
                    ViewLayoutUtils.setTopMargin(flashText, maskRect.bottom
                            + resources.getDimensionPixelOffset(R.dimen.flash_scan_margin));
                    flashText.setText(flashOn ? R.string.tap_close : R.string.tap_open);
                    flashText.setSelected(flashOn);
                    flashText.setAlpha(1.0F);
                    if (flashOn) {
                        flashText.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    flashText.setVisibility(View.GONE);
                    torchView.setVisibility(View.VISIBLE);
                    torchView.setSelected(flashOn);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty hook called whenever the network is found available; subclasses override it.
     */
    public void onNetworkAvailable() {
    }

    @Override
    public void onBackPressed() {
        // Set before the controller check, so an intercepted press leaves isPreviewBusy true until
        // the next onResume.
        backPressed = true;
        if (scanController.interceptBackPressed()) {
            Logger.debug(TAG, "ignore back key");
            return;
        }
        // A pending action runs once, just before the default back handling, and is then cleared.
        if (pendingBackAction != null) {
            pendingBackAction.run();
            backPressed = false;
            pendingBackAction = null;
        }
        super.onBackPressed();
    }

    @Override
    public boolean isPreviewBusy() {
        return backPressed;
    }

    public void restartScanning() {
        scanController.restartScanning();
    }

    /**
     * Same network handling as isSensorEnabled, run on each connectivity broadcast, plus closing
     * the dialog once the network returns.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "mNetworkReceiver: onReceive");
            if (!QRCodeUtils.hasAuthNetPermission()) {
                return;
            }
            if (AppUtils.isNetworkAvailable(BaseCaptureActivity.this)) {
                scanController.setNetworkAvailable(true);
                onNetworkAvailable();
                // Dismissing here also fires the dialog's dismiss listener, which rechecks the
                // network itself.
                if (noNetworkDialog != null && noNetworkDialog.isShowing()) {
                    noNetworkDialog.dismiss();
                }
            } else {
                scanController.setNetworkAvailable(false);
                if (!(modeManager.getCurrentModel() instanceof ScanQrModel)) {
                    showNoNetworkDialog();
                }
            }
        }
    }
}
