package com.vivo.analytics.web;

/**
 * Runs a parsed command; BaseReportCommand posts it to the main looper.
 */
class CommandExecuteTask implements Runnable {
	private final BaseReportCommand mCommand;

	CommandExecuteTask(BaseReportCommand command) {
		mCommand = command;
	}

	@Override
	public void run() {
		mCommand.doExcute();
	}
}
