/*
 * Drives the translation panel over a cropped image: it shows the source and target language
 * labels, lets the user swap or pick languages, and switches the result view between the original
 * bitmap and the translated one. The panel never translates by itself. It asks its Callback owner
 * through onLanguageChanged, and the owner feeds results back through showWordResult or
 * showDishResult. Those methods cache the translated bitmap together with the language pair that
 * produced it (lastFromLan, lastToLan). Later actions compare the current pair with that cached
 * pair to choose between reusing the cache and requesting again. setMenuMode must be called before
 * attach, because attach reads the mode while building the views.
 */
package com.vivo.scanner.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.camerascan.translate.info.DishInfo;
import com.vivo.camerascan.translate.info.ImgWordInfo;
import com.vivo.camerascan.translate.info.TranslateResult;
import com.vivo.scanner.R;
import com.vivo.scanner.translate.JoviDishListActivity;
import com.vivo.scanner.translate.LanguageChooseDialog;
import com.vivo.scanner.translate.TranslateResultActivity;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.DisplayUtil;
import com.vivo.scanner.util.LanguageUtils;
import com.vivo.scanner.util.PrefsHelper;
import com.vivo.scanner.util.ReportParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CropTranslatePanel {

    /**
     * Set by attach. Every method that starts an activity, shows a toast or resolves language
     * names needs attach to have run first.
     */
    private Context context;

    /**
     * Calling attach again rebinds the context and reloads the languages, but initViews keeps the
     * views and resultImageView from the first call.
     */
    public void attach(Context context, ViewStub vsPanelAnchor, ImageView resultImageView) {
        this.context = context;
        initViews(vsPanelAnchor, resultImageView);
        loadLanguages(context);
    }

    private View panelView;
    private ImageView tradeLanguageView;
    private TextView fromLanguageView;
    private TextView toLanguageView;
    private ImageView moreLanguageView;
    private TextView translateButton;
    private ImageView resultImageView;

    private TextView menuPhotoButton;

    private View languageLayout;

    /**
     * Menu mode sets English and Chinese labels, hides language picking, shows the dish list
     * button and makes a swap show a toast instead.
     */
    private boolean menuMode = false;
    private boolean fromCamera = false;

    private void initViews(ViewStub vsPanelAnchor, ImageView resultImageView) {
        // Inflation happens once only, because a ViewStub can be inflated a single time before it
        // leaves the view hierarchy.
        if (panelView != null) {
            return;
        }

        panelView = vsPanelAnchor.inflate();
        languageLayout = panelView.findViewById(R.id.language_layout);
        tradeLanguageView = panelView.findViewById(R.id.trade_language_imageView);
        fromLanguageView = panelView.findViewById(R.id.from_language_textView);
        toLanguageView = panelView.findViewById(R.id.to_language_textView);
        moreLanguageView = panelView.findViewById(R.id.more_language_imageView);
        translateButton = panelView.findViewById(R.id.translate_button);

        tradeLanguageView.setOnClickListener(v -> onSwapLanguages());
        moreLanguageView.setOnClickListener(v -> onPickLanguage());
        translateButton.setOnClickListener(v -> onTranslateClick());

        // Visibility is fixed from menuMode at this moment, so a later setMenuMode does not update
        // these views.
        boolean isMenuMode = menuMode;
        moreLanguageView.setVisibility(isMenuMode ? View.GONE : View.VISIBLE);

        this.resultImageView = resultImageView;
        this.resultImageView.setVisibility(View.VISIBLE);
        DisplayUtil.setViewNightMode(this.resultImageView, 0);

        menuPhotoButton = panelView.findViewById(R.id.menu_photo_button);
        menuPhotoButton.setVisibility(isMenuMode ? View.VISIBLE : View.GONE);
        menuPhotoButton.setOnClickListener(v -> openDishList());
        panelView.findViewById(R.id.button_division).setVisibility(isMenuMode ? View.VISIBLE : View.GONE);
    }

    /**
     * True while the translated image should be shown. toggleTranslation flips it.
     */
    private boolean showTranslated = true;

    /**
     * Example: with a cached bitmap for en to zh-CHS and the pair unchanged, switching translation
     * back on shows the cache. After the user picks en to ja, it requests a new translation
     * instead. Switching it off always shows originalBitmap.
     */
    public void toggleTranslation() {
        showTranslated = !showTranslated;
        if (showTranslated) {
            if (translatedBitmap == null) {
                // Setting this keeps the result that arrives from opening the result page.
                pendingTranslate = true;
                listener.onLanguageChanged(fromLan, toLan);
            } else {
                if (lastFromLan.equals(fromLan) && lastToLan.equals(toLan)) {
                    listener.onImageReady(translatedBitmap);
                    resultImageView.setImageBitmap(translatedBitmap);
                } else {
                    listener.onLanguageChanged(fromLan, toLan);
                }
            }
        } else {
            listener.onImageReady(originalBitmap);
            resultImageView.setImageBitmap(originalBitmap);
        }

        DataCollector.getInstance().traceEvent("002|004|01|039",
                ReportParams.fromParam(),
                ReportParams.pageScanParam(menuMode ? "13-2" : "13-1"),
                ReportParams.typeParam(!fromCamera),
                ReportParams.contentParam("botton_name=翻译切换"));
    }

    /**
     * Current language codes. The last pair starts equal to these defaults, so choosing the
     * default pair before any result has arrived sends no onLanguageChanged.
     */
    private String fromLan = "en";
    private String toLan = "zh-CHS";
    private String lastFromLan = fromLan;
    private String lastToLan = toLan;

    private void loadLanguages(Context context) {
        // Set so that a result arriving after attach doesn't open the result page. Only a
        // translate tap that needs a new translation clears it.
        pendingTranslate = true;
        // Menu mode keeps the default codes en and zh-CHS, only sets the matching labels, and
        // leaves prefs unset.
        if (menuMode) {
            fromLanguageView.setText(R.string.lan_en);
            toLanguageView.setText(R.string.lan_zh);
        } else {
            prefs = new PrefsHelper(context.getApplicationContext());
            // A stored code takes priority. A missing key gets the current default put into the
            // returned map.
            final Map userInfo = prefs.getMap("user_info");

            if (userInfo.get("fromLan") != null) {
                fromLan = (String) userInfo.get("fromLan");
            } else {
                userInfo.put("fromLan", fromLan);
            }

            if (userInfo.get("toLan") != null) {
                toLan = (String) userInfo.get("toLan");
            } else {
                userInfo.put("toLan", toLan);
            }

            fromLanguageView.setText(LanguageUtils.getLanguageNameByCode(fromLan, context.getApplicationContext()));
            toLanguageView.setText(LanguageUtils.getLanguageNameByCode(toLan, context.getApplicationContext()));
        }
    }


    /**
     * Implemented by the owner. onImageReady receives each bitmap the panel also puts into
     * resultImageView, and onLanguageChanged asks for a translation of the given pair.
     */
    public interface Callback {
        void onImageReady(Bitmap bitmap);
        void onLanguageChanged(String fromLan, String toLan);
    }

    private Callback listener;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void setTopMargin(int top) {
        // Works only after attach, and the parent must give MarginLayoutParams or the cast fails.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) languageLayout.getLayoutParams();
        // setMargins replaces all four margins, so any left, right or bottom margin from the
        // layout is reset to zero.
        layoutParams.setMargins(0, top, 0, 0);
        languageLayout.setLayoutParams(layoutParams);
    }

    /**
     * False only between a translate tap that needed a new translation and the result for it.
     * showWordResult then opens the result page and sets this back to true.
     */
    private boolean pendingTranslate = false;

    private void onTranslateClick() {
        // The cache is reused only when there is a translated bitmap and the pair is unchanged.
        // Otherwise a new translation is requested, and its result opens the page.
        if (translatedBitmap != null && fromLan.equals(lastFromLan) && toLan.equals(lastToLan)) {
            openResultPage();
        } else {
            pendingTranslate = false;
            requestTranslation();
        }

        DataCollector.getInstance().traceEvent("002|004|01|039",
                ReportParams.fromParam(),
                ReportParams.pageScanParam(menuMode ? "13-2" : "13-1"),
                ReportParams.typeParam(!fromCamera),
                ReportParams.contentParam("botton_name=翻译结果"));
    }

    /**
     * Needs showDishResult to have run first: wordInfo supplies the target language, and dishList
     * supplies the entries.
     */
    private void openDishList() {

        DataCollector.getInstance().traceEvent("002|004|01|039",
                ReportParams.fromParam(),
                ReportParams.pageScanParam("13-2"),
                ReportParams.typeParam(!fromCamera),
                ReportParams.contentParam("botton_name=菜单图片"));

        Intent intent = new Intent();
        intent.setClass(context, JoviDishListActivity.class);
        intent.putExtra("dishList", dishList);
        intent.putExtra("targetLan", wordInfo.getTo());
        intent.putExtra("from_camera", fromCamera);
        context.startActivity(intent);
    }

    private Bitmap originalBitmap;

    /**
     * Disables the translate button, and the dish button in menu mode, until a result arrives.
     * Both show methods re-enable the translate button.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        translateButton.setEnabled(false);
        if (menuMode) {
            menuPhotoButton.setEnabled(false);
        }
    }

    private String originalText;
    private String translateText;

    private Bitmap translatedBitmap;

    /**
     * Stamps the current pair as the translated pair before anything else, so later cache checks
     * compare against the pair that produced this bitmap.
     */
    public void showWordResult(ImgWordInfo wordInfo, Bitmap translatedBitmap) {
        lastFromLan = fromLan;
        lastToLan = toLan;

        List<TranslateResult> resultList = wordInfo.getResult();
        parseResults(resultList);

        // A zero angle leaves the bitmap untouched. Any other angle replaces it with a rotated
        // copy.
        int rotateDegree = exifToDegrees(wordInfo.getDirection());
        if (rotateDegree != 0) {
            translatedBitmap = rotateBitmap(rotateDegree, translatedBitmap);
        }
        this.translatedBitmap = translatedBitmap;

        resultImageView.setImageBitmap(this.translatedBitmap);

        // When rotation returned null for a null or recycled bitmap, the listener is skipped, but
        // the image view is still set to null.
        if (listener != null && this.translatedBitmap != null) {
            listener.onImageReady(this.translatedBitmap);
        }

        this.translateButton.setEnabled(true);

        // The result page opens only when a translate tap started this translation.
        if (!pendingTranslate) {
            pendingTranslate = true;
            openResultPage();
        }

        DataCollector.getInstance().traceEvent("022|001|28|039", ReportParams.fromParam(),
                ReportParams.typeParam(!fromCamera), ReportParams.rtNdParam("7"));
    }

    private ArrayList<DishInfo> dishList = new ArrayList<>();

    /**
     * Follows the same steps as showWordResult, but also keeps wordInfo for the dish list and
     * never opens the result page.
     */
    public void showDishResult(ImgWordInfo wordInfo, Bitmap translatedBitmap) {
        lastFromLan = fromLan;
        lastToLan = toLan;

        List<TranslateResult> resultList = wordInfo.getResult();
        parseResults(resultList);

        int rotateDegree = exifToDegrees(wordInfo.getDirection());
        if (rotateDegree != 0) {
            translatedBitmap = rotateBitmap(rotateDegree, translatedBitmap);
        }
        this.translatedBitmap = translatedBitmap;

        resultImageView.setImageBitmap(this.translatedBitmap);
        this.wordInfo = wordInfo;

        if (listener != null && this.translatedBitmap != null) {
            listener.onImageReady(this.translatedBitmap);
        }

        this.translateButton.setEnabled(true);
        // With no dishes the button is dimmed to 0.3 and stays disabled from setOriginalBitmap.
        // Otherwise it becomes fully opaque and enabled.
        if (dishList.isEmpty()) {
            menuPhotoButton.setAlpha(0.3f);
        } else {
            menuPhotoButton.setAlpha(1f);
            menuPhotoButton.setEnabled( true);
        }

        DataCollector.getInstance().traceEvent("022|001|28|039", ReportParams.fromParam(),
                ReportParams.typeParam(!fromCamera), ReportParams.rtNdParam("7-1"));
    }

    /**
     * The view gets originalBitmap even when it is null. The listener gets it only when it is
     * non-null.
     */
    public void restoreOriginal(int i) {
        if (listener != null && originalBitmap != null) {
            listener.onImageReady(originalBitmap);
        }
        resultImageView.setImageBitmap(originalBitmap);
    }

    public void requestTranslation() {
        if (listener != null) {
            listener.onLanguageChanged(fromLan, toLan);
        }
    }

    /**
     * The original image is shown first, since the cached translation no longer matches the
     * swapped pair. The labels are swapped and their codes are resolved from the display names.
     * If the swap returns to the last translated pair, the cached translation is shown again.
     */
    public void onSwapLanguages() {
        if (menuMode) {
            Toast.makeText(context,R.string.not_support_type_tips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (listener != null) {
            listener.onImageReady(originalBitmap);
        }
        resultImageView.setImageBitmap(originalBitmap);

        // The labels are read before onLanguageChosen overwrites them, then passed in reverse
        // order.
        final String from = fromLanguageView.getText().toString();
        final String to = toLanguageView.getText().toString();
        onLanguageChosen(to, from);

        if (translatedBitmap != null && lastFromLan.equals(fromLan) && lastToLan.equals(toLan)) {
            showTranslated = true;
            if (listener != null) {
                listener.onImageReady(translatedBitmap);
            }
            resultImageView.setImageBitmap(translatedBitmap);
        }
    }

    /**
     * The dialog starts from the current labels, and its listener routes the choice to
     * onLanguageChosen. pendingTranslate is set so that the translation that follows won't open
     * the result page.
     */
    public void onPickLanguage() {
        final LanguageChooseDialog dlg = new LanguageChooseDialog(context, fromLanguageView.getText().toString(),
                toLanguageView.getText().toString(), false);
        dlg.show();
        dlg.setListener((from, to) -> onLanguageChosen(from, to));
        pendingTranslate = true;
    }

    private void onLanguageChosen(String from, String to) {
        fromLanguageView.setText(from);
        toLanguageView.setText(to);

        fromLan = LanguageUtils.getLanguageCodeByName(from, context.getApplicationContext());
        toLan = LanguageUtils.getLanguageCodeByName(to, context.getApplicationContext());

        // A translation is requested only when the pair differs from the last translated one. For
        // example, after a result for en to zh-CHS, choosing en to zh-CHS again sends nothing and
        // the cache stays valid.
        if (!lastFromLan.equals(fromLan) || !lastToLan.equals(toLan)) {
            if (listener != null) {
                listener.onLanguageChanged(fromLan, toLan);
            }
        }
    }

    /**
     * Sends the texts from the latest parseResults together with the current pair. The translate
     * button reaches this only with a cache matching the pair, or through showWordResult right
     * after the requested result.
     */
    private void openResultPage() {
        final Intent intent = new Intent(context, TranslateResultActivity.class);
        intent.putExtra("original_text", originalText);
        intent.putExtra("translate_text", translateText);
        intent.putExtra("fromLan", fromLan);
        intent.putExtra("toLan", toLan);
        intent.putExtra("from_camera", fromCamera);
        context.startActivity(intent);
    }

    /**
     * Created only outside menu mode, in loadLanguages.
     */
    private PrefsHelper prefs;

    public String getFromLanguageName() {
        return LanguageUtils.getLanguageNameByCode(fromLan, context);
    }


    public String getToLanguageName() {
        return LanguageUtils.getLanguageNameByCode(toLan, context);
    }

    /**
     * Concatenates every content and translated content with no separator, and rebuilds dishList
     * from the flagged entries. Example: three results where only index 1 is flagged give one
     * DishInfo with position 1.
     */
    private void parseResults(List<TranslateResult> wordInfoList) {
        dishList.clear();
        StringBuilder origenSb = new StringBuilder();
        StringBuilder translateSb = new StringBuilder();
        for (int i = 0, size = wordInfoList.size(); i < size; i++) {
            TranslateResult wordInfo = wordInfoList.get(i);
            origenSb.append(wordInfo.getContent());
            translateSb.append(wordInfo.getTrans_content());
            if (wordInfo.getDish_flag()) {
                //菜单信息
                List<String> names = wordInfo.getDish_urls();
                List<String> descriptions = wordInfo.getThumbnail_urls();
                DishInfo dishInfo = new DishInfo();
                dishInfo.setOriName(wordInfo.getClean_dish_name());
                dishInfo.setTransName(wordInfo.getClean_dish_tran());
                dishInfo.setPosition(i);
                // Only the first URL of each list is kept. An empty list leaves that field unset.
                if (!names.isEmpty()) {
                    dishInfo.setUrl(names.get(0));
                }
                if (!descriptions.isEmpty()) {
                    dishInfo.setThumbnailUrl(descriptions.get(0));
                }
                dishList.add(dishInfo);
            }
        }
        originalText = origenSb.toString();
        translateText = translateSb.toString();
    }

    /**
     * Angle zero returns the same instance. Otherwise a filtered copy is created, and its size
     * follows the rotation: a 100x200 bitmap turned 90 degrees becomes 200x100.
     */
    private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        if (angle == 0) {
            return bitmap;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }


    /**
     * Assigned only by showDishResult and read by openDishList.
     */
    private ImgWordInfo wordInfo;

    /**
     * Maps the result direction to a clockwise angle for rotateBitmap: 1 gives 90, 2 gives 180, 3
     * gives 270, and any other value, including 0, gives no rotation.
     */
    private int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                return 0;
        }
    }

    public void setMenuMode(boolean menuMode) {
        this.menuMode = menuMode;
    }

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }
}
