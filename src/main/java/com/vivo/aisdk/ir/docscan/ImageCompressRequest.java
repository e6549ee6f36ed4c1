/*
 * Runs one online image service call. The input bitmap or file is compressed into a temporary
 * file, except for request types 299 and 213, and the original and compressed sizes are recorded.
 * A Request2 carrying the payload for the request type is then sent to the matching IrApi method.
 * CompressCallback routes the reply to handleResult, which converts it to JSON or a string by type
 * and, for type 299, records config in ClassStats; errors and timeouts go to reportError. onFinish
 * logs the elapsed time and deletes the temporary file.
 */
package com.vivo.aisdk.ir.docscan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.base.request.Request2;
import com.vivo.aisdk.exception.AISdkInnerException;
import com.vivo.aisdk.exception.PendingException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.ir.analysis.IrApi;
import com.vivo.aisdk.ir.analysis.IrApiImpl;
import com.vivo.aisdk.ir.product.ClassifyResult;
import com.vivo.aisdk.ir.product.ProductsRecResult;
import com.vivo.aisdk.ir.product.category.ClassItem;
import com.vivo.aisdk.ocr.CompressInfo;
import com.vivo.aisdk.ocr.ProductResult;
import com.vivo.aisdk.ocr.RecommendBean;
import com.vivo.aisdk.stats.ClassStats;
import com.vivo.aisdk.support.ConvertUtils;
import com.vivo.aisdk.support.ImageCompressor;
import com.vivo.aisdk.support.Logger;
import com.vivo.aisdk.support.ParamUtils;
import com.vivo.aisdk.support.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ImageCompressRequest extends Request {
    protected String imagePath;
    /**
     * Original and compressed dimensions; only request type 217 sends this, and it stays null when
     * the bitmap was recycled or no image was compressed.
     */
    private CompressInfo compressInfo;
    protected String compressPath;
    protected Bitmap bitmap;
    private int rotation;
    protected IrApi aiService;
    private Request2 requestTask;
    /**
     * Holds the creation time until onFinish, which overwrites it with the elapsed milliseconds.
     */
    private long startTime;

    protected ImageCompressRequest(CompressRequestBuilder builder) {
        super(builder);
        imagePath = builder.imagePath;
        bitmap = builder.bitmap;
        aiService = IrApiImpl.getInstance();
        startTime = System.currentTimeMillis();
    }

    @Override protected final void execute() throws UnsupportedEncodingException {
        try {
            long start = System.currentTimeMillis();

            int current = requestType;

            // these types are sent without an image
            if (current == 299 || current == 213) {
                // An empty path marks that no temporary file exists.
                compressPath = "";
            } else {

                String compressSizeString = ParamUtils.getParam(params,"_AISDK_INNER_compressSize");
                int compressSize = 600;
                if (compressSizeString != null) {
                    compressSize = StringUtils.parse2Int(compressSizeString, 600);
                }

                String compressQualityString = ParamUtils.getParam(params,"_AISDK_INNER_compressQuality");
                int compressQuality = 80;
                if (compressQualityString != null) {
                    compressQuality = StringUtils.parse2Int(compressQualityString, 80);
                }

                Logger.debug(logTag,"compressSize = "+compressSize+", compressQuality = "+compressQuality);

                int originHeight, originWidth, compressHeight, compressWidth;

                if (bitmap != null) {
                    if (bitmap.isRecycled()) {
                        // A recycled bitmap can't be compressed, so this marker string is sent in
                        // place of a path and compressInfo stays unset.
                        compressPath = "INVALID_PARAMS";
                    } else {
                        originHeight = bitmap.getHeight();
                        originWidth = bitmap.getWidth();

                        if (params != null) {
                            rotation = ConvertUtils.toInt(params.get("rotation"));
                        }

                        compressPath = ImageCompressor.compress(bitmap, compressSize, compressSize, compressQuality,rotation,false);
                        Logger.debug(logTag,"compress Time = " + (System.currentTimeMillis() - start));
                        // inJustDecodeBounds reads only the stored width and height, without
                        // allocating pixels.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(compressPath, options);
                        // For quarter-turn rotations the stored dimensions are swapped. For
                        // example, rotation 90 with a 450x600 file (width x height) records width
                        // 600 and height 450; rotation 180 keeps 450x600.
                        if (rotation%180 == 0) {
                            compressHeight = options.outHeight;
                            compressWidth = options.outWidth;
                        } else {
                            compressHeight = options.outWidth;
                            compressWidth = options.outHeight;
                        }
                        compressInfo = new CompressInfo(originWidth, originHeight, compressWidth, compressHeight);
                        Logger.debug(logTag, "compress file path = " + compressPath + ", compressPicInfo = " + compressInfo);
                    }
                } else {
                    // The source file's size comes from its header, and compress gets no rotation
                    // on this path, so dimensions are used as stored.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    originHeight = options.outHeight;
                    originWidth = options.outWidth;

                    compressPath = ImageCompressor.compress(imagePath, compressSize, compressSize, compressQuality,false);
                    Logger.debug(logTag,"compress Time = " + (System.currentTimeMillis() - start));
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(compressPath, options2);
                    compressHeight = options2.outHeight;
                    compressWidth = options2.outWidth;
                    compressInfo = new CompressInfo(originWidth, originHeight, compressWidth, compressHeight);
                    Logger.debug(logTag, "compress file path = " + compressPath + ", compressPicInfo = " + compressInfo);
                }
            }
            // Builds the payload by type: 213 sends only params, 217 puts compressInfo between
            // path and params, and the other listed types send path and params. 299 has no case
            // and passes null.
            Object[] object = null;
            switch (current) {
                case 205:
                case 1001:
                    object = new Object[]{compressPath,params};
                    break;
                case 213:
                    object = new Object[]{params};
                    break;
                case 214:
                case 215:
                case 216:
                case 219:
                case 220:
                    object = new Object[]{compressPath,params};
                    break;
                case 217:
                    object = new Object[]{compressPath,compressInfo,params};
                    break;
            }
            // The callback is bound before the service call so the reply reaches handleResult or
            // reportError for this request.
            requestTask = new Request2(new CompressCallback(this),timeout, object);
            requestTask.setRequestId(requestId);
            // A request type that matches no case makes no service call.
            switch (current) {
                case 205:
                    aiService.ocrRecommend(requestTask);
                    break;
                case 214:
                    aiService.ocrRecommendVnlp2(requestTask);
                    break;
                case 1001:
                    aiService.searchImage(requestTask);
                    break;
                case 215:
                    aiService.iotAnalysis(requestTask);
                    break;
                case 299:
                    aiService.loadConfig(requestTask);
                    break;
                case 217:
                    aiService.questionCal(requestTask);
                    break;
                case 219:
                    aiService.smartPet(requestTask);
                    break;
                case 220:
                    aiService.garbageRecognition(requestTask);
                    break;
                case 216:
                    aiService.contactsCardAnalysis(requestTask);
                    break;
                case 213:
                    aiService.getAdRes(requestTask);
                    break;
            }

        } catch (PendingException e) {
            Logger.error(logTag, "pending error = " + e);
        } catch (AISdkInnerException e) {
            Logger.error(logTag, "sdkInner error = " + e);
        } catch (ServerErrorException e) {
            Logger.error(logTag, "server error = " + e);
        }
    }

    /**
     * Ignored once the request is no longer valid; otherwise reported to the caller as error code
     * 402.
     */
    @Override protected final void onTimeout() {
        if (!isValid()) {
            return;
        }
        Logger.error(logTag, "on online request timeout");
        reportError(402);
    }

    @Override protected final void onCancel() {
        if (requestTask != null) {
            requestTask.cancel();
        }
    }

    @Override protected final void onFinish() {
        Logger.debug(logTag,"onFinish");
        // After this line startTime holds a duration, e.g. created at 1000 and finished at 1850
        // gives 850.
        startTime = System.currentTimeMillis() - startTime;
        Logger.debug(logTag,"Type = " + requestType + " cost = " + startTime + ", mCompressImage = " + compressPath );
        // Deletes only a separate temporary file, never the caller's own imagePath.
        if ((compressPath) != null && !(compressPath).equals((imagePath))) {
            File deleteImage = new File((compressPath));
            if (deleteImage.exists()) {
                deleteImage.delete();
            }
        }
    }

    /**
     * Converts a service reply into what the caller receives. A null reply delivers "{}" whatever
     * the type, and a type with no case delivers nothing.
     */
    void handleResult(Object result) {
        if(result == null) {
            String str = "{}";
            deliverJson(str);
            return;
        }

        switch (requestType) {
            case 219:
                // Product-type recommendations are combined before the result is serialized.
                ProductResult productResult = (ProductResult) result;
                mergeResultItems(productResult);
                deliverJson(productResult.toJsonObject().toString());
                break;
            case 299:
                // Config replies update the ClassStats singleton, whose getTypeMap ClassifyRequest
                // reads to pick analysis sources; the caller only receives "{}".
                if (result instanceof ClassifyResult) {
                    ClassifyResult result1 = ((ClassifyResult) result);
                    final List<ClassItem> items = result1.getItems();
                    boolean needCommit = false;
                    // A time of 0 counts as absent and is not recorded.
                    if(result1.getTime() != 0) {
                        ClassStats.getInstance().recordTime(result1.getTime());
                        needCommit = true;
                    }

                    if (items != null && items.size() != 0) {
                        final Map<Integer, Integer> typeMap = new HashMap<Integer, Integer>();
                        for (ClassItem item : items) {
                            typeMap.put(item.getId(), item.getType());
                        }
                        ClassStats.getInstance().recordCategories(typeMap);
                        needCommit = true;
                    }

                    // Primary and secondary are recorded on every config reply, but commit runs
                    // only if a time or categories were recorded as well.
                    ClassStats.getInstance().recordPrimary(result1.getPrimary());
                    ClassStats.getInstance().recordSecondary(result1.getSecondary());
                    if(needCommit) {
                        ClassStats.getInstance().commit();
                    }
                }
                deliverJson("{}");
                break;
            case 215:
            case 216:
            case 217:
            case 213:
                deliverJson(result.toString());
                break;
            case 1001:
                deliverJson(result.toString());
                break;
            case 205:
                deliverJson(result.toString());
                break;
            case 214:
                // Type 214 is delivered through deliverString instead of deliverJson.
                deliverString(result.toString());
                break;
            case 220:
                deliverJson(result.toString());
                break;
        }
    }

    // moves valid product entries into a single ProductsRecResult entry
    private static void mergeResultItems(ProductResult result) {
        // Does nothing for a null result or an empty recommendation list.
        if (result == null) {
            return;
        }
        List<RecommendBean> recommendBeans = result.getRecommendList();
        if (recommendBeans == null || recommendBeans.size() == 0) {
            return;
        }

        ProductsRecResult productsRecResult = new ProductsRecResult();

        for (Iterator<RecommendBean> iterator = recommendBeans.iterator(); iterator.hasNext();) {
            RecommendBean bean = iterator.next();
            // Each product-type bean leaves the list. Beans with an imageUrl go to parseShelf and
            // the rest to addProducts; a bean whose JSON is null is dropped without being added.
            if (bean != null && ConvertUtils.isProductType(bean.getTypeId())) {
                JSONObject object = bean.toJsonObject();
                if (object != null) {
                    String imageUrl = object.optString("imageUrl");
                    if (TextUtils.isEmpty(imageUrl)) {
                        productsRecResult.addProducts(bean);
                    } else {
                        productsRecResult.parseShelf(bean);
                    }
                }
                iterator.remove();
            }
        }
        // The combined entry is appended at the end only when isKnownType holds; otherwise the
        // removed product beans are simply gone. For example, [A product, B other, C product with
        // imageUrl] becomes [B, combined] or just [B].
        if (productsRecResult.isKnownType()) {
            recommendBeans.add(productsRecResult);
            result.setRecommendList(recommendBeans);
        }
    }
}
