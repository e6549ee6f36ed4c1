/*
 * Turns a photo into a translated photo or a list of translated text. The caller's bitmap is
 * scaled to fit the requested box, compressed to JPEG and uploaded synchronously as a multipart
 * form to an OCR service. The reply is parsed into positioned text items, and each item's text is
 * sent to a translation data source. When as many translation callbacks have arrived as there are
 * items, the engine either returns the word pairs or paints each item's background patch and
 * translated text onto a copy of the image. One instance is created by init() and fetched by
 * getInstance(); transformBitmap runs on a worker thread, and every result is posted to the main
 * looper through mHandler.
 */
package com.evrovan.photo_online;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import com.evrovan.photo_online.constant.ErrorCode;
import com.evrovan.onlinebase.datareport.BaseDataReporter;
import com.evrovan.onlinebase.datareport.DataReportEngine;
import com.evrovan.onlinebase.net.HttpClient;
import com.evrovan.onlinebase.utils.NetworkUtil;
import com.evrovan.photo_online.algorithm.AbsDrawAlgorithm;
import com.evrovan.photo_online.algorithm.DrawAlgorithmGroupItem;
import com.evrovan.photo_online.algorithm.DrawAlgorithmStaticLayout;
import com.evrovan.photo_online.bean.ARPictureGroup;
import com.evrovan.photo_online.bean.ARPictureItem;
import com.evrovan.photo_online.bean.AbsARItem;
import com.evrovan.photo_online.bean.OcrBean;
import com.evrovan.photo_online.bean.OcrConvert;
import com.evrovan.photo_online.bean.OnlineBitmapConfig;
import com.evrovan.photo_online.bean.WordBean;
import com.evrovan.photo_online.datareport.SDKReporter;
import com.evrovan.photo_online.source.AbsTranslateDataSource;
import com.evrovan.photo_online.source.TranslateCallback;
import com.evrovan.photo_online.source.TranslateRemoteDataSource;
import com.evrovan.photo_online.utils.BitmapUtils;
import com.evrovan.photo_online.utils.CorrectHelper;
import com.evrovan.photo_online.utils.ExchangeRateHandler;
import com.evrovan.photo_online.utils.ListUtils;
import com.evrovan.photo_online.utils.MobileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Implements TranslateCallback so the translation data source reports each finished item through
 * onTranslate and each failure through showError.
 */
public class OnlineEngine implements TranslateCallback {
	public static final String TAG = OnlineEngine.class.getSimpleName();
	/**
	 * The single instance only ever holds the application context, because init() passes
	 * context.getApplicationContext().
	 */
	@SuppressLint("StaticFieldLeak")
	private static OnlineEngine sOnlineEngine;
	public static final String VR_UPLOAD_BITMAP_URL = "https://ocr.example" +
			"/reventondc/partner/ocr/json";
	private Context mContext;
	/***
	 * 是否需要打印调试log
	 */
	private volatile boolean needDebug;
	/***
	 * 是否正在计算
	 */
	private volatile boolean isCaculate;
	/***
	 * 用户是否只需要显示文本结果
	 */
	private boolean onlyNeedText;
	/***
	 * 是否发现严重错误
	 */
	private volatile boolean isShowError = false;
	/***
	 * 是否为日语
	 */
	private boolean mIsJapanese = false;
	/***
	 * 简单绘制类
	 */
	private AbsDrawAlgorithm staticDraw;
	/***
	 * 群体绘制类
	 */
	private DrawAlgorithmGroupItem groupDraw;
	/***
	 * 原始Bitmap
	 */
	private Bitmap originalBitmap;
	/***
	 * 存放单个
	 */
	private List<ARPictureItem> listTemp = new ArrayList<>();
	/***
	 * 组合绘制的数据项目
	 */
	private List<ARPictureGroup> groupList = new ArrayList<>();
	/***
	 * 存放ocr返回值,并解析其他辅助数据,重要的容器
	 */
	private OcrBean mOcrBean;
	/***
	 * 在主线程执行回调
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/***
	 * 回调接口,执行回调给用户层
	 */
	private BitmapCallback mCallback;
	/**
	 * The default factory wraps the target bitmap directly; setCanvasFactory swaps in a
	 * caller-supplied one that drawTranslator then uses.
	 */
	private CanvasFactory canvasFactory = new CanvasFactory() {
		@Override
		public Canvas getCanvas(Bitmap bitmap) {
			return new Canvas(bitmap);
		}
	};
	/***
	 * 最终绘制的宽度
	 */
	private int mRequestWidth;
	/***
	 * 数据上报类
	 */
	private final SDKReporter mReporter;
	/***
	 * 外部传入的参数
	 */
	private OnlineBitmapConfig mConfig;
	/***
	 * ocr返回的图片方向
	 */
	private int mDirection;
	/***
	 * 获取翻译类(用户层内容翻译)
	 */
	private AbsTranslateDataSource source;
	/***
	 * 画笔
	 */
	private TextPaint mTextPaint;
	/***
	 * 画面背景画笔
	 */
	private Paint mCanvasPaint;

	/**
	 * Reporting is initialised before SDKReporter is built, and reportFirstUse runs once, because
	 * the constructor only runs when init() first creates the instance.
	 */
	private OnlineEngine(Context context) {
		initDR(context);
		mReporter = new SDKReporter(context);
		mReporter.reportFirstUse();

		mRateHandler = new ExchangeRateHandler(context);
		staticDraw = new DrawAlgorithmStaticLayout();
		groupDraw = new DrawAlgorithmGroupItem();
	}

	/***
	 * 是否需要调试,如此需要打印log
	 * @param needDebug
	 */
	public void setNeedDebug(boolean needDebug) {
		// The flag is passed to both draw algorithms at once; the data source receives it later,
		// at each transformBitmap call.
		this.needDebug = needDebug;
		if (staticDraw != null)
			staticDraw.setNeedLog(this.needDebug);
		if (groupDraw != null)
			groupDraw.setNeedLog(this.needDebug);
	}

	private void initDR(Context context) {
		DataReportEngine.init(context);
		BaseDataReporter.attachBaseInfo(context);
	}

	/**
	 * Only the first call creates the engine, and later calls are ignored even if they pass a
	 * different context.
	 */
	public static void init(Context context) {

		if (sOnlineEngine == null) {
			sOnlineEngine = new OnlineEngine(context.getApplicationContext());
		}
	}

	public static OnlineEngine getInstance() {
		if (sOnlineEngine == null) {
			throw new IllegalStateException("please call init() at first");
		}
		return sOnlineEngine;
	}

	/**
	 * 用户自己控制canvas的创建过程
	 */
	public void setCanvasFactory(CanvasFactory canvasFactory) {
		this.canvasFactory = canvasFactory;
	}

	/**
	 * isCaculate is a one-shot gate: the first result of a run clears it, so any later success in
	 * the same run is dropped. Delivery is posted to the main thread.
	 */
	private void showResultSuccess(final Bitmap bitmap, final List<WordBean>
			list) {
		if (isCaculate) {
			isCaculate = false;
			if (mCallback != null) {
				testLog("showResultSuccess");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onSuccess(bitmap, list);
					}
				});
			}
		}
	}

	private void showTextResultSuccess(final List<WordBean> beans) {
		if (isCaculate) {
			isCaculate = false;
			if (mCallback != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallback.onTextSuccess(beans);
					}
				});
			}
		}
	}

	/**
	 * isShowError lets only the first error of each run reach the callback. Translation-stage
	 * errors are not counted as translate failures by the reporter.
	 */
	private void showResultError(final int code) {
		//只报告一次最初的数据错误
		if (isShowError)
			return;
		isCaculate = true;
		if (code != ErrorCode.ONLINE_ERROR_TRANSLATE)
			mReporter.requestTranslateFailTime("翻译错误:" + code);
		testLog("show error callback=" + code);
		isShowError = true;
		if (mCallback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallback.onError(code);
				}
			});
		}
	}

	/**
	 * 转换主题入口
	 *
	 * @param context
	 * @param config  传入的参数类
	 *
	 * @param callback       回调结果
	 */
	@WorkerThread
	public synchronized void transformBitmap(Context context, OnlineBitmapConfig
			config, BitmapCallback callback) {

		// These checks throw before any engine state is changed.
		if (config == null) {
			throw new IllegalStateException("do not set a null " +
					"OnlineBitmapConfig" +
					" while transformBitmap(...)");
		}
		if (TextUtils.isEmpty(config.fromLoc)) {
			throw new IllegalStateException("plz set fromLoc's value from OnlineBitmapConfig");
		}

		// Per-run flags are reset here; isCaculate marks a run in progress so that a result can be
		// delivered.
		mConfig = config;
		isShowError = false;
		isCaculate = true;
		onlyNeedText = config.onlyNeedText;
		// Without a network the run ends with NO_NET before the size checks below, so an offline
		// call reports an error instead of throwing.
		if (!NetworkUtil.checkWifiAndGPRS(context)) {
			showResultError(ErrorCode.NO_NET);
			return;
		}
		testLog("start for transform");

		mRateHandler.checkUpdate();

		if (config.width <= 0 || config.height <= 0) {
			throw new IllegalStateException("transformBitmap error,width or " +
					"height <=0");
		}
		// The data source is created on the first run and reused by later ones.
		if (source == null) {
			source = new TranslateRemoteDataSource(this, context);
		}
		source.setDebug(needDebug);
		DataReportEngine.getInstance().reportOffLineData(context
				.getApplicationContext());
		mReporter.obtainBitmap();

		mCallback = callback;

		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
		mRequestWidth = config.width;

		// Scales to fit inside width×height and keeps the aspect ratio. For a 1000×1000 box and a
		// 2000×3000 bitmap, temp=0.5 gives height 1500, which is too tall, so temp=1000/3000 and
		// the result is 666×1000. A 2000×1000 bitmap gives 1000×500.
		double temp = (double) config.width / (double)config.bitmap.getWidth
				();
		if ((int) (temp * (double) config.bitmap.getHeight()) > config.height) {
			temp = (double) config.height / (double) config.bitmap.getHeight();
			originalBitmap = Bitmap.createScaledBitmap(config.bitmap
					, (int) (temp * config.bitmap.getWidth())
					, config.height, true);
		} else {
			originalBitmap = Bitmap.createScaledBitmap(config.bitmap
					, config.width
					, (int) (temp * config.bitmap.getHeight()), true);
		}
		testLog("start for deal bitmap");



		if (null != originalBitmap) {
			testLog("convert to byte[] ");
			// The scaled bitmap becomes JPEG bytes for upload; null or empty bytes are reported as
			// a decode error.
			byte[] imageData = compressImageToByteArray(originalBitmap, Bitmap.CompressFormat
					.JPEG, 100);
			if (null != imageData && imageData.length > 0) {
				mReporter.requestOcrTime();
				testLog("start for ocr reuqest");
				// Blocks until the OCR reply arrives; an empty string means no network, a
				// non-success status or an I/O failure.
				String imageUrl = uploadBitmap(mContext, imageData
						, config.fromLan, config.fromLoc);
				// If isCaculate was cleared while the upload blocked, the run stops here and posts
				// nothing.
				if (!isCaculate) {
					return;
				}
				testLog("ocr get ");
				if (!TextUtils.isEmpty(imageUrl)) {
					// The raw reply text is converted into an OcrBean; a null result is treated as
					// an OCR failure.
					mOcrBean = new OcrConvert().convert(imageUrl);
					testLog("ocr get two");
					if (null != mOcrBean) {
						mReporter.requestOcrSuccessTime();
						// Clearing both lists drops the items from any earlier run before onResult
						// builds the new ones.
						groupList.clear();
						listTemp.clear();
						onResult();
					} else {
						mReporter.requestOcrFailTime("ErrorCode=2");
						showResultError(ErrorCode.ONLINE_ERROR_OCR);
					}
				} else {
					mReporter.requestOcrFailTime("ErrorCode=2");
					showResultError(ErrorCode.ONLINE_ERROR_OCR);
				}
			} else {
				mReporter.readPhotoError("ErrorCode=1");
				showResultError(ErrorCode.ONLINE_ERROR_DECODE_PNG);
			}
		} else {
			mReporter.readPhotoError("ErrorCode=1");
			showResultError(ErrorCode.ONLINE_ERROR_DECODE_PNG);
		}
	}

	/***
	 * 翻译结果回调
	 *
	 * @param items          原数据集合
	 * @param translateText  自身翻译后的内容
	 * @param text           要翻译的内容
	 * @param rateText       要翻译的货币内容
	 * @param transLateType
	 */
	private void translateCallback(List<? extends AbsARItem> items, String
			translateText, String text, String rateText, int transLateType) {
		// Matches by trimmed equality against either the submitted text or its currency-converted
		// text. Every item with matching text gets the same translation, so duplicate texts share
		// one reply. Only single items take the translate type.
		for (int i = 0; i < items.size(); i++) {
			AbsARItem item = items.get(i);
			if (item.getOriginalText().trim().equals(text.trim())
					|| item.getOriginalText().trim().equals(rateText.trim())) {
				item.setTranslateText(translateText);
				if (item instanceof ARPictureItem) {
					item.setTranslateType(transLateType);
				}
			}
		}
	}

	/*
	*翻译结果回调
	*/
	@Override
	public void onTranslate(String result, String text, String rateText, int transLateType) {
		// Applies the reply to both lists. Drawing waits until the source's reply count equals the
		// total item count: with 3 items, only the third reply goes on past the check below.
		translateCallback(listTemp, result, text, rateText, transLateType);
		translateCallback(groupList, result, text, rateText, transLateType);
		testLog("total size=" + (listTemp.size() + groupList.size()) + " "
				+ "translate time=" + source.getTranslateTimes() + "\noriginal text=" + rateText);
		if (source.getTranslateTimes() == listTemp.size() + groupList.size()) {
			testLog("start for draw");
			// Resetting the count lets the next run start again from zero.
			source.resetTranslateTimes();
			mReporter.requestTranslateSuccessTime();

			// Word pairs are collected in list order, single items first and then groups.
			List<WordBean> resultTextList = new ArrayList<>();
			for (int i = 0; i < listTemp.size(); i++) {
				WordBean item = new WordBean();
				item.setTranslateText(listTemp.get(i).getTranslateText());
				item.setOriginalText(listTemp.get(i).getOriginalText());
				resultTextList.add(item);
			}
			for (int i = 0; i < groupList.size(); i++) {
				WordBean item = new WordBean();
				item.setTranslateText(groupList.get(i).getTranslateText());
				item.setOriginalText(groupList.get(i).getOriginalText());
				resultTextList.add(item);
			}
			mReporter.reportNeededType(onlyNeedText);
			// Text-only callers skip drawing entirely.
			if (onlyNeedText) {
				showTextResultSuccess(resultTextList);
			} else {
				drawBitmap(originalBitmap, resultTextList);
			}
		}
	}

	/***
	 * 翻译错误回调
	 *
	 * @param errorCode
	 * @param call
	 */
	@Override
	public void showError(int errorCode, Call call) {
		// Forwards the code through the first-error gate, then logs the failed request URL when
		// the call was not cancelled.
		showResultError(errorCode);
		if (null != call && !call.isCanceled()) {
			testLog("translate error info=" + call.request().url());
		}
	}

	private void testLog(String log) {
		if (needDebug) {
			SGLogger.testLog(log);
		}
	}

	/**
	 * True as soon as any item in either list reports a valid translation.
	 */
	private boolean isTranslateValid() {
		return isTranslateValid(listTemp) || isTranslateValid(groupList);
	}

	private boolean isTranslateValid(List<? extends AbsARItem> items) {
		for (AbsARItem item : items) {
			if (item.isTranslateValid()) {
				return true;
			}
		}
		return false;
	}

	/***
	 * 绘制图片和图片上文字的中转站
	 *
	 * @param bmp
	 * @param list
	 */
	private void drawBitmap(Bitmap bmp, List<WordBean> list) {
		testLog("draw step one");

		//获取翻译后图片对象
		testLog("draw step two");
		Bitmap target = drawTranslator(bmp, listTemp, groupList);
		testLog("draw step three");

		// The scaled working bitmap is recycled only when drawing produced a bitmap with different
		// content and the working bitmap does not match the caller's own bitmap, so the caller's
		// image is not recycled.
		if (target != null && !target.sameAs(bmp) && !bmp.sameAs(mConfig.bitmap)) {
			bmp.recycle();
		}
		// A null target means drawTranslator caught an exception.
		if (target == null) {
			mReporter.showTranslatedPhotoFail();
			showResultError(ErrorCode.ONLINE_ERROR_SHOW_PHOTO);
		} else {
			mReporter.showTranslatedPhotoSuccess();
			showResultSuccess(target, list);
		}
	}

	/**
	 * 解析"b,g,r"格式的颜色字符串为颜色值
	 */

	private int parseTextColor(String colorStr) {
		// The string is in b,g,r order, so "12,34,56" becomes Color.rgb(56, 34, 12).
		String[] arr = colorStr.split(",");
		return (Color.rgb(Integer.valueOf(arr[2]), Integer.valueOf(arr[1]),
				Integer.valueOf(arr[0])));

	}


	/***
	 * 是否需要旋转图片
	 *
	 * @return
	 */
	boolean isNeedRotation() {
		// Any nonzero OCR direction means the image is drawn rotated.
		if (mDirection != 0)
			return true;
		return false;
	}

	public int getRotation() {
		int rotation = 0;
		// Maps the OCR direction code to degrees, so 1 gives 90 and 3 gives 270; unknown codes
		// give 0.
		switch (mDirection) {
			case 0:
				rotation = 0;
				break;
			case 1:
				rotation = 90;
				break;
			case 2:
				rotation = 180;
				break;
			case 3:
				rotation = 270;
				break;
			default:
				rotation = 0;
		}
		return rotation;
	}

	/**
	 * 绘制背景
	 *
	 * @param paint
	 * @param canvas
	 * @param values
	 */
	private void drawBackGround(Paint paint, Canvas canvas, List<? extends AbsARItem> values) {
		// Groups are expanded into their member items, and every item goes through the single-item
		// overload.
		for (AbsARItem item : values) {
			if (item instanceof ARPictureItem) {
				drawBackGround(paint, canvas, (ARPictureItem) item);
			} else if (item instanceof ARPictureGroup) {
				List<ARPictureItem> list = ((ARPictureGroup) item).getItems();
				if (!ListUtils.isEmpty(list)) {
					for (ARPictureItem item1 : list) {
						drawBackGround(paint, canvas, item1);
					}
				}
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 85 under a timestamp name in the external cache; any
	 * exception is ignored.
	 */
	private void saveCache(Bitmap bmp) {
		try {
			String path = mContext.getExternalCacheDir().getAbsolutePath();
			File file = new File(path + File.separator + System.currentTimeMillis() + ".jpg");
			file.createNewFile();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, bao);
			byte[] bytes = bao.toByteArray();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
	}

	private void drawBackGround(Paint paint, Canvas canvas, ARPictureItem item) {
		//绘制背景图像
		if (TextUtils.isEmpty(item.getBackGround())) {
			return;
		}

		// The background arrives as Base64 image data and is decoded into a bitmap.
		byte[] bitmapArray = Base64.decode(item.getBackGround(), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length);
		//计算矩形框中长边
		int[] result = CorrectHelper.computePoints(item.getLeftTopPoint(), item.getRightTopPoint(), item.rightBottomPoint
				, item.getLeftBottomPoint());

		item.setBitmapWidth(result[0]);
		item.setBitmapHeight(result[1]);

		//图像尺寸原始坐标系
		float[] src = new float[]{
				item.getLeftTopPoint().x, item.getLeftTopPoint().y
				, item.getLeftTopPoint().x + item.getBitmapWidth(), item.getLeftTopPoint().y
				, item.getLeftTopPoint().x + item.getBitmapWidth(), item.getLeftTopPoint().y + item.getBitmapHeight()
				, item.getLeftTopPoint().x, item.getLeftTopPoint().y + item.getBitmapHeight()
		};
		//边坐标系
		float[] dst = new float[]{
				item.getLeftTopPoint().x, item.getLeftTopPoint().y
				, item.getRightTopPoint().x, item.getRightTopPoint().y
				, item.rightBottomPoint.x, item.rightBottomPoint.y
				, item.getLeftBottomPoint().x, item.getLeftBottomPoint().y
		};

		Bitmap result1 = Bitmap.createScaledBitmap(bitmap, item.getBitmapWidth()
				, item.getBitmapHeight(), true);

		//扭曲矩阵
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// setPolyToPoly maps those four upright corners onto the detected quadrilateral, so the
		// patch is warped to the text's real shape.
		matrix.setPolyToPoly(src, 0, dst, 0, 4);

		//保存画布状态
		canvas.save();
		//扭曲
		canvas.concat(matrix);
		// Drawing at the left-top point puts the scaled patch exactly on the source rectangle
		// before the matrix warps it.
		canvas.drawBitmap(result1, item.getLeftTopPoint().x, item.getLeftTopPoint().y, paint);
		// Restoring keeps the warp from affecting the next item; the matrix is also stored on the
		// item.
		canvas.restore();
		//扭曲矩阵
		item.setMatrix(matrix);
	}

	/*
	 *测试绘制矩形框
	 */
	private void testDrawFrameBorder(Paint paint, Canvas canvas, ARPictureItem item) {
		//原始颜色
		int color = paint.getColor();
		//设置颜色
		paint.setColor(Color.RED);
		// Outlines the axis-aligned box from left-top to right-bottom in red, then restores the
		// paint's previous colour.
		canvas.drawRect(item.getLeftTopPoint().x, item.getLeftTopPoint().y
				, item.rightBottomPoint.x, item.rightBottomPoint.y, paint);
		//恢复颜色
		paint.setColor(color);
	}

	/**
	 * The paints are built once and reused, but size and colour are reset on every call so each
	 * drawing pass starts from the same state.
	 */
	private void initDrawTool() {
		if (mTextPaint == null) {
			mTextPaint = new TextPaint();
			mTextPaint.setAntiAlias(true);
			//背景填充画笔
			mCanvasPaint = new Paint();
		}
		mTextPaint.setTextSize(30);
		mTextPaint.setColor(Color.BLACK);
	}

	/*底层绘制方法*/
	private Bitmap drawTranslator(Bitmap bmp, List<ARPictureItem> list, List<ARPictureGroup> groupList) {
		testLog("start to put the ori to bitmap");
		boolean needRotateBitmap = false;
		int rotation = 0;
		Bitmap target = null;
		try {
			initDrawTool();

			needRotateBitmap = isNeedRotation();

			if (needRotateBitmap) {

				// The image is rotated by the negative of the OCR angle so that the text is
				// upright while drawing, then rotated back by the positive angle. Direction 1
				// means rotating by -90 and then by +90.
				rotation = getRotation() * -1;
				//旋转画布
				target = BitmapUtils.rotateBitmap(rotation, bmp);
			} else {
				// Canvas needs a mutable bitmap, so the unrotated path draws on a mutable
				// ARGB_8888 copy.
				target = bmp.copy(Bitmap.Config.ARGB_8888, true);
			}
			Canvas canvas = canvasFactory.getCanvas(target);

			List<AbsARItem> whole = new ArrayList<>(list.size() + groupList.size());
			whole.addAll(list);
			whole.addAll(groupList);

			testLog("start to change effect one");

			//绘制单体条目
			if (ListUtils.isNotEmpty(list)) {
				//绘制背景
				drawBackGround(mCanvasPaint, canvas, list);

				for (ARPictureItem item : list) {
					staticDraw.drawText(mTextPaint, mCanvasPaint, canvas, item);
				}
			}

			testLog("start to change effect two");

			//绘制组
			if (ListUtils.isNotEmpty(groupList)) {
				//绘制背景
				drawBackGround(mCanvasPaint, canvas, groupList);

				for (ARPictureGroup group : groupList) {
					groupDraw.drawText(mTextPaint, mCanvasPaint, canvas, group);
				}
			}

			if (needRotateBitmap) {
				//切换回来
				target = BitmapUtils.rotateBitmap(getRotation(), target);
			}

		} catch (Exception e) {
			e.printStackTrace();
			target = null;
		}
		return target;
	}


	/***
	 *
	 * 将result数据转换为实体类
	 *
	 * @param infoList
	 * @param isJapanese 是否为日文
	 * @return
	 */
	private List<ARPictureItem> parsePictureItem(List<OcrBean.ResultBean> infoList, boolean isJapanese) {
		// Turns OCR results into single items and skips any result with low confidence, no frame
		// or empty content.
		List<ARPictureItem> result = new ArrayList<>();
		for (int i = 0; i < infoList.size(); i++) {
			OcrBean.ResultBean bean = infoList.get(i);
			String score = bean.getProb();
			// The confidence filter applies only to non-Japanese text. The score is cut to 5
			// characters, so "0.74999" becomes "0.749" and is dropped, while "0.7512" is kept.
			if (!TextUtils.isEmpty(score) && !isJapanese) {
				if (score.length() > 5) {
					score = score.substring(0, 5);
				}
				//过滤掉分值比较低的项目,不需要翻译
				if (Float.valueOf(score) < 0.750f) {
					continue;
				}
			}

			// The colour is parsed before the frame check, so a malformed colour string throws
			// even for an item that would be skipped.
			int textColor = parseTextColor(bean.getTextcolor());
			String background = bean.getBackground();

			List<String> frame = bean.getFrame();
			if (frame == null) {
				continue;
			}
			ArrayList<Point> points = parsePoint(frame);
			ARPictureItem item = new ARPictureItem();

			if (!TextUtils.isEmpty(bean.getContent())) {
				item.setOriginalText(bean.getContent());
				item.setTextColor(textColor);
				item.setBackGround(background);
				item.setPoint(points);
				item.setTextHeight(bean.getTextHeight());
				result.add(item);
			}

		}

		return result;
	}

	@NonNull
	private ArrayList<Point> parsePoint(List<String> frame) {
		final int ARRAY_SIZE = 4;//图片提供方返回的坐标点的数目
		ArrayList<Point> points = new ArrayList<>(ARRAY_SIZE);
		for (int j = 0; j < frame.size(); j++) {
			String s = frame.get(j);
			String[] arr = s.split(",");
			int x = Integer.valueOf(arr[0]);
			int y = Integer.valueOf(arr[1]);
			points.add(new Point(x, y));
		}
		return points;
	}

	/*
	*转换结果入口
	*/
	private  void onResult() {
		// Japanese detection ignores case and controls both the confidence filter and the currency
		// handling.
		mIsJapanese = "ja".equalsIgnoreCase(mOcrBean.getLang());
		mReporter.addModelLanDirection(mOcrBean.getLang());

		List<OcrBean.ResultBean> infoList = mOcrBean.getResult();
		testLog("start  parse onResult");
		// The reply needs both a result list and a success flag; otherwise it counts as an OCR
		// failure.
		if (null != infoList && mOcrBean.isSuccess()) {
			//旋转图片

			mDirection = mOcrBean.getDirection();

			listTemp = parsePictureItem(infoList, mIsJapanese);

			// Zero usable items ends the run with a resolve error and sends no translation
			// requests.
			if (listTemp.size() + groupList.size() == 0) {
				mReporter.verifyOcrDataFailTime();
				showResultError(ErrorCode.ONLINE_ERROR_RESOLVE_OCR);
				return;
			}

			mReporter.requestTranslateTime();
			testLog("start for translating");

			//汇率转换
			if ("zh-CHS".equals(mConfig.toLan)) {
				exchangeRate(listTemp, mIsJapanese);
			}

			//翻译
			translate(listTemp);
			//翻译组合的数据
			translate(groupList);

			testLog("pus translate over,and size=" + (listTemp.size() + groupList.size()));
		} else {
			mReporter.requestOcrFailTime("ErrorCode=3");
			showResultError(ErrorCode.ONLINE_ERROR_RESOLVE_OCR);
			return;
		}
	}

	/**
	 * Built once in the constructor; transformBitmap calls checkUpdate on it at the start of each
	 * run.
	 */
	private final ExchangeRateHandler mRateHandler;

	/**
	 * 汇率转换
	 *
	 * @param items
	 * @param isJapanese 是否为日文
	 */
	private void exchangeRate(List<ARPictureItem> items, boolean isJapanese) {
		if (null != items) {
			for (ARPictureItem item : items) {
				String rateText = item.getOriginalText();
				rateText = mRateHandler.dealWithText(rateText, isJapanese);
				// Only text that the rate handler changes gets a rate content, which
				// translateCallback can then match.
				if (TextUtils.equals(rateText, item.getOriginalText())) {
					continue;
				} else {
					item.setRateContent(rateText);
				}
			}
		}
	}

	/**
	 * 将识别出的文本逐条提交翻译
	 *
	 * @param items 翻译数据源容器
	 */
	private void translate(List<? extends AbsARItem> items) {
		// Each item's original text is submitted once with the configured languages, so the number
		// of requests matches the number of items that onTranslate counts against.
		if (null != items && items.size() > 0) {
			for (AbsARItem item : items) {
				testLog("post translate content is=" + item.getOriginalText() + "  \nfrom=" + mConfig.fromLan
						+ "  to=" + mConfig.toLan);
				source.loadTranslatorDate(item.getOriginalText(), mConfig.fromLan, mConfig.toLan);
			}

		} else {
			if (items == null) {
				testLog("post translate error,items=null");
			} else {
				testLog("post translate error item.size=0");
			}
		}
	}

	/**
	 * Wraps a stream as a request body. The length comes from available(), which for the
	 * byte-array stream used here is the bytes still unread, and an IOException gives 0.
	 */
	private RequestBody create(final MediaType mediaType, final InputStream input) {
		if (input == null) throw new NullPointerException("content == null");
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public long contentLength() {
				try {
					return input.available();
				} catch (IOException e) {
					return 0;
				}
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				// writeTo drains the stream and closes the Okio source afterwards.
				Source source = null;
				try {
					source = Okio.source(input);
					sink.writeAll(source);
				} finally {
					Util.closeQuietly(source);
				}
			}
		};
	}

	private String getUploadPictureFileName(Context context, String location) {
		// For location "cn" this gives "partner_cn_" followed by the current milliseconds, the
		// device UUID and "_st".
		return "partner_" + location + "_" + System.currentTimeMillis() + MobileUtils.getUUID(context) + "_st";
	}

	/*
	*上传Bitmap字节码到服务器入口,获取Ocr解析结果数据
	*/
	String uploadBitmap(Context context, byte[] srcBitmap, String fromLan, String location) {

		// The network is checked again here; with no network the method returns an empty string.
		if (NetworkUtil.checkWifiAndGPRS(context)) {

			testLog("createBody");
			RequestBody fileBody = create(MultipartBody.FORM, new ByteArrayInputStream(srcBitmap));

			testLog("createBody done");
			String lan = fromLan;
			String fileName = getUploadPictureFileName(context, location);

			testLog("ocr file name=" + fileName);

			MultipartBody.Builder builder = new MultipartBody.Builder();

			builder = builder.setType(MultipartBody.FORM);
			// The image is sent as the "pic" part with a ".jpg" filename. The source language "en"
			// is sent as "zh-CHS", and any other value is sent unchanged.
			builder.addPart(Headers.of("Content-Disposition", "form-data;name=\"pic\";" + "filename=\"" + fileName + ".jpg" + "\""), fileBody)
					.addFormDataPart("version", String.valueOf(1.0))
					.addFormDataPart("appNum", "YOUR_APP_NUM")
					.addFormDataPart("channel_type", "10002")
					.addFormDataPart("lang", lan.equals("en") ? "zh-CHS" : lan)
					.addFormDataPart("device_model", Build.MODEL)
					.addFormDataPart("sys_version", Build.VERSION.RELEASE);

			MultipartBody body = builder.build();

			Request.Builder reqBuilder = new Request.Builder();
			reqBuilder.post(body)
					.tag(TAG)
					.url(VR_UPLOAD_BITMAP_URL);
			try {
				testLog("ocr call");
				// The synchronous call carries TAG, so cancelRequest can cancel it.
				Response response = HttpClient.getInstance().newCallSync(reqBuilder.build());
				testLog("ocr call done");
				// Only a successful response returns its body text; otherwise the body is closed
				// and an empty string is returned.
				if (response.isSuccessful()) {
					return (response.body().string());
				}
				Util.closeQuietly(response.body());
			} catch (IOException e) {
				testLog("ocr IOException");
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * 中断翻译网络请求
	 */
	public void cancelRequest() {
		// Cancels tagged OCR calls first, then any pending translation requests.
		HttpClient.getInstance().cancelRequest(TAG);
		if (source != null) {
			source.cancelRequest();
		}
	}

	/***
	 * 压缩Bitmap
	 *
	 * @param bitmap
	 * @param format
	 * @param quality
	 * @return
	 */
	@Nullable
	private byte[] compressImageToByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		// Returns null if closing the output stream throws an IOException.
		byte[] resultBytes;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(format, 100, baos);
			byte[] bytes=baos.toByteArray();
			baos.close();
			resultBytes=bytes;
		} catch (IOException e) {
			e.printStackTrace();
			resultBytes = null;
		}
		return resultBytes;
	}

	/**
	 * Every method is invoked on the main thread. onSuccess follows drawing, onTextSuccess answers
	 * text-only runs, and onError carries an ErrorCode value.
	 */
	public interface BitmapCallback {
		void onSuccess(Bitmap bitmap, List<WordBean> wordList);

		void onTextSuccess(List<WordBean> wordList);

		void onError(int errorCode);
	}

}
