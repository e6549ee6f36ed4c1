/*
 * Turns a command name from the web layer into a BaseReportCommand by reflection, then parses the
 * parameters into it, which also posts it for execution. The name's first character is
 * upper-cased, "Command" is appended, and the class is looked up in this factory's own package. An
 * unknown name falls back to NotCompatiblityCommond, parsed with the same parameters. Any other
 * reflection failure leaves a null command, which parseCommand skips and the caller receives as
 * null.
 */
package com.vivo.analytics.web;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.analytics.util.LogUtil;
import vivo.log.Logger;

import java.lang.reflect.Constructor;

public final class CommandFactory {
	private static final String TAG = "CommandFactory";
	private static final String COMMAND_SUFFIX = "Command";
	private static CommandFactory sInstance;
	private static final Object sLock = new Object();

	/**
	 * Lazily built singleton, created and read under sLock.
	 */
	private static CommandFactory getInstance() {
		synchronized (sLock) {
			if (sInstance == null) {
				sInstance = new CommandFactory();
			}

			return sInstance;
		}
	}

	public final BaseReportCommand createCommand(Context context,
												 String name, String parameters,
												 BaseReportCommand.OnCommandExcuteCallback onCommandExcuteCallback) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		// The command class is "<Name>Command" in this package, looked up by reflection.
		String head = name.replaceFirst(name.substring(0, 1),
				name.substring(0, 1).toUpperCase());
		BaseReportCommand reportCommand = null;
		// Example: name "share" gives head "Share" and the class name
		// com.vivo.analytics.web.ShareCommand.
		String commndClassName = this.getClass().getPackage().getName() + "." + head.trim()
				+ COMMAND_SUFFIX;
		Class<?> clazz = null;
		try {
			clazz = Class.forName(commndClassName);
		} catch (ClassNotFoundException e) {
			Logger.error(TAG, "createCommandAndExcute--ClassNotFoundException, CommandClassName = "
					+ commndClassName);
			// An unknown name still yields a command, parsed with the same parameters, so this
			// path returns a non-null command.
			NotCompatiblityCommond notCompatiblityCommond = new NotCompatiblityCommond(context,
					onCommandExcuteCallback);
			parseCommand(notCompatiblityCommond, parameters);
			return notCompatiblityCommond;
		}

		try {
			if (clazz == null) {
				LogUtil.e(TAG, "clazz is null....");
				Logger.error(TAG, "createCommandAndExcute--ClassNotFoundException, CommandClassName = "
						+ commndClassName);
				NotCompatiblityCommond notCompatiblityCommond = new NotCompatiblityCommond(context,
						onCommandExcuteCallback);
				parseCommand(notCompatiblityCommond, parameters);
				return notCompatiblityCommond;
			}
			LogUtil.i(TAG, "current clazz is " + clazz.getSimpleName());
			// The command class must declare a (Context, OnCommandExcuteCallback) constructor. It
			// may be non-public because accessibility is forced on for the call and then restored.
			Constructor<?> construct = clazz
					.getDeclaredConstructor(new Class[]{Context.class,
							BaseReportCommand.OnCommandExcuteCallback.class});
			boolean accessible = construct.isAccessible();
			construct.setAccessible(true);
			reportCommand = (BaseReportCommand) construct
					.newInstance(new Object[]{context, onCommandExcuteCallback});
			construct.setAccessible(accessible);
		} catch (Exception e) {
			Logger.error(TAG, "createCommandAndExcute reflection exception :", e);
		}
		// parseCommand ignores null, so a failed construction returns null without parsing.
		parseCommand(reportCommand, parameters);
		return reportCommand;
	}

	/**
	 * Parse errors, JSONException included, are swallowed. A bad parameter string therefore
	 * returns the command unparsed, and because parse throws before posting, it is never run.
	 */
	private static void parseCommand(BaseReportCommand command, String parameters) {
		try {

			if (command == null) {
				LogUtil.e(TAG, "command is null......");
				return;
			}
			command.parse(parameters);
		} catch (Exception e) {
			Logger.error(TAG, "createCommandAndExcute parse exception :", e);
		}
	}
}
