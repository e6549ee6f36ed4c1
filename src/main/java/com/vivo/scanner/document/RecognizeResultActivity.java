/*
 * Shows recognized document text in an editable field and offers copy, insert into the notes app,
 * retake, edit and back. The text comes from the OCRContent in the launching intent, joined line
 * by line, or from the text cached in the per-mode DataManager when corners and style are
 * unchanged. After recreation, it comes from the saved instance state. mode, read from the intent,
 * selects the DataManager instance and decides how retake and note insertion behave. A text
 * watcher greys out and disables copy and insert while the field is empty, and analytics events
 * are sent on display and on button taps.
 */
package com.vivo.scanner.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.scanner.R;
import com.vivo.scanner.common.IntentModeParser;
import com.vivo.scanner.common.OCRContent;
import com.vivo.scanner.util.AppUtils;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DataManager;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ReportParams;
import com.vivo.scanner.view.CaptureActivity;
import com.vivo.scanner.view.SingleModelActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecognizeResultActivity extends Activity implements View.OnClickListener {
    private ImageView backImageView;
    private TextView retakeTextView;
    private TextView addTipTextView;
    private TextView copyTextView;
    private EditText contentEditText;
    /**
     * Empty until onCreate restores saved text; setListeners compares it to choose between
     * reloading and restoring.
     */
    private String currentContent = "";
    /**
     * Created on first use and reused afterwards; dismissed in onDestroy if still showing.
     */
    private AlertDialog uninstallDialog;
    /**
     * Selects the DataManager instance; 0 and 103 have their own branches in insertIntoNotes and
     * retake, and any nonzero value hides the copy button.
     */
    private int mode = 0;
    /**
     * Used only as a parameter for click analytics.
     */
    private boolean fromAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize_result);
        Window window = getWindow();
        // Keeps the keyboard hidden on entry and resizes the window content when it opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setStatusBarColor(getColor(R.color.white));

        //重建时恢复当前内容
        if (savedInstanceState != null) {
            currentContent = savedInstanceState.getString("current_content");
        }
        // mode must be read before initViews and setListeners, since both depend on it.
        mode = getIntent().getIntExtra("mode", 0);
        fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
        initViews();
        setListeners();
        reportExposure();
    }

    private void initViews() {
        contentEditText = findViewById(R.id.recognize_result_editText);
        addTipTextView = findViewById(R.id.add_tip_textView);
        copyTextView = findViewById(R.id.copy_textView);
        backImageView = findViewById(R.id.back_imageView);
        retakeTextView = findViewById(R.id.retack);
        if (mode != 0) {
            copyTextView.setVisibility(View.GONE);
            copyTextView.setGravity(Gravity.CENTER);
        }
    }

    private void setListeners() {
        addTipTextView.setOnClickListener(this);
        copyTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        retakeTextView.setOnClickListener(this);
        // Reloads when no text was saved, or when the saved text equals the cached text in
        // DataManager. Otherwise the text the user had before recreation is restored.
        if (currentContent.equals("") || currentContent.equals(DataManager.getInstance(mode).getImagePath())) {
            loadContent();
        } else {
            contentEditText.setText(currentContent);
        }
        // The watcher is added after the initial setText, so loading the content does not run the
        // button-state change.
        contentEditText.setOnClickListener(this);
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text swaps in the pressed-look drawables and colors and makes both buttons
                // unclickable; non-empty text restores the normal selectors and clickability.
                if (contentEditText.getText().toString().equals("")) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ocr_recognize_result_add_tip_press_selector, null);
                    // setCompoundDrawables draws with the drawable's existing bounds, so the
                    // bounds are set first from the minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    addTipTextView.setCompoundDrawables(null, drawable, null, null);
                    addTipTextView.setTextColor(getResources().getColor(R.color.black_text_color_pressed));

                    drawable = getResources().getDrawable(R.drawable.ocr_recognize_result_copy_press_selector, null);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    copyTextView.setCompoundDrawables(null, drawable, null, null);
                    copyTextView.setTextColor(getResources().getColor(R.color.black_text_color_pressed));

                    addTipTextView.setClickable(false);
                    copyTextView.setClickable(false);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ocr_recognize_result_add_tip_selector, null);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    addTipTextView.setCompoundDrawables(null, drawable, null, null);
                    addTipTextView.setTextColor(getResources().getColor(R.color.ocr_recognize_result_tab_text_selector));

                    drawable = getResources().getDrawable(R.drawable.ocr_recognize_result_copy_selector, null);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    copyTextView.setCompoundDrawables(null, drawable, null, null);
                    copyTextView.setTextColor(getResources().getColor(R.color.ocr_recognize_result_tab_text_selector));

                    addTipTextView.setClickable(true);
                    copyTextView.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The edit field is one of the routed ids, so tapping it enters edit mode.
        switch (v.getId()) {
            case R.id.back_imageView:
                hideKeyboard();
                finish();
                break;
            case R.id.retack:
                retake();
                break;
            case R.id.recognize_result_editText:
                enterEditMode();
                break;
            case R.id.copy_textView:
                copyContent();
                break;
            case R.id.add_tip_textView:
                insertIntoNotes();
                break;
            default:
                break;
        }

    }

    private void copyContent() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the field's current text, including user edits, not the original OCR result.
        ClipData clipData = ClipData.newPlainText("Label", contentEditText.getText().toString());
        // The toast appears only if the clipboard service exists, but the click is reported either
        // way.
        if (cmb != null) {
            cmb.setPrimaryClip(clipData);
            showToast(getResources().getString(R.string.success_to_copy));
        }
        reportClick("botton_name=\u590d\u5236");
    }

    private void insertIntoNotes() {
        // With the notes app installed, mode 103 returns to the activity named in
        // IntentModeParser.sourceActivity with the text as note_content, and mode 0 broadcasts a
        // create-note action carrying the text. Other modes send nothing but still report the
        // click. Without the app, the install dialog is shown instead.
        if (AppUtils.isPackageInstalled("com.android.notes")) {
            if (mode == 103 && !TextUtils.isEmpty(IntentModeParser.sourceActivity)) {
                Intent intent = new Intent();
                intent.setClassName("com.android.notes", IntentModeParser.sourceActivity);
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of that activity forward
                // and delivers the intent to it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("note_content", contentEditText.getText().toString());
                // Resolution is checked first because starting an unresolvable intent throws
                // ActivityNotFoundException.
                if (AppUtils.canResolveIntent(this, intent)) {
                    startActivity(intent);
                }
            } else if (mode == 0) {
                Intent intent = new Intent("vivo.intent.action.CREATE_NEW_NOTE");
                Bundle bundle = new Bundle();
                bundle.putString("from_package", "com.vivo.scanner");
                bundle.putString("note_content", contentEditText.getText().toString());
                // setPackage limits the broadcast to the notes app.
                intent.setPackage("com.android.notes");
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }
            reportClick("botton_name=\u63d2\u5165\u4fbf\u7b7e&Jump_link=com.android.notes");

        } else {
            showInstallDialog();
        }
    }

    private void showInstallDialog() {
        if (uninstallDialog == null) {
            // dialog theme
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 51314692);
            builder.setTitle(getResources().getString(R.string.tip));
            builder.setMessage(String.format(getString(R.string.scan_app_uninstall_tips),
                    getString(R.string.notes_app_name)));
            builder.setPositiveButton(getResources().getString(R.string.install),
                    new InstallClickListener(this));
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DismissClickListener());
            uninstallDialog = builder.create();
        }
        uninstallDialog.show();
    }

    private void retake() {
        hideKeyboard();
        DataManager.getInstance(mode).reset();

        Intent intent = new Intent();
        // Mode 103 returns to SingleModelActivity with CLEAR_TOP and request code 101, passing
        // mode along. Other modes open CaptureActivity flagged as an inner launch. This activity
        // is not finished in either branch.
        if (mode == 103) {
            intent.setClass(this, SingleModelActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mode", mode);
            startActivityForResult(intent, 101);
        } else {
            intent.setClass(this, CaptureActivity.class);
            intent.putExtra("inner_intent", true);
            startActivity(intent);
        }

        reportClick("botton_name=\u91cd\u62cd");
        ReportParams.reportTextEvent(103, "2");
    }

    private void installNotesApk() {
        // Hands a fixed APK file to whatever handles ACTION_VIEW for the APK MIME type, using a
        // file Uri.
        File apkFile = new File("/system/custom/app/BBKNotes/BBKNotes.apk");
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setDataAndType(Uri.fromFile(apkFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
        startActivity(in);
    }

    private void showToast(String content) {
        // Uses the application context so the toast holds no reference to the activity.
        Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

    private void loadContent() {
        //四角和style未变时直接使用缓存的识别结果
        int status = getIntent().getIntExtra("style", -1);
        // The cache applies only when corrected corners exist, match the current corners, and the
        // intent's style equals the stored status and is not -1. Style 2 against a stored 2 with
        // equal corners reuses the text; style -1 never does.
        if (DataManager.getInstance(mode).getCorrectedCorners() != null
                && BitmapUtil.isSamePoints(DataManager.getInstance(mode).getCorners(),
                DataManager.getInstance(mode).getCorrectedCorners()) &&
                status == DataManager.getInstance(mode).getStatus() && status != -1) {
            Logger.debug("RecognizeResultActivity", "content: " + DataManager.getInstance(mode).getImagePath());
            // Reads back the text that the other branch stored through setImagePath.
            contentEditText.setText(DataManager.getInstance(mode).getImagePath());
        } else {

            String content = "";
            // Without a cache hit, the intent must carry an OCRContent under "result".
            OCRContent ocrContent = (OCRContent) getIntent().getSerializableExtra("result");
            Logger.debug("RecognizeResultActivity", "content: " + ocrContent.toString());
            // Trims each line's words and joins them with "\n", with no trailing newline: lines "
            // a" and "b " give "a\nb".
            for (int i = 0; i < ocrContent.getOcrResult().size(); i++) {
                if (i == ocrContent.getOcrResult().size() - 1) {
                    content += ((OCRContent.OcrResultBean) ocrContent.getOcrResult().get(i)).getWords().trim();
                } else {
                    content += ((OCRContent.OcrResultBean) ocrContent.getOcrResult().get(i)).getWords().trim() + "\n";
                }
            }
            contentEditText.setText(content);
            // These three updates are what the cache check above reads on a later visit.
            DataManager.getInstance(mode).setStatus(status);
            DataManager.getInstance(mode).setImagePath(content);
            DataManager.getInstance(mode).syncCorrectedCorners();
        }
        // Both branches end with the keyboard hidden.
        hideKeyboard();
    }

    public void enterEditMode() {
        reportClick("botton_name=\u7f16\u8f91");
        // After focus is taken and the field made editable, the keyboard is requested only if the
        // input method service is available.
        contentEditText.requestFocus();
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.setCursorVisible(true);
        InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (systemService != null) {
            systemService.showSoftInput(contentEditText, 0);
        }
    }

    public void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {//输入法处于活动状态
            imm.hideSoftInputFromWindow(contentEditText.getApplicationWindowToken(), 0);//隐藏软键盘
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current text, edits included, so onCreate can restore it after recreation.
        outState.putString("current_content", contentEditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog before destruction avoids a leaked window.
        if (uninstallDialog != null && uninstallDialog.isShowing()) {
            uninstallDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Static, so it holds no reference to the activity.
     */
    private static class DismissClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Holds the activity weakly; if the activity is gone, the tap only dismisses the dialog.
     */
    private static class InstallClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<RecognizeResultActivity> activityRef;

        private InstallClickListener(RecognizeResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            RecognizeResultActivity recognizeResultActivity = activityRef.get();
            if (recognizeResultActivity != null) {
                recognizeResultActivity.installNotesApk();
            }
        }
    }

    /**
     * Sent once per onCreate, with parameters derived from mode.
     */
    private void reportExposure() {
        DataCollector.getInstance().traceEvent("007|001|28|039", ReportParams.fromParam(),
                ReportParams.algorithmTypeParam(mode), ReportParams.adjustTimesParam(mode),
                ReportParams.shiftParamById(mode), ReportParams.resolutionParam(),
                ReportParams.tonesKeyParam(mode));
    }

    /**
     * Every button report shares the page and source parameters; itemName supplies the
     * button-specific content.
     */
    private void reportClick(String itemName) {
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                ReportParams.pageScanParam("11"), ReportParams.typeParam(fromAlbum), ReportParams.contentParam(itemName));
    }
}
