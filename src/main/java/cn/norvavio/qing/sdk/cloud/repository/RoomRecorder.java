/*
 * Stores one size counter as the only line of a file through ArgsReadWriter. newRecorder writes a
 * starting value, and parseRecorder reads an existing file. setCurrentSize, addCurrentSize and
 * subtractCurrentSize each change the field first and then rewrite the file. Content that is not a
 * single non-negative number deletes the file, while an IOException on read leaves it in place.
 */
package cn.norvavio.qing.sdk.cloud.repository;

import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.log.QingLog;

import java.io.File;
import java.io.IOException;

final public class RoomRecorder extends ArgsReadWriter {

	// --------------------------------------------------------------------------------
	// private data
	// --------------------------------------------------------------------------------

	private final File mRecorderFile;
	/**
	 * Holds -1 until a value is parsed or set.
	 */
	private long mCurrentSize = -1;

	// --------------------------------------------------------------------------------
	// private constructors
	// --------------------------------------------------------------------------------

	private RoomRecorder (File path) {
		mRecorderFile = path;
	}

	// --------------------------------------------------------------------------------
	// private helper function
	// --------------------------------------------------------------------------------

	private static RoomRecorder _createNewRecorder (File path, long currentSize) {
		// The recorder is returned only after its first write succeeds; otherwise the result is
		// null.
		RoomRecorder ret = null;
		RoomRecorder obj = new RoomRecorder(path);
		if (obj.setCurrentSize(currentSize)) {
			ret = obj;
			QingLog.d("OK create room recorder for path(%s)", path);
		} else {
			QingLog.d("can NOT create room recorder for path(%s)", path);
		}
		return ret;
	}

	private boolean _parse () {
		// Starts true so every validation failure removes the file; only an IOException clears it,
		// leaving an unreadable file in place.
		boolean deleteSelf = true;
		boolean ret = false;
		do {
			String[] lines;
			try {
				lines = getArguments();
			} catch (IOException e) {
				QingLog.d("catch IOException :" + e.getLocalizedMessage());
				deleteSelf = false;
				break;
			}
			// Exactly one line is accepted; zero or several lines count as corrupt.
			if (1 != lines.length) {
				break;
			}
			try {
				mCurrentSize = Long.parseLong(lines[0]);
			} catch (NumberFormatException e) {
				QingLog.d("can NOT parse room recorder: " + e.getLocalizedMessage());
				break;
			}
			// Negative numbers are rejected as corrupt as well.
			if (mCurrentSize < 0) {
				break;
			}
			ret = true;
		} while (false);
		if (!ret && deleteSelf) {
			deleteSelf();
		}
		return ret;
	}

	private static RoomRecorder _parseRecorder (File path) {
		RoomRecorder ret = null;
		RoomRecorder obj = new RoomRecorder(path);
		if (obj._parse()) {
			ret = obj;
			QingLog.d("OK parse room recorder for path(%s)", path);
		} else {
			QingLog.d("can NOT parse room recorder for path(%s)", path);
		}
		return ret;
	}

	// --------------------------------------------------------------------------------
	//  protected function
	// --------------------------------------------------------------------------------

	@Override
	protected boolean _update () {
		boolean ret = false;
		try {
			do {
				if (setArguments(String.valueOf(mCurrentSize))) {
					QingLog.d("update room recorder success");
					ret = true;
					break;
				}
			} while (false);
		} catch (IOException e) {
			QingLog.d("catch IOException :" + e.getLocalizedMessage());
		}
		if (!ret) {
			QingLog.d("can NOT update room recorder");
		}
		return ret;
	}

	@Override
	protected File getFilePath() {
		return mRecorderFile;
	}

	// --------------------------------------------------------------------------------
	//  package static function
	// --------------------------------------------------------------------------------

	static RoomRecorder newRecorder (File path) {
		return newRecorder(path, 0);
	}

	/**
	 * Rejects a negative size with null before touching the file; the one-argument form starts at
	 * 0.
	 */
	static RoomRecorder newRecorder(File path, long currentSize) {
		RoomRecorder ret = null;
		do {
			if (currentSize < 0) {
				break;
			}
			ret = _createNewRecorder(path, currentSize);
		} while (false);
		return ret;
	}

	static RoomRecorder parseRecorder (File path) {
		return _parseRecorder(path);
	}

	// --------------------------------------------------------------------------------
	//  package function
	// --------------------------------------------------------------------------------

	boolean addCurrentSize (long delta) {
		boolean ret = false;
		// There is no lower clamp here, unlike subtractCurrentSize, so a negative delta can take
		// the value below zero. The field changes before the write and keeps the new value even if
		// _update fails.
		mCurrentSize += delta;
		do {
			if (!_update()) {
				QingLog.d("can NOT update room recorder");
				break;
			}
			QingLog.d("has updated room recorder");
			ret = true;
		} while (false);
		return ret;
	}

	/**
	 * Removes only the file; the in-memory size is left unchanged.
	 */
	void deleteSelf () {
		FileHelper.deleteFile(mRecorderFile);
	}

	long getCurrentSize () {
		return mCurrentSize;
	}

	boolean setCurrentSize (long currentSize) {
		boolean ret = false;
		mCurrentSize = currentSize;
		// Negative input is stored and written as 0.
		if (mCurrentSize < 0) {
			mCurrentSize = 0;
		}
		do {
			if (!_update()) {
				QingLog.d("can NOT update room recorder");
				break;
			}
			QingLog.d("has updated room recorder");
			ret = true;
		} while (false);
		return ret;
	}

	boolean subtractCurrentSize (long delta) {
		boolean ret = false;
		mCurrentSize -= delta;
		// Clamps at 0, e.g. 100 minus 150 stores 0.
		if (mCurrentSize < 0) {
			mCurrentSize = 0;
		}
		do {
			if (!_update()) {
				QingLog.d("can NOT update room recorder");
				break;
			}
			QingLog.d("has updated room recorder");
			ret = true;
		} while (false);
		return ret;
	}

}
