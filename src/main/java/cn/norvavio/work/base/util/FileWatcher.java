/*
 * Watches a directory tree for changes to files whose names end in ".db" and logs each event
 * through TimeLogThread. startWatching walks the tree from rootPath once and attaches one
 * DirectoryObserver per directory, using eventMask. Each observer turns matching names into full
 * paths and forwards them to the outer onEvent. Create and modify events also log the file's
 * current size. stopWatching stops and drops every directory observer, so a later startWatching
 * scans the tree again.
 */
package cn.norvavio.work.base.util;

import android.os.FileObserver;

import cn.norvavio.work.base.TimeLogThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileWatcher extends FileObserver {
    /**
     * Combines the four event kinds that onEvent handles.
     */
    public static int defaultMask = FileObserver.DELETE_SELF | FileObserver.DELETE | FileObserver.MODIFY | FileObserver.CREATE;

    /**
     * Holds DirectoryObserver instances; null means not watching, which lets startWatching and
     * stopWatching be called repeatedly.
     */
    List observers;
    String rootPath;
    int eventMask;


    private void indexFile(String file) {
        File f = new File(file);

        if (!f.exists()) {
            return;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // available() is taken as the file size; for example 2048 bytes is logged as "2.0 KB".
            int nSize = in.available();
            float fKSize = nSize * 1.0f / 1024.0f;
            String strMessage = "The file now size is: " + fKSize + " KB , which one is " + file;

            TimeLogThread.getInstance().log(strMessage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void logEvent(String event, String file) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("------------------------------");
        buffer.append(event).append(": ").append(file);
        buffer.append("------------------------------");

        TimeLogThread.getInstance().log(buffer.toString());
    }

    @Override
    public void onEvent(int event, String file) {
        // The event must equal one of these constants exactly; a value with any other bit set
        // matches no case and is ignored.
        switch (event) {
            case FileObserver.CREATE:
                logEvent("CREATE File", file);
                indexFile(file);
                break;
            case FileObserver.DELETE_SELF:
                logEvent("DELETE_SELF File", file);
                break;
            case FileObserver.DELETE:
                logEvent("DELETE File", file);
                break;
            case FileObserver.MODIFY:
                logEvent("MODIFY File", file);
                indexFile(file);
                break;
        }
    }

    @Override
    public void startWatching() {
        if (observers == null) {
            observers = new ArrayList();
            // Depth-first walk with an explicit stack; the root gets an observer even if it does
            // not exist, while only existing directories are listed.
            Stack directories = new Stack();
            directories.push(rootPath);
            while (!directories.isEmpty()) {
                String currentFile = (String) directories.pop();
                observers.add(new DirectoryObserver(currentFile, eventMask));

                File f = new File(currentFile);
                if (f.exists()) {
                    File[] files = f.listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            // listFiles does not return "." or "..", so these checks only skip
                            // entries literally named that way.
                            if (subFile.isDirectory() && !subFile.getName().equals(".") && !subFile.getName().equals("..")) {
                                directories.push(subFile.getPath());
                            }
                        }
                    }
                }
            }

            // Observers start only after the whole tree is listed; directories created later are
            // not covered.
            for (int i = 0; i < observers.size(); i++) {
                ((DirectoryObserver) observers.get(i)).startWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        if (observers != null) {
            for (int i = 0; i < observers.size(); i++) {
                ((DirectoryObserver) observers.get(i)).stopWatching();
            }

            observers.clear();
            observers = null;
        }
    }

    protected FileWatcher() {
        super((File) null);
    }

    public interface NameFilter {

        boolean accept(String name);
    }


    class DirectoryObserver extends FileObserver {

        private NameFilter filter = new NameFilter() {
            @Override
            public boolean accept(String name) {
                // Only names ending in ".db" pass; a null name, which FileObserver can deliver, is
                // rejected.
                return name != null && name.endsWith(".db");
            }
        };

        String path;

        public DirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String name) {
            if (filter.accept(name)) {
                // Joins the watched directory with the relative name so the outer handler gets a
                // full path.
                String newFile = path + File.separator + name;
                FileWatcher.this.onEvent(event, newFile);
            }
        }
    }

}
