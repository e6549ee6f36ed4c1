/*
 * Shows a source text next to its translation and lets the user edit the source to retranslate it,
 * read the translation aloud, or copy it. Edits are debounced onto a background HandlerThread,
 * where TranslateHandler calls the TranslationPresenter. The presenter's TranslationCallback
 * methods then post to UiHandler, which updates destTextView and the translating label on the main
 * thread. Reading aloud splits the translation into segments of at most MAX_TTS_LIMIT characters
 * and plays them one after another through PlayManager, starting each next segment from
 * onComplete. The player callbacks drive the reading flag, and setReadingState keeps the read icon
 * and audio focus in step with that flag.
 */
package com.vivo.scanner.translate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.transonline.online.play.PlayError;
import com.evrovan.transonline.online.play.PlayListener;
import com.evrovan.transonline.online.play.PlayManager;
import com.evrovan.transonline.online.play.mp3.AudioBean;
import com.vivo.scanner.R;
import com.vivo.scanner.ScanApplication;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.LanguageUtils;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.NetworkUtils2;
import com.vivo.scanner.util.ReportParams;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TranslateResultActivity extends Activity implements View.OnClickListener, PlayListener,
        TranslationCallback {

    private static final String TAG = "TranslateResultActivity";

    /**
     * Background message: translate the text carried in obj.
     */
    private static final int MSG_TRANSLATE = 1;

    /**
     * UI-thread messages handled by UiHandler; MSG_TRANSLATE_ERROR may carry a toast text in obj.
     */
    private static final int MSG_SHOW_NETWORK_DIALOG = 2;

    private static final int MSG_UPDATE_TRANSLATE = 3;

    private static final int MSG_TRANSLATE_ERROR = 4;

    /**
     * Longest piece of the translation sent to PlayManager in one call; longer text is split by
     * splitText.
     */
    private static final int MAX_TTS_LIMIT = 330;

    private static final int AUDIO_FOCUS_LOSS = AudioManager.AUDIOFOCUS_LOSS;

    private static final int AUDIO_FOCUS_LOSS_TRANSIENT = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;

    private static final int AUDIO_FOCUS_GAIN_TRANSIENT = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;

    /**
     * Intent extra keys read in readIntentExtras and initViews.
     */
    private static final String ENTER_FROM_CAMERA = "from_camera";

    private static final String ORIGINAL_TEXT_ARG = "original_text";

    private static final String TRANSLATE_TEXT_ARG = "translate_text";

    private static final String FROM_LAN_ARG = "fromLan";

    private static final String TO_LAN_ARG = "toLan";

    private ImageView backImageView;

    private EditText sourceEditText;

    private TextView destTextView;

    private TextView readTextView;

    private TextView copyTextView;

    private TextView translatingView;

    /**
     * Worker thread whose looper runs TranslateHandler, so translation requests are issued off the
     * main thread; it is quit in onDestroy.
     */
    private HandlerThread translateThread;

    private TranslateHandler translateHandler;

    /**
     * Created along with the activity, so it is bound to the main looper.
     */
    private UiHandler uiHandler = new UiHandler(this);

    private TranslationPresenter translator;

    private PlayManager playManager;

    private AlertDialog networkDialog;

    private AnimationDrawable readAnim;

    private Drawable readIdleDrawable;

    private AudioManager audioManager;

    /**
     * One transient focus request object used by updateReadingUi both to request and to abandon
     * focus.
     */
    private AudioFocusRequest audioFocusRequest;

    /**
     * True between onPause and onResume; onStart checks it to stop audio that starts while the
     * activity is in the background.
     */
    private boolean paused;

    /**
     * Written only by setReadingState, so the read icon and audio focus stay in step with it.
     */
    private boolean reading = false;

    /**
     * Holds the extra shown at start, then each joined onSuccess result; the source watcher
     * compares it with the trimmed source text.
     */
    private String translatedText;

    private String toLanguage;

    /**
     * Language-pair index from LanguageUtils, passed with every translate request.
     */
    private int translateType;

    /**
     * Position in segments of the piece now playing; onComplete advances it.
     */
    private int segmentIndex;

    private ArrayList<String> segments = new ArrayList<>();

    private boolean fromCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScanApplication.getInstance().initCertificate();
        Window window = getWindow();
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setStatusBarColor(getColor(R.color.white));
        setContentView(R.layout.activity_translate_result);

        // Order matters: initViews reads the intent and builds translateHandler, which the text
        // watcher added in bindListeners posts to.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    private void readIntentExtras() {
        // Defaults to false, so a missing extra counts as not coming from the camera; typeParam
        // receives the negated flag.
        fromCamera = getIntent().getBooleanExtra(ENTER_FROM_CAMERA, false);
        DataCollector.getInstance().traceEvent("022|001|28|039", ReportParams.fromParam(),
                ReportParams.typeParam(!fromCamera), ReportParams.rtNdParam("7-2"));
    }

    private void initViews() {
        sourceEditText = findViewById(R.id.source_editText);
        destTextView = findViewById(R.id.dest_textView);
        readTextView = findViewById(R.id.read_textView);
        copyTextView = findViewById(R.id.copy_textView);
        translatingView = findViewById(R.id.tv_translating);

        backImageView = findViewById(R.id.back_imageView);
        backImageView.setOnClickListener(this);

        // The source text is set before bindListeners attaches the watcher, so filling it here
        // does not trigger a translation.
        if (getIntent() != null) {
            sourceEditText.setText(getIntent().getStringExtra(ORIGINAL_TEXT_ARG));
            destTextView.setText(getIntent().getStringExtra(TRANSLATE_TEXT_ARG));
            translatedText = getIntent().getStringExtra(TRANSLATE_TEXT_ARG);
            String fromLanguage = getIntent().getStringExtra(FROM_LAN_ARG);
            Logger.debug(TAG, "fromLan: " + fromLanguage);
            toLanguage = getIntent().getStringExtra(TO_LAN_ARG);
            // The from/to pair is turned into one index for translation, and toLanguage is kept
            // for the read-aloud call.
            translateType = LanguageUtils.getLanguagePairIndex(fromLanguage, toLanguage);
            Logger.debug(TAG, "translateType: " + translateType);
        }

        // The thread must be started before its looper is fetched, because getLooper returns null
        // for a thread that has not started.
        translateThread = new HandlerThread("translate_result");
        translateThread.start();
        translateHandler = new TranslateHandler(this, translateThread.getLooper());
        translator = new TranslationPresenterImpl(this);

        playManager = new PlayManager();
        readAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.ai_scan_read_anim, null);
        readIdleDrawable = getResources().getDrawable(R.drawable.ai_scan_read_selector, null);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();

        // Requests transient gain for speech under media usage and accepts delayed gain; the
        // listener stops reading when focus is lost.
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(new AudioFocusListener())
                .build();
    }

    private void bindListeners() {
        readTextView.setOnClickListener(this);
        copyTextView.setOnClickListener(this);

        sourceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.debug(TAG, "onTextChanged");
                // Any edit stops a read-out that is in progress.
                if (reading) {
                    stopReading();
                }

                // Clearing the source empties the translation and drops any pending request
                // instead of translating blank text.
                if (sourceEditText.getText().toString().trim().equals("")) {
                    destTextView.setText("");
                    translateHandler.removeMessages(MSG_TRANSLATE);
                } else if (!translatedText.equals(sourceEditText.getText().toString().trim())) {
                    Message message = Message.obtain();
                    message.what = MSG_TRANSLATE;
                    message.obj = sourceEditText.getText().toString();
                    translateHandler.removeMessages(MSG_TRANSLATE);
                    translateHandler.sendMessageDelayed(message, 1000);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sourceEditText.getText().toString().trim().equals("")) {
                    destTextView.setText("");
                }
            }
        });

        destTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank translation swaps in other icons and makes read and copy unclickable; a
                // non-blank one re-enables them. The read icon is left alone while reading so the
                // running animation stays in place.
                if (destTextView.getText().toString().trim().equals("")) {
                    Drawable drawableRead = getResources().getDrawable(R.drawable.translate_read_press_selector, null);
                    drawableRead.setBounds(0, 0, drawableRead.getMinimumWidth(), drawableRead.getMinimumHeight());
                    Drawable drawableCopy =
                            getResources().getDrawable(R.drawable.ocr_recognize_result_copy_press_selector, null);
                    drawableCopy.setBounds(0, 0, drawableCopy.getMinimumWidth(), drawableCopy.getMinimumHeight());
                    readTextView.setCompoundDrawables(null, drawableRead, null, null);
                    copyTextView.setCompoundDrawables(null, drawableCopy, null, null);

                    readTextView.setClickable(false);
                    copyTextView.setClickable(false);
                } else {
                    Drawable drawableCopy =
                            getResources().getDrawable(R.drawable.translate_result_copy_selector, null);
                    drawableCopy.setBounds(new Rect(0, 0, drawableCopy.getMinimumWidth(),
                            drawableCopy.getMinimumHeight()));
                    copyTextView.setCompoundDrawables(null, drawableCopy, null, null);

                    if (!reading) {
                        readIdleDrawable.setBounds(0, 0, readIdleDrawable.getMinimumWidth(),
                                readIdleDrawable.getMinimumHeight());
                        readTextView.setCompoundDrawables(null, readIdleDrawable, null, null);
                    }

                    readTextView.setClickable(true);
                    copyTextView.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "activity onResume");
        // The translator is bound only while the activity is in the foreground.
        translator.bind();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "activity onPause");
        translator.unbind();
        paused = true;

        // Playback stops on pause; the reading flag changes only when the player reports the stop
        // through its callbacks.
        playManager.stopPlay();
    }

    @Override
    public void onNoNetwork() {
        Logger.debug(TAG, "showNetWorkDialog: ");
        uiHandler.sendEmptyMessage(MSG_SHOW_NETWORK_DIALOG);
    }

    @Override
    public void onSuccess(String[] translatedTexts) {
        // Appends a newline after each piece, so ["a","b"] becomes "a\nb\n". A null or empty array
        // posts an error with no toast text, which only clears the translating label.
        if (translatedTexts != null && translatedTexts.length > 0) {
            Logger.debug(TAG, "showTranslateSuccess: " + translatedTexts);
            StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < translatedTexts.length; i++) {
                builder.append(translatedTexts[i]);
                builder.append("\n");
            }
            translatedText = builder.toString();
            uiHandler.sendEmptyMessage(MSG_UPDATE_TRANSLATE);
        } else {
            uiHandler.sendEmptyMessage(MSG_TRANSLATE_ERROR);
        }
    }

    @Override
    public void onError(String errorInfo) {
        Logger.debug(TAG, "showTranslateError: " + errorInfo);
        Message message = Message.obtain();
        message.what = MSG_TRANSLATE_ERROR;
        // Only "no result" and "time out" map to toast texts; any other error posts nothing and
        // leaves the translating label as it is.
        if (errorInfo.equals("no result")) {
            message.obj = getResources().getString(R.string.not_support_translate_language);
            uiHandler.sendMessage(message);
        } else if (errorInfo.equals("time out")) {
            message.obj = getResources().getString(R.string.request_timeout);
            uiHandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.read_textView:
                // The read button toggles: it starts reading when idle and stops playback when the
                // reading flag is set.
                if (!reading) {
                    startReading();
                } else {
                    stopReading();
                }
                break;
            case R.id.copy_textView:
                copyText();
                break;

            default:
                break;
        }
    }

    private void copyText() {
        DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                ReportParams.pageScanParam("13-3"), ReportParams.typeParam(!fromCamera),
                ReportParams.contentParam("botton_name=\u590d\u5236"));
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", destTextView.getText().toString());
        // Without a clipboard service nothing is copied and no toast is shown.
        if (cmb != null) {
            cmb.setPrimaryClip(clipData);
            showToast(getResources().getString(R.string.success_to_copy));
        }
    }

    private void startReading() {
        // stopReading ends any earlier playback before the segment list and index are reset for
        // the new text. Only the first URL-encoded segment starts here; onComplete starts the
        // rest.
        if (NetworkUtils2.isNetworkAvailable()) {
            stopReading();
            String text = destTextView.getText().toString();
            segments.clear();
            segmentIndex = 0;
            splitText(text);
            String encodedStr = URLEncoder.encode(segments.get(segmentIndex));
            playManager.startPlay(3, encodedStr, toLanguage, this);
            DataCollector.getInstance().traceEvent("002|004|01|039", ReportParams.fromParam(),
                    ReportParams.pageScanParam("13-3"), ReportParams.typeParam(!fromCamera),
                    ReportParams.contentParam("botton_name=\u6717\u8bfb"));
        } else {
            onNoNetwork();
        }
    }

    /**
     * Cuts the text into full MAX_TTS_LIMIT blocks plus the remainder: 700 characters give 0–330,
     * 330–660 and 660–700. An exact multiple such as 660 leaves an empty last piece, and
     * onComplete stops at that piece instead of playing it. Pieces are appended, so callers clear
     * the list first.
     */
    private void splitText(String text) {
        int countNum = text.length();
        int iNum = (countNum / MAX_TTS_LIMIT);
        for (int i = 0; i < iNum; i++) {
            segments.add(text.substring(i * MAX_TTS_LIMIT, (i + 1) * MAX_TTS_LIMIT));
        }
        segments.add(text.substring(iNum * MAX_TTS_LIMIT));
    }

    private void stopReading() {
        playManager.stopPlay();
    }

    /**
     * Acts only on a real change, so repeated player callbacks such as onLoading followed by
     * onStart request audio focus once.
     */
    private void setReadingState(boolean readingState) {
        if (reading != readingState) {
            reading = readingState;
            updateReadingUi(reading);
        }
    }

    /**
     * The start branch loads a fresh animation drawable, sizes and runs it, then requests
     * transient audio focus; the stop branch restores the idle icon and gives focus back.
     */
    private void updateReadingUi(boolean start) {
        if (start) {
            readAnim =
                    (AnimationDrawable) getResources().getDrawable(R.drawable.ai_scan_read_anim, null);
            readAnim.setBounds(0, 0, readAnim.getMinimumWidth(), readAnim.getMinimumHeight());
            readTextView.setCompoundDrawables(null, readAnim, null, null);
            readAnim.start();

            audioManager.requestAudioFocus(audioFocusRequest);
        } else {
            readIdleDrawable.setBounds(0, 0, readIdleDrawable.getMinimumWidth(),
                    readIdleDrawable.getMinimumHeight());
            readTextView.setCompoundDrawables(null, readIdleDrawable, null, null);
            readAnim.stop();

            audioManager.abandonAudioFocusRequest(audioFocusRequest);
        }
    }

    @Override
    public void onStart(AudioBean audioData) {
        Logger.error(TAG, "audio onStart");
        // Audio that starts while the activity is paused and already reading is stopped again, and
        // the flag is cleared.
        if (paused && reading) {
            stopReading();
            setReadingState(false);
        } else {
            setReadingState(true);
        }
    }

    @Override
    public void onFailed(AudioBean audioData, PlayError error) {
        Logger.error(TAG, "audio onFailed");
        setReadingState(false);
    }

    @Override
    public void onComplete(AudioBean audioData) {
        Logger.error(TAG, "audio onComplete");
        // Moves to the next segment. Reading ends when the index passes the list size or reaches
        // an empty piece, and either case clears the reading state.
        segmentIndex++;
        if (segments.size() > segmentIndex && !TextUtils.isEmpty(segments.get(segmentIndex))) {
            Logger.debug(TAG, "keep speaking");
            String encodedStr = URLEncoder.encode(segments.get(segmentIndex));
            playManager.startPlay(3, encodedStr, toLanguage, this);
        } else {
            setReadingState(false);
        }
    }

    @Override
    public void onLoading(AudioBean audioData) {
        Logger.error(TAG, "audio onLoading");
        setReadingState(true);
    }

    @Override
    public void onStop(AudioBean audioData) {
        Logger.error(TAG, "audio onStop");
        setReadingState(false);
    }

    @Override
    public void onResume(AudioBean audioData) {
        Logger.error(TAG, "audio onResume");
        setReadingState(true);
    }

    @Override
    public void onPause(AudioBean audioData) {
        Logger.error(TAG, "audio onPause");
        setReadingState(false);
    }

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference<TranslateResultActivity> activityRef;

        public UiHandler(TranslateResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TranslateResultActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                case MSG_SHOW_NETWORK_DIALOG:
                    // The dialog is built once and reused for later no-network messages.
                    if (activity.networkDialog == null) {
                        // dialog theme resource id
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 51314692);
                        builder.setTitle(activity.getResources().getString(R.string.dialog_no_network_title));
                        builder.setMessage(activity.getResources().getString(R.string.dialog_no_network_message));
                        builder.setPositiveButton(activity.getResources().getString(
                                R.string.dialog_no_network_positive_button), new SettingsClickListener(activity));
                        builder.setNegativeButton(
                                activity.getResources().getString(R.string.dialog_no_network_negative_button),
                                new DismissClickListener());
                        activity.networkDialog = builder.create();
                    }
                    activity.networkDialog.show();
                    activity.translatingView.setText("");
                    break;
                case MSG_UPDATE_TRANSLATE:
                    // A result that arrives after the source was cleared is discarded, so the
                    // destination stays empty.
                    if (activity.sourceEditText.getText().toString().trim().equals("")) {
                        activity.destTextView.setText("");
                    } else {
                        activity.destTextView.setText(activity.translatedText);
                        activity.translatingView.setText("");
                    }
                    break;
                case MSG_TRANSLATE_ERROR:
                    if (msg.obj != null) {
                        activity.showToast(msg.obj.toString());
                    }
                    activity.translatingView.setText("");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on translateThread's looper, so translator.translate is called off the main thread; the
     * translating label is then set through runOnUiThread.
     */
    private static class TranslateHandler extends Handler {

        private WeakReference<TranslateResultActivity> activityRef;

        public TranslateHandler(TranslateResultActivity activity, Looper looper) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TranslateResultActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_TRANSLATE) {
                TranslationPresenter translator = activity.translator;
                if (translator != null) {
                    // Sends the latest debounced text as a one-element array together with the
                    // current translateType.
                    translator.translate(new String[] { (String) msg.obj }, activity.translateType);
                    activity.runOnUiThread(() -> {
                        activity.translatingView.setText(R.string.translaing);
                    });
                }
            }
        }
    }

    /**
     * Inner class so it can call stopReading. Both kinds of focus loss stop playback, and
     * regaining focus does not resume it.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AUDIO_FOCUS_LOSS:
                    Logger.error(TAG, "AUDIOFOCUS_LOSS");
                    stopReading();
                    break;
                case AUDIO_FOCUS_LOSS_TRANSIENT:
                    Logger.error(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    stopReading();
                    break;

                case AUDIO_FOCUS_GAIN_TRANSIENT:
                    Logger.error(TAG, "AUDIOFOCUS_GAIN_TRANSIENT");
                    break;
                default:
                    break;
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    private static class DismissClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Holds the activity weakly as UiHandler does; the settings screen opens only if the activity
     * still exists.
     */
    private static class SettingsClickListener implements DialogInterface.OnClickListener {
        private final WeakReference<TranslateResultActivity> activityRef;

        private SettingsClickListener(TranslateResultActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            TranslateResultActivity activity = activityRef.get();
            if (activity != null) {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Quitting the thread and clearing both handlers drops pending translate and UI messages.
        // The player is stopped and released, and the final setReadingState(false) gives back
        // audio focus if a read was still marked active.
        super.onDestroy();
        Logger.debug(TAG, "activity onDestroy");
        if (translateThread != null) {
            translateThread.quit();
        }
        if (translateHandler != null) {
            translateHandler.removeCallbacksAndMessages(null);
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (translator != null) {
            translator.cancel();
            translator = null;
        }
        if (playManager != null) {
            playManager.stopPlay();
            playManager.releasePlay();
            playManager = null;
        }
        setReadingState(false);
    }
}
