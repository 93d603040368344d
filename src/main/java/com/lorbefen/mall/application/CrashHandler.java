/*
 * Process-wide uncaught-exception handler: caught installs it as the default while remembering the
 * handler that was there before, and each crash is written out through LogWriter and then passed
 * on to that earlier handler.
 */
package com.lorbefen.mall.application;

import android.content.Context;

import com.lorbefen.mall.utils.LogWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler HANDLER;
	
	private CrashHandler() {
		
	}
	
	public static synchronized CrashHandler getInstance() {
		if(HANDLER == null) {
			synchronized (CrashHandler.class) {
				if(HANDLER == null) {
					HANDLER = new CrashHandler();
				}
			}
		}
		return HANDLER;
	}
	
	/**
	 * Repeated calls keep the first saved handler, so the chain never points back to this object.
	 */
	public void caught(Context context) {
		if(this.context == null || !this.context.equals(context)) {
			this.context = context;
		}
		if(defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		new LogWriter(context).write(ex);
		defaultHandler.uncaughtException(thread, ex);
	}
}
