/*
 * Handles goods-recognition events from the crop host. Event 10005 places a full-view rectangle on
 * the crop view. Event 10006 with JSON data is parsed with Gson, and the first product from source
 * "jd" is opened in GoodsCardActivity. A parse error, a missing product, an empty payload or a
 * 10006 failure instead shows the result panel and a no-result toast and traces a failure. Success
 * is traced as well.
 */
package com.vivo.scanner.crop.c.result;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.scanner.R;
import com.vivo.scanner.crop.CropHost;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;
import com.vivo.scanner.shopping.GoodsCardActivity;
import com.vivo.scanner.shopping.ResultBean;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.ReportParams;

public class GoodsResultHandler implements CropCallback {

    private Context context;
    private CropHost cropHelper;
    private int mode;

    public GoodsResultHandler(Context context, CropHost cropHelper, int mode) {
        this.context = context;
        this.cropHelper = cropHelper;
        this.mode = mode;
    }

    @Override
    public void onEventWithData(int eventCode, Object... data) {
        switch (eventCode) {
            case 10006:
                // An empty payload counts as a failure with reason 2.
                if (data.length > 0) {
                    handleGoodsJson((String) data[0]);
                } else {
                    showFailure(2);
                }
                break;

            case 10005:
                applyDefaultRegion();
                break;
        }
    }

    @Override
    public void onEvent(int what, int eventCode) {
        switch (eventCode) {
            case 10006:
                // The failure's what value becomes the traced reason.
                showFailure(what);
                break;
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    private void applyDefaultRegion() {
        int viewWidth = cropHelper.getViewSize().getWidth();
        int viewHeight = cropHelper.getViewSize().getHeight();
        cropHelper.getCropView().setRegion(NoteEngineUtils.createRectPoints(viewWidth, viewHeight));
    }

    private void handleGoodsJson(String json) {
        // Intercept is released before parsing, so it is off after every outcome of this method,
        // success or failure.
        cropHelper.getCropView().setIntercept(false);
        try {
            Gson gson = new Gson();
            ResultBean bean = gson.fromJson(json, ResultBean.class);
            ResultBean.DataBean.ProductsBean jdProduct = findJdProduct(bean);
            if (jdProduct != null) {
                DataCollector.getInstance().traceEvent("023|001|46|039",
                        ReportParams.fromParam(),
                        ReportParams.peSeParam(102),
                        ReportParams.resultParam(true)
                );
                Intent intent = new Intent(context, GoodsCardActivity.class);
                intent.putExtra("mode", mode);
                intent.putExtra("fromAlbum", !cropHelper.isFromCamera());
                // The product travels as an intent extra, so ProductsBean must be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra("data", jdProduct);
                context.startActivity(intent);
            } else {
                // Valid JSON with no matching product is reported the same way as a parse error,
                // with reason 2.
                showFailure(2);
            }
        } catch (JsonSyntaxException e) {
            showFailure(2);
            e.printStackTrace();
        }
    }

    private void showFailure(int reason) {
        cropHelper.showResultPanel(true);
        Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
        DataCollector.getInstance().traceEvent("023|001|46|039",
                ReportParams.fromParam(),
                ReportParams.peSeParam(102),
                ReportParams.resultParam(false),
                ReportParams.reasonParam(reason)
        );
    }

    /**
     * Scans entries in order and returns the first product whose source is "jd", ignoring case,
     * from an entry whose type id is "3004". An entry with products but no such source is skipped
     * and the scan continues. Example: entries typed "1000" then "3004", the latter with sources
     * "x" and "JD", give the "JD" product. A null bean or data list gives null.
     */
    private ResultBean.DataBean.ProductsBean findJdProduct(ResultBean resultBean) {
        if (resultBean != null && resultBean.getData() != null) {
            for (ResultBean.DataBean temp : resultBean.getData()) {
                if ("3004".equalsIgnoreCase(temp.getTypeId()) && temp.getProducts().size() > 0) {
                    for (ResultBean.DataBean.ProductsBean productsBean : temp.getProducts()) {
                        if ("jd".equalsIgnoreCase(productsBean.getSource())) {
                            return productsBean;
                        }
                    }
                }
            }
        }
        return null;
    }
}
