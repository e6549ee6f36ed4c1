/*
 * Base for commands built from a JSON parameter string. parse lets the subclass read its fields in
 * doParser, then posts a CommandExecuteTask to the main thread through a Handler bound to the
 * context's main looper. Empty parameters skip parsing but still post the task. The callback
 * interface lets the command report errors found locally or by the web side, and show web
 * messages.
 */
package com.vivo.analytics.web;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vivo.analytics.NoPorGuard;
import vivo.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@NoPorGuard
public abstract class BaseReportCommand {
	private static final String TAG = "BaseReportCommand";
	protected Context mContext;
	private final boolean mNotCompatibility;
	private final Handler mHandler;
	final OnCommandExcuteCallback mOnCommandExcuteCallback;

	BaseReportCommand(Context context,
					  OnCommandExcuteCallback onCommandExcuteCallback) {
		this(context, onCommandExcuteCallback, false);
	}

	BaseReportCommand(Context context, OnCommandExcuteCallback onCommandExcuteCallback,
					  boolean notCompatibility) {
		mContext = context;
		mNotCompatibility = notCompatibility;
		// Bound to the main looper, so the posted task runs on the UI thread whichever thread
		// calls parse.
		mHandler = new Handler(mContext.getMainLooper());
		mOnCommandExcuteCallback = onCommandExcuteCallback;
	}

	public void parse(String parameters) throws JSONException {
		// Null or empty input still posts the task, so the command runs with whatever defaults the
		// subclass holds; the error is logged after posting.
		if (TextUtils.isEmpty(parameters)) {
			excute();
			Logger.error(TAG, "doParse, parameters is null");
			return;
		}

		// A malformed string throws JSONException here, before anything is posted, so the command
		// is never run.
		doParser(new JSONObject(parameters));
		excute();
	}

	// Runs the command on the main thread.
	private void excute() {
		mHandler.post(new CommandExecuteTask(this));
	}

	protected abstract void doParser(JSONObject jsonObject);

	protected abstract void doExcute();

	@NoPorGuard
	public interface OnCommandExcuteCallback {
		void catchErrorByLocal();

		void catchErrorByWeb(String errorMsg);

		void showWebErrorMsg(String showMsg);
	}
}
