/*
 * Routes tagged messages either to Logcat or to writeToFile. Each level method uses Logcat only
 * when enabled is true and msg is not blank by StringUtil.isEmpty; in every other case it calls
 * writeToFile with its level. writeToFile writes only at ERROR, so other levels that miss the
 * Logcat path are dropped. The Throwable overloads hand tr.getMessage() to the file path instead
 * of msg. The log directory is resolved from appContext, which stays null until setContext runs.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	public static boolean enabled = true;

	private static Context appContext = null;

	/**
	 * Numeric codes that are written into each file entry's header; writeToFile acts only when the
	 * level equals ERROR (5).
	 */
	private static class LogLevel {
		static int INFO = 1;
		static int DEBUG = 2;
		static int WARN = 3;
		static int VERBOSE = 4;
		static int ERROR = 5;
	}

	public static void info(String TAG, String msg) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.i(TAG, msg);
		} else {
			writeToFile(LogLevel.INFO, TAG, msg);
		}
	}

	public static void info(String TAG, String msg, Throwable tr) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.i(TAG, msg, tr);
		} else {
			writeToFile(LogLevel.INFO, TAG, tr.getMessage());
		}
	}

	public static void debug(String TAG, String msg) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.d(TAG, msg);
		} else {
			writeToFile(LogLevel.DEBUG, TAG, msg);
		}
	}

	public static void debug(String TAG, String msg, Throwable tr) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.d(TAG, msg, tr);
		} else {
			writeToFile(LogLevel.DEBUG, TAG, tr.getMessage());
		}
	}

	public static void warn(String TAG, String msg) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.w(TAG, msg);
		} else {
			writeToFile(LogLevel.WARN, TAG, msg);
		}
	}

	/**
	 * Unlike the other overloads there is no message to test, so this goes to Logcat whenever
	 * enabled is true.
	 */
	public static void warn(String TAG, Throwable tr) {
		if (enabled) {
			Log.w(TAG, tr);
		} else {
			writeToFile(LogLevel.WARN, TAG, tr.getMessage());
		}
	}

	public static void warn(String TAG, String msg, Throwable tr) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.w(TAG, msg, tr);
		} else {
			writeToFile(LogLevel.WARN, TAG, tr.getMessage());
		}
	}

	public static void verbose(String TAG, String msg) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.v(TAG, msg);
		} else {
			writeToFile(LogLevel.VERBOSE, TAG, msg);
		}
	}

	public static void error(String TAG, String msg) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.e(TAG, msg);
		} else {
			writeToFile(LogLevel.ERROR, TAG, msg);
		}
	}

	public static void error(String TAG, String msg, Throwable tr) {
		if (enabled && !StringUtil.isEmpty(msg)) {
			Log.e(TAG, msg, tr);
		} else {
			writeToFile(LogLevel.ERROR, TAG, tr.getMessage());
		}
	}

	/**
	 * 设置Application的context
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {
		appContext = context;
	}

	/**
	 * 将错误信息输出到文件中
	 * 
	 * @param TAG
	 * @param msg
	 */
	private static void writeToFile(int logLevel, String TAG, String msg) {
		if (logLevel == LogLevel.ERROR) {
			// Makes sure the directory exists before the file is opened; both calls resolve the
			// directory from the same static context.
			FileUtil.createDir(FileUtil.getLogsDir(appContext));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateTime = format.format(new Date());
			// Keeps only the date part before the space, so all entries from one calendar day
			// append to the same file.
			final String fileTimeStr = dateTime.split(" ")[0];
			// The file name is appended straight onto the directory string; no path separator is
			// added here.
			File logFile = new File(FileUtil.getLogsDir(appContext) + fileTimeStr + ".log");
			if (!logFile.exists()) {
				try {
					// A failure here is ignored; FileWriter in append mode below also creates a
					// missing file.
					logFile.createNewFile();
				} catch (IOException e) {
				}
			}
			FileWriter logWriter = null;
			try {
				logWriter = new FileWriter(logFile, true);
				// Each entry is three lines: a header with timestamp, level number and tag, then
				// the message, then a divider. A null msg is written as the text "null" by string
				// concatenation.
				logWriter.append(dateTime + "---level:" + logLevel + "---tag:" + TAG + "\n");
				logWriter.append(msg + "\n");
				logWriter.append("=====================\n");
				logWriter.flush();
				logWriter.close();
			} catch (IOException e) {
			} finally {
				// The writer may already be closed by the try block; closing it again is a no-op,
				// and this close still runs when an append throws.
				if (logWriter != null) {
					try {
						logWriter.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	public static void e(String TAG, String msg) {
		error(TAG, msg);
	}

	/**
	 * Maps to debug, so with logging disabled these calls reach writeToFile at DEBUG level and
	 * nothing is written.
	 */
	public static void log(String TAG, String msg) {
		debug(TAG, msg);
	}
}
