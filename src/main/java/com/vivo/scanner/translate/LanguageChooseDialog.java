/*
 * Shows a bottom-anchored dialog with two wheel pickers: the left one picks the source language
 * and the right one the target, and the two are kept coupled. At setup and whenever the left
 * selection changes, a non-Chinese left value narrows the right wheel to Chinese alone and
 * disables it. A Chinese left value opens the right wheel to a short list (type true) or a longer
 * list (type false). The constructor fills the language lists and then runs setupViews, which ends
 * by shrinking picker text when names are too wide. Confirm hands both selected texts to the
 * listener and dismisses.
 */
package com.vivo.scanner.translate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.common.widget.ScrollNumberPicker;
import com.vivo.scanner.R;
import com.vivo.scanner.util.BitmapUtil;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.Logger;
import com.vivo.scanner.util.ScreenSize;

import java.util.ArrayList;

public class LanguageChooseDialog extends Dialog {
    private static final String TAG = "LanguageChooseDialog";

    private LayoutInflater inflater;
    /**
     * Display density, used to scale picker text sizes on tablets; resizeTextIfNeeded reads its
     * own local copy instead.
     */
    float density;
    /**
     * Used only by resizeTextIfNeeded to measure how wide language names render at a test size.
     */
    private Paint measurePaint;
    private ScrollNumberPicker leftPicker;
    private ScrollNumberPicker rightPicker;
    private ImageView exchangeView;
    private TextView leftTitle;
    private TextView rightTitle;
    /**
     * Set through setListener and read only when confirm is clicked; if it is null, confirm just
     * dismisses.
     */
    private OnConfirmListener listener;

    /**
     * Four names used as the left picker's range when type is true.
     */
    ArrayList<String> leftLanguages = new ArrayList<>();
    /**
     * Seven names that, going by setupViews, fill the left picker (not the right) when type is
     * false.
     */
    ArrayList<String> rightLanguages = new ArrayList<>();

    /**
     * initLanguages must run before setupViews because setupViews reads both lists. measurePaint
     * must exist first because setupViews finishes by calling resizeTextIfNeeded.
     */
    public LanguageChooseDialog(@NonNull Context context, String leftSelected, String rightSelected, boolean type) {
        super(context, R.style.PopupOneAnimation);
        measurePaint = new Paint();
        initLanguages(context);
        setupViews(context, leftSelected, rightSelected,type);
    }
    /**
     * The order of the add calls is the order the entries appear on the wheel.
     */
    private void initLanguages(Context context) {
        leftLanguages.add(context.getString(R.string.lan_ja));
        leftLanguages.add(context.getString(R.string.lan_en));
        leftLanguages.add(context.getString(R.string.lan_zh));
        leftLanguages.add(context.getString(R.string.lan_ko));

        rightLanguages.add(context.getString(R.string.lan_ja));
        rightLanguages.add(context.getString(R.string.lan_en));
        rightLanguages.add(context.getString(R.string.lan_zh));
        rightLanguages.add(context.getString(R.string.lan_ko));
        rightLanguages.add(context.getString(R.string.lan_es));
        rightLanguages.add(context.getString(R.string.lan_fr));
        rightLanguages.add(context.getString(R.string.lan_pt));
    }


    /**
     * Inflates the layout, sets up the window, wires the swap button, both pickers and the two
     * buttons, and finally adjusts text size; the steps share the picker fields assigned here.
     */
    private void setupViews(Context context, String leftLan, String rightLan,boolean type) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.language_choose_list_dialog, null);
        // Full screen width in pixels, used as the content view's width.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        density = context.getResources().getDisplayMetrics().density;

        // Without a window the method returns here, so no content view, pickers or button
        // listeners are set, and the pickers stay null.
        if (getWindow() == null) {
            return;
        }
        getWindow().setWindowAnimations(R.style.PopupOneAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // With Gravity.BOTTOM, y lifts the dialog 30dp above the bottom edge.
        lp.y = DisplayUtil.dp2px(context, 30.0F);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(lp);
        // The two soft-input constants sit in separate bit fields, so adding them gives the same
        // value as OR-ing them.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN + WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(dialogView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Target list when the left side is Chinese and type is false; stringShort is that case's
        // list for type true; stringChi is the single-entry list used when the left side is not
        // Chinese.
        String [] stringEng = new String[]{context.getString(R.string.lan_en),
                context.getString(R.string.lan_ja),
                context.getString(R.string.lan_ko),
                context.getString(R.string.lan_es),
                context.getString(R.string.lan_fr),
                context.getString(R.string.lan_pt)};
        String [] stringShort = new String[]{
                context.getString(R.string.lan_en),
                context.getString(R.string.lan_ja),
                context.getString(R.string.lan_ko)};
        String [] stringChi = new String[]{context.getString(R.string.lan_zh)};

        exchangeView = (ImageView) dialogView.findViewById(R.id.exchange_view);
        // The swap reads both current selections, moves the target to the left wheel, and rebuilds
        // the right wheel from the old left value. Example: left English, right Chinese gives
        // origin English and target Chinese. The left wheel moves to Chinese, and because origin
        // is not Chinese the right wheel gets the short or long list, is enabled and scrolls to
        // English. The titles then read Chinese and English. The handler reads picker and title
        // fields assigned further down, which is fine because it runs only on a click after setup.
        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String origin = leftPicker.getSelectItemText();
                String target = rightPicker.getSelectItemText();
                leftPicker.setScrollItemPositionByRange(target);
                if (context.getString(R.string.lan_zh).equals(origin)) {
                    rightPicker.setRange(stringChi, 4);
                    rightPicker.setEnabled(false);
                } else {
                    if(type){
                        rightPicker.setRange(stringShort,4);
                    }else {
                        rightPicker.setRange(stringEng, 4);
                    }
                    rightPicker.setEnabled(true);
                }
                rightPicker.setScrollItemPositionByRange(origin);
                leftTitle.setText(target);
                rightTitle.setText(origin);

            }
        });

        // The titles start from the constructor arguments; the left picker is later positioned
        // from the left title's text.
        leftTitle = (TextView) dialogView.findViewById(R.id.left_title);
        leftTitle.setText(leftLan);
        rightTitle = (TextView) dialogView.findViewById(R.id.right_title);
        rightTitle.setText(rightLan);

        leftPicker = (ScrollNumberPicker) dialogView.findViewById(R.id.left_listview);
        rightPicker = (ScrollNumberPicker) dialogView.findViewById(R.id.right_listview);

        leftPicker.setWrapWheel(false);
        rightPicker.setWrapWheel(false);
        // type true gives the left wheel the four-entry list; false gives it the seven-entry list.
        if (type) {
            if (leftLanguages != null) {
                leftPicker.setRange(leftLanguages.toArray(new String[leftLanguages.size()]), 4);
            }
        }else {
            if (rightLanguages != null) {
                leftPicker.setRange(rightLanguages.toArray(new String[rightLanguages.size()]), 5);
            }
        }
        // The right wheel's first range is chosen from the initial left language, following the
        // same rule as the left change listener.
        if (!leftLan.equals(context.getString(R.string.lan_zh))) {
            rightPicker.setRange(stringChi, 4);
            rightPicker.setEnabled(false);
        } else {
            if (type) {
                rightPicker.setRange(stringShort, 4);
            } else {
                rightPicker.setRange(stringEng, 4);
            }
            rightPicker.setEnabled(true);
        }

        // The left wheel scrolls to the entry whose text equals the passed-in left language, so
        // that string must match one of the range entries.
        leftPicker.setScrollItemPositionByRange(leftTitle.getText().toString());
        // On tablets the sizes are multiplied by density; on phones the raw values are passed
        // unchanged.
        if (BitmapUtil.isPad()) {
            leftPicker.setSelectedItemTextSize(28 * density);
            leftPicker.setScrollItemTextSize(24 * density);
        } else {
            leftPicker.setSelectedItemTextSize(24f);
            leftPicker.setScrollItemTextSize(20f);
        }

        // On a left change, any ongoing right-wheel scroll is stopped before its range is
        // replaced. The right wheel then gets a new default: Chinese when locked, English when
        // open. Example: scrolling the left wheel to Chinese gives the right wheel the short or
        // long list with English preselected, and the right title becomes English.
        leftPicker.setOnSelectChangedListener(new ScrollNumberPicker.OnChangedListener() {
            @Override
            public void onChanged(String oldVal, String newVal) {
                rightPicker.stopFling();
                if (!context.getString(R.string.lan_zh).equals(newVal)) {
                    rightPicker.setRange(stringChi, 4);
                    rightPicker.setScrollItemPositionByRange(context.getString(R.string.lan_zh));
                    rightPicker.requestLayout();
                    rightPicker.setEnabled(false);
                } else {
                    if(type){
                        rightPicker.setRange(stringShort,4);
                    }else {
                        rightPicker.setRange(stringEng, 4);
                    }
                    rightPicker.setScrollItemPositionByRange(context.getString(R.string.lan_en));
                    rightPicker.requestLayout();
                    rightPicker.setEnabled(true);
                }

                leftTitle.setText(newVal);
                // The right title is read back from the picker after repositioning, so it shows
                // the new default, not the earlier choice.
                rightTitle.setText(rightPicker.getSelectItemText());
            }
        });

        // Positions the right wheel at the initial right language within the range chosen above.
        rightPicker.setScrollItemPositionByRange(rightTitle.getText().toString());

        if (BitmapUtil.isPad()) {
            rightPicker.setSelectedItemTextSize(28 * density);
            rightPicker.setScrollItemTextSize(24 * density);
        } else {
            rightPicker.setSelectedItemTextSize(24f);
            rightPicker.setScrollItemTextSize(20f);
        }

        // Right-side changes only update the right title; the left side is never affected.
        rightPicker.setOnSelectChangedListener(new ScrollNumberPicker.OnChangedListener() {
            @Override
            public void onChanged(String oldVal, String newVal) {
                rightTitle.setText(newVal);
            }
        });

        // The dialog's findViewById searches the content view set above, so this lookup has to
        // come after setContentView.
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values passed are the pickers' current selections, not the title texts.
                if (listener != null) {
                    listener.onConfirm(leftPicker.getSelectItemText(), rightPicker.getSelectItemText());
                }
                dismiss();
            }
        });

        // Cancel dismisses without notifying the listener.
        Button cancle = (Button) findViewById(R.id.cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Runs last so its smaller sizes override the ones set above.
        resizeTextIfNeeded(context);
    }

    /**
     * Measures four language names at 24*density against half the screen width minus 20dp; if any
     * is wider, both pickers switch to smaller text. Example: a 1080px screen at density 3 gives
     * maxTextWidth 540 - 60 = 480, so a name measuring over 480px at 72px text triggers the
     * shrink.
     */
    private void resizeTextIfNeeded(Context context) {
        int screenWidth = ScreenSize.getWidth();
        float density = context.getResources().getDisplayMetrics().density;
        int maxTextWidth = (int) (screenWidth / 2 - 20 * density);
        measurePaint.setTextSize(24 * density);

        int i = 0;
        boolean needResizeR = false;
        String[] textToMeasure = {
                context.getString(R.string.lan_zh),
                context.getString(R.string.lan_en),
                context.getString(R.string.lan_ja),
                context.getString(R.string.lan_ko)};

        for (i = 0; i < textToMeasure.length; ++i) {
            if (measurePaint.measureText(textToMeasure[i]) > maxTextWidth) {
                needResizeR = true;
                break;
            }
        }

        Logger.info(TAG, "chooseDialog,needResize=" + (needResizeR));

        // The null checks cover the early return in setupViews, which leaves both pickers unset.
        if (needResizeR && leftPicker != null && rightPicker != null) {
            if (BitmapUtil.isPad()) {
                leftPicker.setSelectedItemTextSize(18 * density);
                leftPicker.setScrollItemTextSize(14 * density);
                rightPicker.setSelectedItemTextSize(18 * density);
                rightPicker.setScrollItemTextSize(14 * density);
            } else {
                leftPicker.setSelectedItemTextSize(18f);
                leftPicker.setScrollItemTextSize(14f);
                rightPicker.setSelectedItemTextSize(18f);
                rightPicker.setScrollItemTextSize(14f);
            }
        }
    }


    /**
     * May be called after show(), since the listener is read only when confirm is clicked.
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the left and right pickers' selected display names, not language codes.
     */
    public interface OnConfirmListener {
        void onConfirm(String leftLan, String rightLan);
    }
}
