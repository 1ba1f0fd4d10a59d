/*
 * Persists a list of string arguments in a file chosen by the subclass, one argument per line,
 * much like command-line arguments. setArguments joins the values and hands them to save, which
 * writes a temp file and renames it over the target. getArguments reads the file back line by line
 * and splits it.
 */
package cn.norvavio.qing.sdk.cloud.repository;

import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 类似于通过命令行传递参数的读写文件的抽象类，要读写的文件由子类通过 {@link #getFilePath()} 指定
 *
 */
public abstract class ArgsReadWriter {

    private static final String ARGS_SEPERATOR = "\n";
    private static final String TEMP_FNAME_SUFFIX = ".tmp";

    /**
     * 获取要读写的文件
     *
     * @return null (无效), 否则(有效)
     */
    protected abstract File getFilePath();

    protected abstract boolean _update();

    /**
     * Returns the lines stored by setArguments. read() ends every line with a newline and
     * String.split drops trailing empty strings, so a file holding "a\nb\n" yields ["a","b"],
     * while an empty file yields one empty string.
     */
    final String[] getArguments() throws IOException {
        String value = read();
        return value.split(ARGS_SEPERATOR);
    }

    /**
     * Puts a newline after each argument, so ("a","b") becomes "a\nb\n". An argument that itself
     * contains a newline comes back as several arguments from getArguments. Null or empty input
     * returns false without touching the file.
     */
    final boolean setArguments(String... args) throws IOException {
        if (args == null || args.length == 0) {
            QingLog.d("args is null or empty");
            return false;
        }

        StringBuffer buf = new StringBuffer();
        for (String arg : args) {
            buf.append(arg).append(ARGS_SEPERATOR);
        }

        return save(buf.toString());
    }

    private final String read() throws IOException {
        FileReader in = null;
        BufferedReader reader = null;
        try {
            in = new FileReader(getFilePath());
            reader = new BufferedReader(in);

            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line).append(ARGS_SEPERATOR);
            }

            return stringBuffer.toString();
        } finally {
            Util.silentlyClose(reader);
            Util.silentlyClose(in);
        }
    }

    private final boolean save(String value) throws IOException {
        FileLock fileLock = null;
        FileChannel fileChannel = null;
        FileOutputStream fileOuputStream = null;
        boolean success = false;
        File destFile = getFilePath();
        if (destFile == null) {
            QingLog.d("can NOT save because path is null");
        } else {
            // 先写入临时文件，再重命名为目标文件
            File tmpFile = null;
            try {
                // Writing to a sibling .tmp file and then renaming means the target keeps its old
                // content or gets the complete new one. lock() blocks until an exclusive lock on
                // the temp file is granted, so two writers to the same path do not interleave.
                tmpFile = new File(destFile.getAbsolutePath() + TEMP_FNAME_SUFFIX);
                fileOuputStream = new FileOutputStream(tmpFile);
                fileChannel = fileOuputStream.getChannel();
                fileLock = fileChannel.lock();
                fileChannel.write(ByteBuffer.wrap(value.getBytes("utf-8")));

                success = tmpFile.renameTo(destFile);
                if (success) {
                    QingLog.d("tmpFile is renamed to destFile(%s)", destFile.getAbsolutePath());
                } else {
                    QingLog.d("tmpFile can NOT be renamed to destFile(%s)", destFile.getAbsolutePath());
                }
            } finally {
                // Runs even if writing throws. The lock is released before the channel and stream
                // close, and the temp file is deleted, which only has an effect when the rename
                // did not happen.
                if (fileLock != null) {
                    fileLock.release();
                }
                Util.silentlyClose(fileChannel);
                Util.silentlyClose(fileOuputStream);
                if (tmpFile != null) {
                    FileHelper.deleteFile(tmpFile);
                }
            }

        }
        return success;
    }
}
