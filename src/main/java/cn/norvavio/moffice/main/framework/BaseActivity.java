package cn.norvavio.moffice.main.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.open.DocumentOpener;

/**
 * An office screen that shows one Page: createPage builds it in onCreate and its view becomes the
 * content. Subclasses clear storagePermissionRequired before super.onCreate when the storage
 * permission is asked for later (checkStoragePermission in onResume).
 */
public abstract class BaseActivity extends Activity {

    private static final int REQUEST_STORAGE = 1010;

    private static String currentActivityName;

    protected Page page;
    protected boolean storagePermissionRequired = true;
    protected boolean backKeyHandled = false;

    protected abstract Page createPage();

    protected Page getPage() {
        return page;
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * The page name of the office screen last resumed.
     */
    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        if (storagePermissionRequired) {
            checkStoragePermission(true);
        }
    }

    protected void initContentView() {
        page = createPage();
        setContentView(detach(page.createView()));
    }

    protected static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * True when the storage permission is granted; otherwise asks for it when request is set.
     */
    protected boolean checkStoragePermission(boolean request) {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivityName = getPageName();
    }

    /**
     * The office context hears of the pause (it closes the transition dialog of a document this
     * screen opened) and of the exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        OfficeApplication.getInstanceFromBase().onActivityPause(this);
    }

    /**
     * A document chosen in a screen started with request code 30 (Open, All documents) opens in
     * its editor; in picker mode the pickers hand it back instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30 && resultCode == RESULT_OK && !OfficeApplication.getInstanceFromBase().isForeground()) {
            DocumentOpener.openDocument(this, data.getStringExtra("SelectFileActivity"), true, null, false);
        }
    }

    @Override
    public void finish() {
        OfficeApplication.getInstanceFromBase().onActivityExit(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseActivity();
    }

    /**
     * Frees what the activity holds once it is destroyed.
     */
    protected void releaseActivity() {
    }

    /**
     * Runs release on the main thread after the current message, so the activity has finished
     * tearing down first.
     */
    protected static void scheduleRelease(Activity activity, Runnable release) {
        new Handler(Looper.getMainLooper()).post(release);
    }
}
