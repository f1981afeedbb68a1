/*
 * Installs a process-wide handler for uncaught exceptions and must be set up once through init at
 * startup. init remembers the previous default handler before replacing it. Each crash is logged,
 * its stack trace is written to a crash_<millis>.log file in the cache directory when that
 * directory is available, and then the exception goes to the remembered handler.
 */
package com.ixdarel.app;

import android.content.Context;
import android.util.Log;

import com.ixdarel.etzuche.appdata.AppDataDirHelper;

import java.io.File;
import java.io.PrintWriter;

/**
 * 未捕获异常处理:把异常堆栈写入日志和缓存目录下的 crash_时间.log,再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		AppDataDirHelper dir = AppDataDirHelper.getAppDataDir();
		if (dir != null) {
			File file = new File(dir.getCACHE_FILE_DIR_PATH(), "crash_" + System.currentTimeMillis() + ".log");
			// try-with-resources closes the writer. A failure to create or write the file is only
			// logged, so the call to the previous handler still runs.
			try (PrintWriter writer = new PrintWriter(file)) {
				ex.printStackTrace(writer);
			} catch (Exception e) {
				Log.e(TAG, "save crash log failed", e);
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
