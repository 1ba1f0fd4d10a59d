/*
 * Keeps the index of one cache directory: a table file whose entries each name a data file in that
 * directory by a random guid, plus an fver, history id, name, finish flag and access time. init
 * parses an existing table or writes an empty one. Every list change is persisted by _update,
 * which rewrites the whole file with a SHA-1 of the entries. Lookups by fver or history id return
 * the last match in list order, and _sortItems keeps ascending access order so index 0 is the
 * oldest. An empty or corrupt table deletes the whole directory through _deleteSelf.
 */
package cn.norvavio.qing.sdk.cloud.repository;

import cn.norvavio.qing.sdk.cloud.Constants;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * getFilePath names the file that getArguments reads and setArguments writes, and _update is this
 * class's override that serializes its state into that file.
 */
final public class RepositoryTable extends ArgsReadWriter {

	// --------------------------------------------------------------------------------
	//  inner
	// --------------------------------------------------------------------------------

    static class TreeMapNode {
        /**
         * Length of the entry's data file when _createTreeMap built the node; File.length gives 0
         * if the file is missing.
         */
        public final long fsize;
        /**
         * Table that owns the entry; _createTreeMap always passes this.
         */
        public final RepositoryTable table;
        public TreeMapNode(RepositoryTable _table, long _fsize) {
            fsize = _fsize;
            table = _table;
        }
    }

	// --------------------------------------------------------------------------------
	//  const
	// --------------------------------------------------------------------------------

	private static final String MAGIC = "qing.wps.cn.complete.cache";
	/**
	 * MAGIC and VERSION are written as the first two lines by _update; _parse starts reading at
	 * index 2 and does not compare them.
	 */
	private static final String VERSION = "1";

	// --------------------------------------------------------------------------------
	// private data
	// --------------------------------------------------------------------------------

	private final File mTablePath;
	/**
	 * SHA-1 of the concatenated entry strings; "-1" is the value for an empty list, the same one
	 * _caculateItemsSha1 returns when there are no items.
	 */
	private String mContentSha1;
	/**
	 * Entries in file order. New ones are appended and _sortItems reorders by access time, so
	 * lookups treat later positions as more recent.
	 */
	private ArrayList<RepositoryTableItem> mItems;
    /**
     * Sum of data-file lengths, recomputed only by _clearExtraFiles and read by
     * getSizeAfterMakeTreeMap.
     */
    private long mTotalSize;
    /**
     * Set by _deleteSelf before it tries to remove the directory, so it is true even when that
     * removal fails.
     */
    private boolean mSelfDeleted;

	// --------------------------------------------------------------------------------
	// private constructors
	// --------------------------------------------------------------------------------

	private RepositoryTable (File tablePath) {
		mContentSha1 = "-1";
		mItems = new ArrayList<RepositoryTableItem>();
        mTotalSize = 0;
        mSelfDeleted = false;
        mTablePath = tablePath;
	}

	// --------------------------------------------------------------------------------
	// private helper function
	// --------------------------------------------------------------------------------

	private String _caculateItemsSha1 () {
		String ret;
		// Hashes the entry strings joined with no separator; for entries a and b that is SHA-1 of
		// a.toString() + b.toString(). An empty list yields "-1" rather than a hash, matching the
		// constructor's default, so a fresh table passes _checkContentsSha1.
		if (mItems.isEmpty()) {
			ret = "-1";
		} else {
			StringBuffer sb = new StringBuffer();
			for (RepositoryTableItem item : mItems) {
				sb.append(item.toString());
			}
			ret = Util.getSHA1(sb.toString());
		}
		return ret;
	}

	private boolean _checkContentsSha1 () {
		// _parse calls this after loading, so an entry line that pares rejects and skips also
		// makes this check fail.
		return mContentSha1.equals(_caculateItemsSha1());
	}

	private void _clearExtraFiles () {
        // With the table file gone, the whole directory is removed and mSelfDeleted is set, which
        // makeTreeMap checks next.
        if (!mTablePath.exists()) {
            QingLog.d("tableFile(%s) already NOT exists", mTablePath.getPath());
            _deleteSelf();
            return;
        }
		File rootF = mTablePath.getParentFile();
		File[] guidFiles = rootF.listFiles();
		// listFiles returns null when the parent cannot be listed; then nothing is cleaned and
		// mTotalSize keeps its old value.
		if (null == guidFiles) {
			QingLog.d("can NOT get guidFiles from root(%s)", rootF.getPath());
			return;
		}
        // The table file exists in this directory, so a single entry means there are no data files
        // beside it, and the directory is removed.
        if (1 == guidFiles.length) {
            QingLog.d("guidFiles's length is 1");
            _deleteSelf();
            return;
        }
		// Deletion candidates: every directory entry except regular files whose name is a table
		// file name; directories are included even with such a name.
		HashMap<String, File> guidMap = new HashMap<String, File>(guidFiles.length);
		for (File f : guidFiles) {
			if (!PathConstructor.isTableFileName(f.getName()) || !f.isFile()) {
				guidMap.put(f.getName(), f);
			}
		}
        mTotalSize = 0;
		// The explicit iterator lets entries whose data file is gone be removed during the loop.
		// Kept files leave the candidate map and add their length to mTotalSize. Removals stay in
		// memory until makeTreeMap calls _update.
		for (Iterator<RepositoryTableItem> iterator = mItems.iterator(); iterator.hasNext();) {
			RepositoryTableItem item = iterator.next();
            String filePath = _makeFilePath(item);
            File f = new File(filePath);
			if (!f.exists()) {
				iterator.remove();
			} else {
				guidMap.remove(f.getName());
                mTotalSize += f.length();
			}
		}
		// Whatever remains is referenced by no entry and is deleted recursively through
		// FileHelper.delAllFiles.
		for (Map.Entry<String, File> entry : guidMap.entrySet()) {
			if (FileHelper.delAllFiles(entry.getValue())) {
                mTotalSize = -1;
            }
		}
		// If every entry lost its file, the directory is removed instead of an empty table being
		// saved.
		if (mItems.isEmpty()) {
            _deleteSelf();
        }
		return;
	}

	/**
	 * Writes an empty table (magic, version, "-1") to tablePath and returns it, or null if that
	 * write fails.
	 */
	private static RepositoryTable _createNewTable (File tablePath) {
		String pathName = tablePath.getPath();
		RepositoryTable obj = new RepositoryTable(tablePath);
		if (!obj._update()) {
			QingLog.d("can NOT create new table when update table(%s)", pathName);
			obj = null;
		} else {
			QingLog.d("has created new table(%s)", pathName);
		}
		return obj;
	}

    /**
     * Maps each entry's access time to its file length. Entries with equal access times collide,
     * and only the one later in list order stays, since TreeMap.put replaces.
     */
    private TreeMap<Long, TreeMapNode> _createTreeMap () {
        TreeMap<Long, TreeMapNode> ret = new TreeMap<Long, TreeMapNode>();
        for(RepositoryTableItem item : mItems) {
            String filePath = _makeFilePath(item);
            TreeMapNode node = new TreeMapNode(this, (new File(filePath)).length());
            ret.put(item.getAccess(), node);
        }
        return ret;
    }

    /**
     * Removes the table file's parent directory, which also holds every data file, and marks this
     * object deleted; returns whether the removal succeeded.
     */
    private boolean _deleteSelf () {
        boolean ret = false;
        File root = mTablePath.getParentFile();
        mSelfDeleted = true;
        if (!FileHelper.delAllFiles(root)) {
            QingLog.d("can NOT delete whole root dir(%s)", root.getPath());
        } else {
            ret = true;
            QingLog.d("has deleted whole root dir(%s)", root.getPath());
        }
        return ret;
    }

	private long _getBiggestFver () {
		// The scan starts from INVALID_FVER, so only larger values can be returned; an empty list
		// returns INVALID_FVER, which callers test.
		long farestFver = Constants.INVALID_FVER;
		if (mItems.isEmpty()) {
			QingLog.d("items is empty");
		} else {
			QingLog.d("items is NOT empty");
			for (RepositoryTableItem item : mItems) {
				long fver = item.getFver();
				if (fver > farestFver) {
					farestFver = fver;
				}
			}
		}
		return farestFver;
	}

	/**
	 * Returns the last entry whose fver matches, or null for INVALID_FVER or no match.
	 */
	private RepositoryTableItem _getItemByFver (long fver) {
		RepositoryTableItem latest = null;
		do {
			if (Constants.INVALID_FVER == fver) {
				QingLog.d("fver is invalid");
				break;
			}
			ArrayList<RepositoryTableItem> fverItems = new ArrayList<RepositoryTableItem>();
			for (RepositoryTableItem item : mItems) {
				if (fver == item.getFver()) {
					fverItems.add(item);
				}
			}
			latest = _getLatestItem(fverItems);
		} while (false);
		return latest;
	}

	/**
	 * Matches on history id the way _getItemByFver matches on fver. A null argument finds nothing
	 * rather than throwing, because equals is called on the stored id, which the item never holds
	 * as null.
	 */
	private RepositoryTableItem _getItemByHistoryid (String historyid) {
		RepositoryTableItem latest = null;
		do {
			if (Constants.INVALID_HISTORY_ID.equals(historyid)) {
				QingLog.d("historyId is invalid");
				break;
			}
			ArrayList<RepositoryTableItem> hisIdItems = new ArrayList<RepositoryTableItem>();
			for (RepositoryTableItem item : mItems) {
				if (item.getHistoryid().equals(historyid)) {
					hisIdItems.add(item);
				}
			}
			latest = _getLatestItem(hisIdItems);
		} while (false);
		return latest;
	}

	/**
	 * Picks the last element. That is the most recently accessed match while mItems is in the
	 * ascending access order kept by _sortItems and by appending new entries stamped with the
	 * current time.
	 */
	private RepositoryTableItem _getLatestItem (ArrayList<RepositoryTableItem> items) {
		RepositoryTableItem latest = null;
		do {
			if (items.isEmpty()) {
				QingLog.d("items is emptry");
				break;
			}
			latest = items.get(items.size() - 1);
		} while (false);
		return latest;
	}

	private String _makeFilePath (RepositoryTableItem item) {
		// Data files sit next to the table file and are named by the entry's guid, e.g. the
		// directory path, a separator, then the 32-character guid.
		return mTablePath.getParent() + File.separator + item.getGuid();
	}

	private RepositoryTableItem _newTableItem (
			String historyId, long fver, String fname, boolean finish)
	{
		long now = System.currentTimeMillis();
		// A UUID string is 36 characters with four dashes, so removing them leaves a 32-character
		// hex guid usable as a file name.
		String guid = UUID.randomUUID().toString().replace("-", "");
		return new RepositoryTableItem(fver, now, fname, finish, guid, historyId);
	}

	/**
	 * Needs at least three lines (magic, version, hash). Too few lines or a hash mismatch deletes
	 * the whole directory and returns false. An IOException also returns false but leaves the
	 * files alone.
	 */
	private boolean _parse () {
		boolean ret = true;
		String[] contents = null;
		try {
			contents = getArguments();
		} catch (IOException e) {
			QingLog.d("catch IOException :" + e.getLocalizedMessage());
			return false;
		}
		if (3 <= contents.length) {
			do {
				mContentSha1 = contents[2];
				for(int i = 3; i < contents.length; ++i) {
					// Blank lines are skipped, and lines that pares cannot read are dropped, which
					// then fails the hash check below.
					if(0 < contents[i].length()) {
						RepositoryTableItem item = RepositoryTableItem.pares(contents[i]);
                        if (null != item) {
                            mItems.add(item);
                        }
                    }
				}
				if (_checkContentsSha1()) {
					QingLog.d("check contents sha1 OK");
					break;
				}
				QingLog.d("check contents sha1 false");
                _deleteSelf();
				ret = false;
			} while (false);
		} else {
			QingLog.d("line number not match args.length: %d", contents.length);
            _deleteSelf();
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the parsed table, or null when _parse failed, in which case the directory may
	 * already be deleted.
	 */
	private static RepositoryTable _parseTable (File tablePath) {
		RepositoryTable ret = null;
		String pathName = tablePath.getPath();
		RepositoryTable obj = new RepositoryTable(tablePath);
		if (obj._parse()) {
			ret = obj;
			QingLog.d("has parsed table(%s)", pathName);
		} else {
			QingLog.d("can NOT parse table(%s)", pathName);
		}
		return ret;
	}

	private boolean _sortItems () {
		// Collections.sort is stable, so entries with equal access times keep their relative
		// order.
		Collections.sort(mItems, new AccessComparator());
		return _update();
	}

	/**
	 * Overwrites every mutable field, stamps the access time with the current time, then re-sorts
	 * and saves, so the updated entry moves to the end of the list.
	 */
	private boolean _updateItem (
			RepositoryTableItem item, String historyId, long fver, String fname, boolean finish)
	{
		item.setFver(fver);
		item.setFname(fname);
		item.setHistoryid(historyId);
		item.setFinish(finish);
		item.setAccess(System.currentTimeMillis());
		return _sortItems();
	}

	// --------------------------------------------------------------------------------
	// protected function
	// --------------------------------------------------------------------------------

	@Override
	protected boolean _update () {
		// The hash is recomputed first so the written third line matches the entries written after
		// it.
		mContentSha1 = _caculateItemsSha1();
		boolean ret = false;
		// One line per entry after the three header lines, e.g. two entries make five lines.
		String[] contents = new String[3 + mItems.size()];
		int count = 0;
		contents[count++] = MAGIC;
		contents[count++] = VERSION;
		contents[count++] = mContentSha1;
		for(RepositoryTableItem item : mItems) {
			contents[count++] = item.toString();
		}
		try {
			do {
				if (setArguments(contents)) {
					QingLog.d("update repository table success");
					ret = true;
					break;
				}
			} while (false);
		} catch (IOException e) {
			QingLog.d("catch IOException :" + e.getLocalizedMessage());
		}
		if (!ret) {
			QingLog.d("can NOT update repository table");
		}
		return ret;
	}

	@Override
	protected File getFilePath() {
		return mTablePath;
	}

	// --------------------------------------------------------------------------------
	//  package static function
	// --------------------------------------------------------------------------------

	static RepositoryTable init (File tablePath) {
		// Returns null for a null path, for a directory at the path that cannot be removed, or for
		// a failed create or parse.
		RepositoryTable ret = null;
		do {
			if (null == tablePath) {
				QingLog.d("can NOT init FinishConfigTable because configFile is null");
				break;
			}
			// The class lock serializes the existence checks with the create or parse that
			// follows, across all tables in this process; it does not cover later calls on the
			// returned object.
			synchronized (RepositoryTable.class) {
				if (!tablePath.exists()) {
					QingLog.d("configFile does NOT exist");
					ret = _createNewTable(tablePath);
					break;
				}
				// A directory at the table path is deleted recursively and replaced by a new table
				// file.
				if (tablePath.isDirectory()) {
					QingLog.d("tablePath(%s) is a dir, but NOT a file!", tablePath.getPath());
					if (!FileHelper.delAllFiles(tablePath)) {
						QingLog.d("can not delete parent(%s)", tablePath.getPath());
						break;
					}
					ret = _createNewTable(tablePath);
					break;
				}
				QingLog.d("configFile exists");
				ret = _parseTable(tablePath);
			}
		} while (false);
		return ret;
	}

	// --------------------------------------------------------------------------------
	//  package function
	// --------------------------------------------------------------------------------

	boolean _removeItem (RepositoryTableItem item) {
		// RepositoryTableItem does not override equals, so removal is by identity; the data file
		// is not touched here. Removing the last entry deletes the directory and returns true
		// whatever that deletion's outcome.
		boolean ret = false;
		mItems.remove(item);
		do {
			if (mItems.isEmpty()) {
                _deleteSelf();
                ret = true;
                break;
            }
			if (!_update()) {
				break;
			}
			ret = true;
		} while (false);
		return ret;
	}

	/**
	 * False when no entry has this fver, else the finish flag of the latest such entry.
	 */
	public boolean checkLocalFileFinishByFver (long _fver) {
		boolean ret = false;
        RepositoryTableItem item = _getItemByFver(_fver);
        if (null == item) {
            ret = false;
        } else {
            ret = item.getFinish();
        }
		return ret;
	}

	/**
	 * Appends a new unfinished entry and returns the path its data should be written to; the file
	 * itself is not created here.
	 */
	String createFilePathByFver (String historyId, long fver, String fname) {
		String ret = null;
		RepositoryTableItem item = _newTableItem(historyId, fver, fname, false);
		mItems.add(item);
		do {
			if (!_update()) {
				QingLog.d("can NOT create filepath by fver(%d) when update table", fver);
				break;
			}
			QingLog.d("has created filepath by fver(%d)", fver);
			ret = _makeFilePath(item);
		} while (false);
		return ret;
	}

	/**
	 * Behaves like createFilePathByFver; only the log text differs.
	 */
	String createFilePathByHistoryId (String historyId, long fver, String fname) {
		String ret = null;
		RepositoryTableItem item = _newTableItem(historyId, fver, fname, false);
		mItems.add(item);
		do {
			if (!_update()) {
				QingLog.d("can NOT create filepath by historyId(%s) when update table", historyId);
				break;
			}
			QingLog.d("has create filepath by historyId(%s)", historyId);
			ret = _makeFilePath(item);
		} while (false);
		return ret;
	}

	/**
	 * Uses the latest entry with the largest fver. If that entry is unfinished the result is null;
	 * an older finished entry with the same fver is not tried.
	 */
	String getFilePathByBiggerFver () {
		String ret = null;
		do {
			long fver = _getBiggestFver();
			if (Constants.INVALID_FVER == fver) {
				QingLog.d("get the biggest fver is invalid");
				break;
			}
			QingLog.d("got the bigget fver(%d)", fver);
			ret = getFilePathByFver(fver);
		} while (false);
		return ret;
	}

	/**
	 * Only a finished latest entry for this fver yields a path.
	 */
	String getFilePathByFver (long fver) {
		String ret = null;
		do {
			RepositoryTableItem item = _getItemByFver(fver);
			if (null == item) {
				QingLog.d("can NOT find item for fver(%d)", fver);
				break;
			}
			QingLog.d("found item for fver(%d)", fver);
			if (!item.getFinish()) {
				QingLog.d("unfinish item for fver(%d)", fver);
				break;
			}
			ret = _makeFilePath(item);
		} while (false);
		return ret;
	}

	String getFilePathByHistoryId (String historyId) {
		String ret = null;
		do {
			RepositoryTableItem item = _getItemByHistoryid(historyId);
			if (null == item) {
				QingLog.d("can NOT find item for historyId(%s)", historyId);
				break;
			}
			QingLog.d("found item for historyId(%s)", historyId);
			if (!item.getFinish()) {
				QingLog.d("unfinish item for historyId(%s)", historyId);
				break;
			}
			ret = _makeFilePath(item);
		} while (false);
		return ret;
	}

    /**
     * Meaningful only after makeTreeMap, since only _clearExtraFiles recomputes it; before that it
     * is 0.
     */
    long getSizeAfterMakeTreeMap () {
        return mTotalSize;
    }

    boolean isSelfDeleted () {
        return mSelfDeleted;
    }

    /**
     * Order matters: _clearExtraFiles prunes entries and files, then _update persists the pruned
     * list before the map is built. Returns null when the directory was deleted or the write
     * failed.
     */
    TreeMap<Long, TreeMapNode> makeTreeMap () {
        TreeMap<Long, TreeMapNode> ret = null;
        _clearExtraFiles();
        do {
            if (mSelfDeleted) {
                QingLog.d("tablePath(%s) has already deleted itself", mTablePath);
                break;
            }
            if (!_update()) {
                QingLog.d("can NOT update table for tablePath(%s)", mTablePath.getPath());
                break;
            }
            ret = _createTreeMap();
        } while (false);
        return ret;
    }

	boolean removeItemByFver (long fver) {
		boolean ret = false;
		do {
			if (Constants.INVALID_FVER == fver) {
				break;
			}
			RepositoryTableItem item = _getItemByFver(fver);
			if (null == item) {
				break;
			}
			ret = _removeItem(item);
		} while (false);
		return ret;
	}

	boolean removeItemByHistoryId (String historyId) {
		boolean ret = false;
		do {
			if (Constants.INVALID_HISTORY_ID.equals(historyId)) {
				break;
			}
			RepositoryTableItem item = _getItemByHistoryid(historyId);
			if (null == item) {
				break;
			}
			ret = _removeItem(item);
		} while (false);
		return ret;
	}

    /**
     * Index 0 is the oldest by access while the list is sorted. Its data file is deleted before
     * the entry, and the result reflects only the entry removal.
     */
    boolean removeOldestFile () {
        boolean ret = false;
        do {
            if (mItems.isEmpty()) {
                QingLog.d("items is empty");
                break;
            }
            RepositoryTableItem item = mItems.get(0);
            String filePath = _makeFilePath(item);
            File f = new File(filePath);
            FileHelper.deleteFile(f);
            ret = _removeItem(item);
        } while (false);
        return ret;
    }

	boolean updateByFver (String historyId, long fver, String fname, boolean finish) {
		boolean ret = false;
		RepositoryTableItem item = _getItemByFver(fver);
		do {
			if (null == item) {
				QingLog.d("can NOT find item for fver(%d)", fver);
				break;
			}
			QingLog.d("found item for fver(%d)", fver);
			// INVALID_HISTORY_ID keeps the entry's current history id; any other value replaces
			// it.
			if (Constants.INVALID_HISTORY_ID.equals(historyId)) {
				historyId = item.getHistoryid();
			}
			if (!_updateItem(item, historyId, fver, fname, finish)) {
				QingLog.d("can NOT update table by fver(%d)", fver);
				break;
			}
			QingLog.d("has updated table by fver(%d)", fver);
			ret = true;
		} while (false);
		return ret;
	}

	boolean updateByHistoryId (String historyId, long fver, String fname, boolean finish) {
		boolean ret = false;
		RepositoryTableItem item = _getItemByHistoryid(historyId);
		do {
			if (null == item) {
				QingLog.d("can NOT find item for historyId(%s)", historyId);
				break;
			}
			QingLog.d("found item for historyId(%s)", historyId);
			// INVALID_FVER keeps the entry's current fver; any other value replaces it.
			if (Constants.INVALID_FVER == fver) {
				fver = item.getFver();
			}
			if (!_updateItem(item, historyId, fver, fname, finish)) {
				QingLog.d("can NOT update table by historyId(%s)", historyId);
				break;
			}
			QingLog.d("has updated table by historyId(%s)", historyId);
			ret = true;
		} while (false);
		return ret;
	}

	// --------------------------------------------------------------------------------
	// Comparator
	// --------------------------------------------------------------------------------

	private static class AccessComparator implements Comparator<RepositoryTableItem> {

		@Override
		public int compare(RepositoryTableItem arg0, RepositoryTableItem arg1) {
			long i0 = arg0.getAccess();
			long i1 = arg1.getAccess();
			// Compares explicitly instead of subtracting, because the long difference cast to int
			// could overflow or flip sign.
			return i0 == i1 ? 0 : (i0 < i1 ? -1 : 1);
		}
	}

}
