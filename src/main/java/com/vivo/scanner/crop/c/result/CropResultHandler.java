/*
 * Turns recognition events into UI: region points for the crop view, or result and no-result
 * screens for homework and object recognition, along with analytics events for each outcome.
 * Events arrive through onEventWithData with a JSON string, or through onEvent with only a result
 * code, and both dispatch on their mode argument: 203 sets the crop region, 204 takes the homework
 * path and 202 the object path. preClasses is shared state: parseEntries fills it from the
 * response and showObjectResult reads it afterwards to detect the dashboard case, while both
 * object entry points reset it first.
 */
package com.vivo.scanner.crop.c.result;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vivo.scanner.R;
import com.vivo.scanner.crop.CropHost;
import com.vivo.scanner.crop.callback.CropCallback;
import com.vivo.scanner.crop.geometry.NoteEngineUtils;
import com.vivo.scanner.object.NoResultActivity;
import com.vivo.scanner.object.ObjectResultActivity;
import com.vivo.scanner.object.card.AnimalPlantEntry;
import com.vivo.scanner.object.card.BaseEntry;
import com.vivo.scanner.object.card.BookEntry;
import com.vivo.scanner.object.card.BrandEntry;
import com.vivo.scanner.object.card.CarEntry;
import com.vivo.scanner.object.card.FilmEntry;
import com.vivo.scanner.object.card.HomeworkEntry;
import com.vivo.scanner.object.card.LampBean;
import com.vivo.scanner.object.card.MusicEntry;
import com.vivo.scanner.object.card.PersonEntry;
import com.vivo.scanner.object.card.SpotEntry;
import com.vivo.scanner.question.QuestionResultActivity;
import com.vivo.scanner.util.DataCollector;
import com.vivo.scanner.util.JsonUtils;
import com.vivo.scanner.util.ReportParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CropResultHandler implements CropCallback {
    private Context context;
    /**
     * Fixed at construction and read only by isRunning; the event methods use their own mode
     * argument.
     */
    private int mode;
    private String preClasses;
    private CropHost cropView;

    public CropResultHandler(Context context, CropHost cropView, int mode) {
        this.cropView = cropView;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onEventWithData(int mode, Object... args) {
        switch (mode) {
            case 203:
                // args[0] must be a String. Any other type throws ClassCastException here, outside
                // applyRegion's try.
                applyRegion((String) args[0]);
                break;
            case 204:
                showHomeworkResult(args);
                break;
            case 202:
                showObjectResult(args);
                break;
        }
    }

    @Override
    public void onEvent(int result, int mode) {
        switch (mode) {
            case 203:
                // With only a result code there are no predictions, so the region covers the whole
                // cropped image.
                applyFullRegion();
                break;
            case 204:
                showError(result);
                break;
            case 202:
                showObjectError(result);
                break;
        }
    }

    @Override
    public boolean isRunning() {
        // False only when this handler was built for mode 204.
        return mode != 204;
    }

    /**
     * Predictions are parsed to floats and mapped to view points using the source image and the
     * cropped size. On any parse or mapping exception the region is left unchanged.
     */
    private void applyRegion(String predicts) {
        int imageWidth = cropView.getCropper().getCroppedWidth();
        int imageHeight = cropView.getCropper().getCroppedHeight();
        try {
            float[] floatArr = JsonUtils.parsePredicts(predicts);
            cropView.getCropView().setRegion(NoteEngineUtils.toViewPoints(cropView.getSourceImage(), floatArr, imageWidth, imageHeight));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyFullRegion() {
        // Both sizes are 0 when the cropper has no cropped bitmap yet.
        int imageWidth = cropView.getCropper().getCroppedWidth();
        int imageHeight = cropView.getCropper().getCroppedHeight();
        cropView.getCropView().setRegion(NoteEngineUtils.createRectPoints(imageWidth, imageHeight));
    }



    /**
     * A non-empty list counts as success, and only its first entry is passed on. Null and empty
     * lists both take the failure path, which reopens the result panel and reports fail type and
     * reason 2.
     */
    private void showHomeworkResult(Object... args) {
        List<HomeworkEntry> entries = parseHomeworkEntries(args);
        if (entries != null && !entries.isEmpty()) {
            DataCollector.getInstance().traceEvent("015|001|28|039",
                    ReportParams.fromParam(),
                    ReportParams.algorithmTypeParam(cropView.getMode()),
                    ReportParams.resultParam(true));
            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(106),
                    ReportParams.resultParam(true));
            Intent intent = new Intent(context, QuestionResultActivity.class);
            intent.putExtra("fromAlbum", !cropView.isFromCamera());
            intent.putExtra("data", entries.get(0));
            context.startActivity(intent);
        } else {
            DataCollector.getInstance().traceEvent("015|001|28|039",
                    ReportParams.fromParam(),
                    ReportParams.algorithmTypeParam(cropView.getMode()),
                    ReportParams.resultParam(false),
                    ReportParams.failTypeParam(2));
            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(106),
                    ReportParams.resultParam(false),
                    ReportParams.reasonParam(2));
            cropView.showResultPanel(true);
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Code 402 gets the timeout toast and fail type 1; any other code gets the no-result toast and
     * fail type 2. Code 100 stops after the toast, so no analytics are sent. For every other code,
     * the raw code is sent as the reason.
     */
    private void showError(int error) {
        cropView.showResultPanel(true);
        int failType = 2;
        if (error == 402) {
            failType = 1;
            Toast.makeText(context, R.string.request_timeout, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
        }

        if (error == 100) {
            return;
        }

        DataCollector.getInstance().traceEvent("015|001|28|039",
                ReportParams.fromParam(),
                ReportParams.algorithmTypeParam(cropView.getMode()),
                ReportParams.resultParam(false),
                ReportParams.failTypeParam(failType));
        DataCollector.getInstance().traceEvent("023|001|46|039",
                ReportParams.fromParam(),
                ReportParams.peSeParam(106),
                ReportParams.resultParam(false),
                ReportParams.reasonParam(error));
    }

    /**
     * Card type follows the class of the first entry, checked in this order; if none matches,
     * setCardType is not called. A lamp entry can only come first through the dashboard branch of
     * parseEntries, because isSupportedEntry drops it everywhere else.
     */
    private void showObjectResult(Object... args) {
        preClasses = null;
        List<BaseEntry> objects = parseEntries(args);
        if (objects != null && !objects.isEmpty()) {
            BaseEntry entry0 = objects.get(0);
            if (entry0 instanceof AnimalPlantEntry) {
                ReportParams.setCardType(0);
            } else if (entry0 instanceof MusicEntry) {
                ReportParams.setCardType(1);
            } else if (entry0 instanceof FilmEntry) {
                ReportParams.setCardType(2);
            } else if (entry0 instanceof PersonEntry) {
                ReportParams.setCardType(3);
            } else if (entry0 instanceof CarEntry) {
                ReportParams.setCardType(4);
            } else if (entry0 instanceof SpotEntry) {
                ReportParams.setCardType(5);
            } else if (entry0 instanceof BookEntry) {
                ReportParams.setCardType(6);
            } else if (entry0 instanceof BrandEntry) {
                ReportParams.setCardType(7);
            } else if (entry0 instanceof LampBean.ResBean.LampEntry) {
                ReportParams.setCardType(8);
            }
            // Success is reported with the card type just chosen; the second event carries no card
            // type.
            DataCollector.getInstance().traceEvent("012|001|28|039",
                    ReportParams.fromParam(),
                    ReportParams.algorithmTypeParam(cropView.getMode()),
                    ReportParams.resultParam(true),
                    ReportParams.cardTypeParam());
            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(107),
                    ReportParams.resultParam(true));
            Intent intent = new Intent(context, ObjectResultActivity.class);
            intent.putExtra("fromAlbum", !cropView.isFromCamera());
            // parseEntries builds an ArrayList, which is Serializable, so the cast holds for that
            // list.
            intent.putExtra("data", (Serializable) objects);
            context.startActivity(intent);
        } else {
            DataCollector.getInstance().traceEvent("023|001|46|039",
                    ReportParams.fromParam(),
                    ReportParams.peSeParam(107),
                    ReportParams.resultParam(false),
                    ReportParams.reasonParam(2));
            Intent intent = new Intent(context, NoResultActivity.class);
            // preClasses "16" marks a dashboard result
            if (!TextUtils.isEmpty(preClasses) && preClasses.equalsIgnoreCase("16")) {
                intent.putExtra("isDashboard", true);
                ReportParams.setCardType(9);
                DataCollector.getInstance().traceEvent("012|001|28|039",
                        ReportParams.fromParam(),
                        ReportParams.algorithmTypeParam(cropView.getMode()),
                        ReportParams.resultParam(false),
                        ReportParams.cardTypeParam());
            } else {
                DataCollector.getInstance().traceEvent("012|001|28|039",
                        ReportParams.fromParam(),
                        ReportParams.algorithmTypeParam(cropView.getMode()),
                        ReportParams.resultParam(false));
            }
            context.startActivity(intent);
        }
    }

    /**
     * Code 402 reopens the panel with the timeout toast. Code 100 reopens it with the no-result
     * toast and returns before analytics. Any other code opens the no-result screen without
     * reopening the panel. In every traced case the code is sent as the reason.
     */
    private void showObjectError(int error) {
        preClasses = null;
        if (error == 402) {
            cropView.showResultPanel(true);
            Toast.makeText(context, R.string.request_timeout, Toast.LENGTH_LONG).show();
        } else if (error == 100) {
            cropView.showResultPanel(true);
            Toast.makeText(context, R.string.ocr_no_result, Toast.LENGTH_LONG).show();
            return;
        } else {
            Intent intent = new Intent(context, NoResultActivity.class);
            context.startActivity(intent);
        }

        DataCollector.getInstance().traceEvent("012|001|28|039",
                ReportParams.fromParam(),
                ReportParams.algorithmTypeParam(cropView.getMode()),
                ReportParams.resultParam(false));
        DataCollector.getInstance().traceEvent("023|001|46|039",
                ReportParams.fromParam(),
                ReportParams.peSeParam(107),
                ReportParams.resultParam(false),
                ReportParams.reasonParam(error));
    }

    /**
     * Returns null when there are no args or the JSON fails to parse, and an empty list when the
     * object has no data array.
     */
    private List<HomeworkEntry> parseHomeworkEntries(Object... args) {
        if (args.length == 0) {
            return null;
        }
        try {
            JSONArray array = new JSONObject((String) args[0]).optJSONArray("data");
            List<HomeworkEntry> entries = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject itemObj = array.getJSONObject(i);
                entries.add(JsonUtils.parseHomeworkEntry(itemObj));
            }
            return entries;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the homework parser, a missing data array throws here and yields null. With
     * preClasses 16 only the first array element is read, as a LampBean whose list is taken whole.
     * Otherwise each item is converted and kept only if it is supported.
     */
    private List<BaseEntry> parseEntries(Object... args) {
        if (args.length == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject((String) args[0]);
            JSONArray array = object.getJSONArray("data");
            // Set before the data is read, so it keeps its value even if a later step throws.
            preClasses = object.optString("preClasses");
            List<BaseEntry> entries = new ArrayList<>();
            if (!TextUtils.isEmpty(preClasses) && preClasses.equalsIgnoreCase("16")) {
                // Gson parses the first element's JSON text; an empty array makes array.get(0)
                // throw, which the catch turns into null.
                LampBean lampBean = new Gson().fromJson(array.get(0).toString(), LampBean.class);
                entries.addAll(lampBean.getRes().getList());
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    BaseEntry entry = JsonUtils.getEntryFromJson(itemObj);
                    if (isSupportedEntry(entry)) {
                        entries.add(entry);
                    }
                }
            }
            return entries;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Eight card classes are accepted; a null entry fails every instanceof check and is dropped.
     */
    private boolean isSupportedEntry(BaseEntry entry) {
        return (entry instanceof AnimalPlantEntry
                || entry instanceof MusicEntry
                || entry instanceof FilmEntry
                || entry instanceof PersonEntry
                || entry instanceof CarEntry
                || entry instanceof SpotEntry
                || entry instanceof BookEntry
                || entry instanceof BrandEntry);
    }
}
