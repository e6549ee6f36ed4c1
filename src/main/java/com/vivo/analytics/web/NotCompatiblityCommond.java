package com.vivo.analytics.web;

import android.content.Context;

import org.json.JSONObject;

import vivo.log.Logger;

/**
 * Stands for a command name that has no command class here: it parses nothing and, when run,
 * tells the caller that the command cannot be handled locally.
 */
public class NotCompatiblityCommond extends BaseReportCommand {
	private static final String TAG = "NotCompatiblityCommond";

	NotCompatiblityCommond(Context context, OnCommandExcuteCallback onCommandExcuteCallback) {
		super(context, onCommandExcuteCallback, true);
	}

	@Override
	protected void doParser(JSONObject jsonObject) {
	}

	@Override
	protected void doExcute() {
		Logger.error(TAG, "command not compatible");
		if (mOnCommandExcuteCallback != null) {
			mOnCommandExcuteCallback.catchErrorByLocal();
		}
	}
}
