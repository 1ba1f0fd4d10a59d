/*
 * Appends error reports, each with a full stack trace, to a per-day log file in the application's
 * public log directory. logError is the entry point: it creates the directory if needed and builds
 * a header line plus body with formatLogLine. appendLog then derives the dated file name and
 * appends the text through writeFile. Every method that touches the file or the shared format is
 * static synchronized, so they share the class lock and concurrent reports are written one at a
 * time.
 */
package cn.norvavio.work.base.util;

import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

	private static String currentTimestamp() {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
		return time.format(new Date());
	}

	/**
	 * The date is appended directly to baseDir, so "/logs/" gives "/logs/<yyyyMMdd>.log". Without
	 * a trailing separator, the date is joined onto the last directory name instead. A null
	 * baseDir yields an empty path.
	 */
	private static final String dailyLogPath(String baseDir) {
		if (baseDir == null)
			return "";
		return new StringBuilder(baseDir).append(
				new SimpleDateFormat("yyyyMMdd").format(new Date())).append(
				".log").toString();
	}

	/**
	 * Produces "LEVEL time ACTION TITLE" on one line, followed by the body on its own line only
	 * when the body is non-empty.
	 */
	private static synchronized String formatLogLine(String logLevel,
			String action, String title, String body) {
		StringBuilder builder = new StringBuilder();
		builder.setLength(0);
		builder.append(logLevel).append(" ").append(currentTimestamp())
				.append(" ").append(action).append(" ").append(title)
				.append("\n");
		if (body != null && body.length() > 0) {
			builder.append(body).append("\n");
		}
		return builder.toString();
	}

	private static synchronized void appendLog(String baseDir, String data) {
		if (baseDir != null && baseDir.length() > 0) {
			String filePath = dailyLogPath(baseDir);
			File file = new File(filePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Each entry starts with a newline, so consecutive entries are separated by a blank
			// line. The success flag returned by writeFile is ignored.
			writeFile(filePath, "\n" + data, true);
		}
	}

	public static synchronized void logError(Throwable ex) {
		try {
			String baseDir = BaseApplication.workPubLogPath;
			File file = new File(baseDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The title is the simple class name followed directly by the message, with no
			// separator. For example, an IOException with message "disk full" gives
			// "IOExceptiondisk full".
			appendLog(
					baseDir,
					formatLogLine(
							"ERROR",
							"EMM",
							ex.getClass().getSimpleName()
									+ (TextUtils.isEmpty(ex.getMessage()) ? "" : ex.getMessage()),
							stackTraceOf(ex)));
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns false if opening or writing throws an IOException. Failures during flush or close
	 * are swallowed and do not change the result.
	 */
	private static boolean writeFile(String dest, String data, boolean append) {
		boolean isSuccess;
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(dest, append));
			writer.write(data);
			isSuccess = true;
		} catch (FileNotFoundException e) {
			isSuccess = false;
		} catch (IOException e) {
			isSuccess = false;
		} finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
				}
			}
		}
		return isSuccess;
	}

	private static String stackTraceOf(final Throwable throwable) {
		String result = null;
		if (throwable == null) {
			result = "";
		} else {
			final StringWriter writer = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(writer);

			// Prints the trace of the given throwable and then of each cause in turn, outermost
			// first, into one buffer. The loop stops when getCause returns null.
			Throwable thr = throwable;
			while (thr != null) {
				try {
					thr.printStackTrace(printWriter);
				} catch (Exception e) {
				}
				thr = thr.getCause();
			}

			result = writer.toString();
			if (result == null) {
				result = "";
			}
		}
		return result;
	}

}
