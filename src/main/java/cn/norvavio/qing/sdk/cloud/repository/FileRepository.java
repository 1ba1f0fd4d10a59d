/*
 * Stores cloud file versions on external storage in one room directory per server and user. Each
 * file id has a subdirectory whose RepositoryTable maps versions (fver) and history ids to data
 * file paths. A RoomRecorder file in the room keeps the running byte total: putFile and clear
 * adjust it, and getSize rebuilds it by scanning when it is absent. Table lookups and recorder
 * updates run while holding the FileRepository class lock, but the data file is copied or moved
 * outside it. After that transfer the table record is saved or removed, depending on whether the
 * transfer worked.
 */
package cn.norvavio.qing.sdk.cloud.repository;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.Constants;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.PreVersionInfo;
import cn.norvavio.qing.sdk.log.QingLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 *
 * 管理全部文件的仓库
 *
 */
public class FileRepository {

    /**
     * Drops the record for one version from the file's table. _putFileByFver uses it to undo a
     * record whose data file could not be placed.
     */
    private static synchronized boolean _deleteTableRecordByFver(String server, String userid, String fileid, long fver) {
        RepositoryTable table = _getTable(server, userid, fileid);
        if (table == null) {
            return false;
        }

        QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
        return table.removeItemByFver(fver);
    }

    /**
     * Counterpart of the fver variant, keyed by history id. It undoes a failed
     * _putFileByFverOrHistoryId.
     */
    private static synchronized boolean _deleteTableRecordByHistoryId(String server, String userid, String fileid, String historyId){
        RepositoryTable table = _getTable(server, userid, fileid);
        if (table == null) {
            return false;
        }

        QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
        return table.removeItemByHistoryId(historyId);
    }

    /**
     * Recomputes the room's data size by summing every subdirectory accepted by _checkSubDir. The
     * recorder file is skipped, and stray plain files are deleted along the way. Any directory
     * that cannot be listed makes the whole result -1, so a partial sum is never reported.
     */
    private static long _getCorrectSize(File root) {
        long sumSize = 0;

        File[] subDirs = root.listFiles();
        if (subDirs == null) {
            return -1;
        }

        for (File sub : subDirs) {
            if (_checkSubDir(sub)) {
                long subSize = _getCorrectSizeByDir(sub);
                if (-1 == subSize) {
                    return -1;
                }

                sumSize += subSize;
            }
        }

        return sumSize;
    }

    /**
     * Sums the lengths of data files directly inside one file id directory. Its table file is left
     * out and nested directories are deleted. Returns -1 when the directory cannot be listed.
     */
    private static long _getCorrectSizeByDir(File subDir) {
        long sumSize = 0;

        File[] subFiles = subDir.listFiles();
        if (subFiles == null) {
            return -1;
        }

        for (File fileUnderDir : subFiles) {
            if (_checkSubFileUnderDir(fileUnderDir)) {
                sumSize += fileUnderDir.length();
            }
        }

        return sumSize;
    }

    private static File _getFileByFver(String server, String userid, String fileid, long fver) {
        RepositoryTable table = _getTable(server, userid, fileid);
        if (table == null) {
            return null;
        }

        QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
        String path = table.getFilePathByFver(fver);
        if (path == null) {
            QingLog.d("can NOT get path from table for fver(%d)", fver);
            return null;
        }

        return _getFileByPath(path);
    }

    private static File _getFileByHistoryId(String server, String userid, String fileid, String historyId) {
        RepositoryTable table = _getTable(server, userid, fileid);
        if (table == null) {
            return null;
        }

        QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
        String path = table.getFilePathByHistoryId(historyId);
        if (path == null) {
            QingLog.d("can NOT get path from table for historyId(%s)", historyId);
            return null;
        }

        return _getFileByPath(path);
    }

    /**
     * Turns a table path into a File only when a regular file exists there. An empty path or a
     * missing file gives null; a directory occupying the path is removed and also gives null.
     */
    private static File _getFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File filePath = new File(path);
        if (!filePath.exists()) {
            return null;
        }

        if (!filePath.isFile()) {
            FileHelper.delAllFiles(filePath);
            return null;
        }

        return filePath;
    }

    private static RepositoryTable _getTable(File tablePath) {
        RepositoryTable table = RepositoryTable.init(tablePath);
        if (table == null) {
            QingLog.d("can NOT get tablePath for path(%s)", tablePath.getPath());
            return null;
        }

        return table;
    }

    /**
     * Resolves <room>/<fileid>/.config through PathConstructor, which also creates the file id
     * directory, and loads it with RepositoryTable.init. Returns null when storage or the table is
     * unavailable.
     */
    private static RepositoryTable _getTable(String server, String userid, String fileid) {
        File tablePath = PathConstructor.getTablePath(server, userid, fileid);
        if (tablePath == null) {
            QingLog.d("can NOT get tablePath for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
            return null;
        }

        return _getTable(tablePath);
    }

    /**
     * A missing recorder makes this a no-op, so sizes are only tracked once getSize has created
     * the recorder.
     */
    private static synchronized void _addSize(String server, String userid, long size) {
        RoomRecorder recorder = _getRecorder(server, userid);
        if (null != recorder) {
            recorder.addCurrentSize(size);
        }
    }

    /**
     * Places src at dest and keeps the recorder's byte total in step. An existing dest is deleted
     * first and its length subtracted; if that delete fails, nothing changes and false is
     * returned. src's length is read and added before the transfer because after a move src no
     * longer exists, and it is subtracted again if the rename or copy fails. Example: replacing a
     * 100-byte dest with a 150-byte src changes the total by -100 then +150, net +50.
     */
    private static boolean _handleLocalFile(String server, String userid, File src, File dest, String fname, boolean isMove) {
        boolean success = false;
        if (dest.exists()) {
            long fsize = dest.length();
            if(!FileHelper.deleteFile(dest)){
                return success;
            }
            _subtractSize(server, userid, fsize);
        }
        long fsize = src.length();
        _addSize(server, userid, fsize);
        if (isMove) {
            success = src.renameTo(dest);
            if (!success) {
                _subtractSize(server, userid, fsize);
            }
        } else {
            // 将文件复制到数据库中的相关记录所管理的文件路径中去
            try {
                // Copying creates the parent directories first. On IOException the partly written
                // dest is deleted so that the subtracted size matches what is on disk.
                dest.getParentFile().mkdirs();
                FileHelper.copyFile(src, dest);
                success = true;
            } catch (IOException e) {
                QingLog.d("copyFile catch IOException: " + e.getLocalizedMessage());
                FileHelper.deleteFile(dest);
                _subtractSize(server, userid, fsize);
            }
        }

        return success;
    }

    private static synchronized boolean _updateTableRecordByFver(String server, String userid, String fileid, String historyId, long fver, String fname, boolean saveNow) {
        RepositoryTable table = _getTable(server, userid, fileid);
        if (table == null) {
            return false;
        }

        QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
        return table.updateByFver(historyId, fver, fname, saveNow);
    }

    private static synchronized boolean _updateTableRecordByHistoryId(String server, String userid, String fileid, String historyId, long fver, String fname, boolean saveNow){
        RepositoryTable table = _getTable(server, userid, fileid);
        if (table == null) {
            return false;
        }

        QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
        return table.updateByHistoryId(historyId, fver, fname, saveNow);
    }

    /**
     * Returns a recorder only when its path holds a regular file. Anything else at that path, such
     * as a directory, is deleted and null returned; a recorder is never created here.
     */
    private static RoomRecorder _getRecorder(String server, String userid) {
        RoomRecorder recorder = null;
        File fpath = PathConstructor.getRecorderPath(server, userid);
        if (null == fpath) {
            QingLog.d("can NOT get the recorderpath for server(%s) userid(%s)", server, userid);
        } else if (!fpath.exists() || !fpath.isFile()) {
            if (!fpath.isFile()) {
                FileHelper.delAllFiles(fpath);
            }
        } else {
            recorder = RoomRecorder.parseRecorder(fpath);
        }

        return recorder;
    }

    /**
     * Decides whether a room entry is a file id directory. The recorder file is skipped, any other
     * non-directory is deleted, and directories are accepted whatever their name.
     */
    private static boolean _checkSubDir(File subDir) {
        boolean retVal = true;
        if (!PathConstructor.isRecorderFileName(subDir.getName()) || !subDir.isFile()) {
            if (!subDir.isDirectory()) {
                FileHelper.deleteFile(subDir);
                retVal = false;
            }
        } else {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Accepts plain data files inside a file id directory. The table file, which shares the
     * recorder's name, is excluded, and any non-file entry is deleted recursively.
     */
    private static boolean _checkSubFileUnderDir(File fileUnderDir) {
        boolean retVal = true;
        if (!fileUnderDir.isFile()) {
            FileHelper.delAllFiles(fileUnderDir);
            retVal = false;
        } else if (PathConstructor.isRecorderFileName(fileUnderDir.getName())) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Under the class lock, finds the path for fver or creates a record for it; an existing record
     * is updated with saveNow false. The lock is then released so the copy or move does not block
     * other repository calls. After the transfer the record is updated again with saveNow true. On
     * failure it is removed by fver so the table does not point at a missing file.
     */
    private static boolean _putFileByFver(String server, String userid, String fileid, String historyId, long fver, File src, String fname, boolean isMove) {
        String path = null;

        synchronized (FileRepository.class) {
            RepositoryTable table = _getTable(server, userid, fileid);
            if (table == null) {
                return false;
            }

            QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
            path = table.getFilePathByFver(fver);
            if (path == null) {
                QingLog.d("can NOT get filePath from table for fver(%d)", fver);
                path = table.createFilePathByFver(historyId, fver, fname);
                if (path == null) {
                    QingLog.d("can NOT create filePath from table for fver(%d)", fver);
                    return false;
                }
            } else {
                if (!table.updateByFver(historyId, fver, fname, false)) {
                    QingLog.d("can NOT update table by fver(%d)", fver);
                    return false;
                }
            }
        }

        boolean success = false;
        File dest = new File(path);
        if (_handleLocalFile(server, userid, src, dest, fname, isMove)) {
            success = _updateTableRecordByFver(server, userid, fileid, historyId, fver, fname, true);
        } else {
            _deleteTableRecordByFver(server, userid, fileid, fver);
        }

        return success;
    }

    /**
     * Same flow as _putFileByFver, except the path is looked up by fver first, then by history id,
     * and otherwise created keyed by history id. The final update and the cleanup on failure are
     * both keyed by history id.
     */
    private static boolean _putFileByFverOrHistoryId(String server, String userid, String fileid, String historyId, long fver, File src, String fname, boolean isMove){
        String path = null;

        synchronized (FileRepository.class) {
            RepositoryTable table = _getTable(server, userid, fileid);
            if (table == null) {
                return false;
            }

            QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
            path = table.getFilePathByFver(fver);
            if (path == null) {
                QingLog.d("can NOT get filePath from table for fver(%d)", fver);
                path = table.getFilePathByHistoryId(historyId);
                if(path == null){
                    QingLog.d("can NOT get filePath from table for historyId(%s)", historyId);
                    path = table.createFilePathByHistoryId(historyId, fver, fname);
                    if(path == null){
                        QingLog.d("can NOT create filePath from table for historyId(%s)", historyId);
                        return false;
                    }
                }else{
                    if(!table.updateByHistoryId(historyId, fver, fname, false)){
                        QingLog.d("can NOT update table by historyId(%s)", historyId);
                        return false;
                    }
                }
            } else {
                if (!table.updateByFver(historyId, fver, fname, false)) {
                    QingLog.d("can NOT update table by fver(%d)", fver);
                    return false;
                }
            }
        }

        boolean success = false;
        File dest = new File(path);
        if(_handleLocalFile(server, userid, src, dest, fname, isMove)){
            success = _updateTableRecordByHistoryId(server, userid, fileid, historyId, fver, fname, true);
        }else{
            _deleteTableRecordByHistoryId(server, userid, fileid, historyId);
        }

        return success;
    }

    /**
     * Like _addSize, this is skipped silently when no recorder file exists.
     */
    private static synchronized void _subtractSize(String server, String userid, long size) {
        RoomRecorder recorder = _getRecorder(server, userid);
        if (null != recorder) {
            recorder.subtractCurrentSize(size);
        }
    }

    /**
     * 获得云文件属性集所指定版本的文件
     * @param fileInfo 云文件属性集
     * @return null 或者 文件
     */
    public static File getFile(String server, String userid, FileInfo fileInfo) {
        return _getFileByFver(server, userid, fileInfo.fileid, fileInfo.fver);
    }

    /**
     * 获得预览文件版本信息所指定的文件
     * @param server 服务器名称
     * @param userid 用户ID
     * @param preVerInfo 预览文件版本信息
     * @return null 或者 文件
     */
    public static File getFile(String server, String userid, PreVersionInfo preVerInfo) {
        // The fver lookup is skipped when the version is Constants.INVALID_FVER. When it is
        // skipped or finds no file, the history id lookup is tried.
        File file = null;
        if (Constants.INVALID_FVER != preVerInfo.fver) {
            file = _getFileByFver(server, userid, preVerInfo.fileid, preVerInfo.fver);
        }

        if (null != file) {
            return file;
        }

        file = _getFileByHistoryId(server, userid, preVerInfo.fileid, preVerInfo.id);
        if (null != file) {
            return file;
        }

        return null;
    }
    
    /**
     * 获得指定文件Id中最大版本的文件
     * @param server 服务器名称
     * @param userid 用户Id
     * @param fileid 文件ID
     * @return null 或者 文件
     */
    public static File getFile(String server, String userid, String fileid) {
        RepositoryTable table = _getTable(server, userid, fileid);
        if (table == null) {
            return null;
        }

        QingLog.d("got the table for server(%s), userid(%s), fileid(%s)", server, userid, fileid);
        // Takes the path that getFilePathByBiggerFver returns and accepts it only if a regular
        // file exists there.
        String path = table.getFilePathByBiggerFver();
        if (path == null) {
            QingLog.d("can NOT get path from table for biggest fver");
            return null;
        }

        return _getFileByPath(path);
    }

    /**
     * 获取room目录下所有文件(.config除外)的总体积
     * @param server 服务名
     * @param userid 用户id
     * @return -1或指定目录下所有数据文件总体积
     */
    public static long getSize(String server, String userid) {
        long retLen = -1;

        File fpath = PathConstructor.getRecorderPath(server, userid);
        if (null == fpath) {
            QingLog.d("can NOT get the recorderpath for server(%s), userid(%s)", server, userid);
            retLen = -1;
        } else {
            // The check and any rescan run under the class lock, so puts and clears cannot change
            // the room while it is measured. When no regular recorder file exists, the path is
            // cleared with delAllFiles. If that succeeds, the room is rescanned and a new recorder
            // holding the scanned total is written; a failed scan leaves -1 and no recorder.
            // Otherwise the stored total is read, giving -1 when the recorder cannot be parsed.
            synchronized (FileRepository.class) {
                if (!fpath.exists() || !fpath.isFile()) {
                    if (fpath.isFile() || FileHelper.delAllFiles(fpath)) {
                        retLen = _getCorrectSize(fpath.getParentFile());
                        if (retLen != -1) {
                            RoomRecorder.newRecorder(fpath, retLen);
                        }
                    }
                } else {
                    RoomRecorder recorder = RoomRecorder.parseRecorder(fpath);
                    if (null == recorder) {
                        retLen = -1;
                    } else {
                        retLen = recorder.getCurrentSize();
                    }
                }
            }
        }

        return retLen;
    }

    /**
     * 将文件保存到仓库管理目录中
     * @param server 服务器名称
     * @param userid 用户Id
     * @param src 待复制或移动到仓库管理目录中的文件
     * @param fileInfo 查询key
     * @param isMove 是否移动文件, true(移动), false(复制)
     * @return true(成功), false(失败)
     */
    public static boolean putFile(String server, String userid, File src, FileInfo fileInfo, boolean isMove) {
        // Records keyed only by fver get Constants.INVALID_HISTORY_ID as their history id.
        return _putFileByFver(server, userid, fileInfo.fileid, Constants.INVALID_HISTORY_ID, fileInfo.fver, src, fileInfo.fname, isMove);
    }

    /**
     * 
     * 将文件保存到仓库管理目录中
     * 
     * @param server 服务器名称
     * @param userid 用户Id
     * @param src 待复制或移动到仓库管理目录中的文件
     * @param preVerInfo 预览文件版本信息
     * @param fname 文件名
     * @param isMove 是否移动文件, true(移动), false(复制)
     * @return true(成功), false(失败)
     */
    public static boolean putFile(String server, String userid, File src, PreVersionInfo preVerInfo, String fname, boolean isMove) {
        boolean retVal = false;
        // An empty file name is rejected before any table or file is touched.
        if(TextUtils.isEmpty(fname)){
            QingLog.d("fname can NOT be emptry");
        }else{
            String fileid = preVerInfo.fileid;
            long fver = preVerInfo.fver;
            retVal = _putFileByFverOrHistoryId(server, userid, fileid, preVerInfo.id, fver, src, fname, isMove);
        }
        return retVal;
    }

    /**
     * 删除指定用户的仓库管理的文件, 慎用
     * @param server 服务器名称
     * @param userid 用户Id
     * @return true(成功), false(失败)
     */
    public static boolean clearAll(String server, String userid) {
        File rootPath = PathConstructor.getRoot(server, userid);
        if (rootPath == null) {
            QingLog.d("can NOT get the root for server(%s), userid(%s)", server, userid);
            return false;
        }
        QingLog.d("got the root for server(%s), userid(%s)", server, userid);
        // Deletes the whole room, recorder and every table included.
        return FileHelper.delAllFiles(rootPath);
    }

    /**
     * 
     * 按从旧到新的顺序删除用户仓库中所管理的文件，直到删除掉的文件总体积达到指定的体积字节数
     * @param server 服务器名称
     * @param userid 用户Id
     * @param volume 指定释放空间的大小
     * @return 已释放的体积, 单位(B)
     */
    public static long clear(String server, String userid, long volume){
        File roomDir = PathConstructor.getRoot(server, userid);
        if(roomDir == null){
            QingLog.d("can NOT get root for server(%s), userid(%s)", server, userid);
            return 0;
        }

        if(!roomDir.exists() || !roomDir.isDirectory()){
            QingLog.d("root(%s) doest NOT exist OR is NOT dir", roomDir.getPath());
            return 0;
        }

        synchronized (FileRepository.class) {
        File[] sub = roomDir.listFiles();
        if(sub == null){
            QingLog.d("can NOT get subDirs from root(%s)", roomDir.getPath());
            return 0;
        }

        long sumFsize = 0;
        // Collects the entries from every file id table into one TreeMap, which iterates in
        // ascending key order. Entries from different tables with an equal key overwrite each
        // other in putAll, so only the last one read survives. sumFsize adds each table's size and
        // becomes -1 for good once any table reports -1.
        TreeMap<Long, RepositoryTable.TreeMapNode> treeMap = new TreeMap<Long, RepositoryTable.TreeMapNode>();
        for(File sDir : sub){
            if (_checkSubDir(sDir)) {
                File tablePath = PathConstructor.getTablePath(sDir);
                RepositoryTable table = _getTable(tablePath);
                if (table != null) {
                    TreeMap<Long, RepositoryTable.TreeMapNode> tableMap = table.makeTreeMap();
                    long code = table.getSizeAfterMakeTreeMap();
                    if(sumFsize != -1 && code != -1){
                        sumFsize += code;
                    }else{
                        sumFsize = -1;
                    }
                    if(tableMap != null)
                        treeMap.putAll(tableMap);
                }
            }
        }

        long retSize = 0;
        // Each entry asks its own table to drop that table's oldest file and counts the entry's
        // fsize when removal succeeds. This continues until at least volume bytes are freed, so
        // the result can overshoot. Example: volume 250 with three 100-byte entries removes all
        // three and returns 300. A volume of 0 or less removes nothing.
        for(Map.Entry<Long, RepositoryTable.TreeMapNode> item : treeMap.entrySet()){
            RepositoryTable.TreeMapNode node = item.getValue();
            if(retSize < volume){
                if(node.table.removeOldestFile()){
                    retSize += node.fsize;
                }
            }
        }

        // With a known total, the recorder is set to total minus freed bytes, e.g. 1000 - 300 =
        // 700. If any table size was unknown, the freed bytes are simply subtracted from the
        // stored value.
        RoomRecorder recorder = _getRecorder(server, userid);
        if(recorder != null){
            if(sumFsize != -1){
                recorder.setCurrentSize(sumFsize - retSize);
            }else{
                recorder.subtractCurrentSize(retSize);
            }
        }

        return retSize;
        }
    }
}
