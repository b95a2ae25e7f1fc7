/*
 * Registers itself as the process-wide handler for uncaught exceptions and keeps the handler it
 * replaces. On a crash it starts a thread that broadcasts a "com.altavio.backLogin" intent. It
 * then gathers the app version and the Build fields into a shared map and writes them, together
 * with the stack traces, to a log file. Only after that does it pass the exception on to the
 * previous handler, when there is one. init must run before any crash, because handleException and
 * saveCrashLog use the stored context.
 */
package com.altavio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtil;
import com.renrelin.frame.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志,保存到sdcard
 */
@SuppressLint("SdCardPath")
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	public static final String logTag = "HCException";

	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** ExceptionHandler实例 */
	private static ExceptionHandler instance = new ExceptionHandler();
	/** 程序的Context对象 */
	Context context;
	/** 用来存储设备信息和异常信息 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	/** 用于格式化日期,作为日志文件名的一部分 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);

	/** 保证只有一个ExceptionHandler实例 */
	private ExceptionHandler() {
	}

	/** 获取ExceptionHandler实例 */
	public static ExceptionHandler getInstance() {
		return instance;
	}

	/**
	 * 
	 * 初始化
	 * 
	 * @param context
	 *            程序的Context对象
	 */
	public void init(Context context) {
		this.context = context;
		// The previous handler has to be read before this object replaces it; otherwise
		// defaultHandler would be this object and would call itself again.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The throwable is handled once, then passed on to the default handler when one exists.
		if (defaultHandler != null) {
			// The log is written before delegating, because the previous handler may end the
			// process.
			handleException(ex);
			defaultHandler.uncaughtException(thread, ex);
			String message = "捕获到未处理的异常";
			LogUtil.error(logTag, message);
		} else {
			String message = "捕获到异常";
			LogUtil.error(logTag, message);
			// With no previous handler, a failure while logging is caught and printed so that it
			// does not escape the handler.
			try {
				handleException(ex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 自定义错误处理,收集错误信息并保存日志文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// The broadcast runs on a new thread that prepares its own Looper and then loops, so that
		// thread keeps running after sending.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				context.sendBroadcast(new Intent().setAction("com.altavio.backLogin"));
				Looper.loop();
			}
		}.start();

		// 收集设备参数信息
		collectDeviceInfo(context);
		// 保存日志文件
		saveCrashLog(ex);
		return true;
	}

	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
				
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(logTag, "an error occured when collect package info", e);
		}
		// Each declared Build field is read through reflection with a null target, so only static
		// fields give values; a null value or a failed read is logged and that field is skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				LogUtil.debug(logTag, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				LogUtil.error(logTag, "an error occured when collect crash info", e);
			}
		}
	}

	/**
	 * 
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashLog(Throwable ex) {
		// The map persists between calls, so earlier keys stay and same-name keys are overwritten;
		// the line order follows HashMap iteration.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		String time = dateFormat.format(new Date());
		long timestamp = System.currentTimeMillis();
		// The name joins the formatted local time and the epoch milliseconds, so two crashes in
		// the same second still get distinct names.
		String fileName = "crash-" + time + "-" + timestamp + ".log";
		try {
			// The file is written only when external storage is mounted, but the name is returned
			// either way; null means only that writing threw.
			if (DeviceUtil.isExternalStorageMounted()) {
				String path = FileUtil.getFilesDirPath(context);
				FileOutputStream fos = new FileOutputStream(path + fileName);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}
			return fileName;
		} catch (Exception e) {
			LogUtil.error(logTag, "an error occured while writing file", e);
		}
		return null;
	}
}
