package cn.norvavio.moffice.other.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.FileUtil;

public class OpenManager {
    private boolean closing;
    private OpenParameter openParameter;
    private boolean startedFromDoc;

    private static class Holder {
        private static final OpenManager INSTANCE = new OpenManager();
    }

    public static final OpenManager getInstance() {
        return Holder.INSTANCE;
    }

    public static boolean isPackageInstalled(Activity activity, String packageName) {
        boolean bPkgInstalled = false;
        if (!(packageName == null || "".equals(packageName))) {
            try {
                activity.getPackageManager().getApplicationInfo(packageName, 8192);
                bPkgInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return bPkgInstalled;
    }

    public OpenManager() {
        this.openParameter = new OpenParameter();
        this.startedFromDoc = false;
    }

    private void sendOpenBroadcasts(Activity owner) {
        if (this.openParameter.isSendCloseBroad()) {
            Intent intent = new Intent("cn.norvavio.moffice.file.close");
            Bundle extras = new Bundle();
            extras.putString("ThirdPackage", this.openParameter.getThirdPackage());
            extras.putString("CloseFile", this.openParameter.getCloseFile());
            extras.putFloat("ViewProgress", this.openParameter.getViewProgress());
            extras.putFloat("ViewScale", this.openParameter.getViewScale());
            extras.putInt("ViewScrollX", this.openParameter.getViewScrollX());
            extras.putInt("ViewScrollY", this.openParameter.getViewScrollY());
            intent.putExtras(extras);
            owner.sendBroadcast(intent);
            intent = new Intent("cn.norvavio.moffice.broadcast.AfterClosed");
            extras = new Bundle();
            extras.putString("ThirdPartyPackage", this.openParameter.getThirdPackage());
            extras.putString("CurrentPath", this.openParameter.getCloseFile());
            extras.putFloat("ViewProgress", this.openParameter.getViewProgress());
            extras.putFloat("ViewScale", this.openParameter.getViewScale());
            extras.putInt("ViewScrollX", this.openParameter.getViewScrollX());
            extras.putInt("ViewScrollY", this.openParameter.getViewScrollY());
            intent.putExtras(extras);
            owner.sendBroadcast(intent);
        } else if (!this.openParameter.isSendSaveBroad() && isPackageInstalled(owner, "com.kingsoft.email") && OpenManager.getInstance().getOpenParameter().isIntentFromDoc()) {
            OpenParameter openParam = OpenManager.getInstance().getOpenParameter();
            Intent intent2 = new Intent("cn.norvavio.moffice.broadcast.AfterClosed");
            Bundle extras2 = new Bundle();
            extras2.putString("ThirdPartyPackage", this.openParameter.getThirdPackage());
            extras2.putFloat("ViewProgress", this.openParameter.getViewProgress());
            extras2.putFloat("ViewScale", this.openParameter.getViewScale());
            extras2.putInt("ViewScrollX", this.openParameter.getViewScrollX());
            extras2.putInt("ViewScrollY", this.openParameter.getViewScrollY());
            extras2.putString("sourcePath", this.openParameter.getSourcePath());
            extras2.putString("CurrentPath", openParam.getCloseFile());
            extras2.putBoolean("SaveAs", openParam.isSaveAs());
            intent2.putExtras(extras2);
            intent2.setPackage("com.kingsoft.email");
            owner.sendBroadcast(intent2);
        }
    }

    private void applyFileFlags() {
        if (this.openParameter.isClearBuffer()) {
            FileUtil.deleteContents(OfficeApplication.getInstanceFromBase().getStorage().getTempPath());
            FileUtil.deleteContents(OfficeApplication.getInstanceFromBase().getStorage().getCachePath());
        }
        if (this.openParameter.isClearFile()) {
            FileUtil.deleteFile(this.openParameter.getCloseFile());
        }
    }

    public OpenParameter parseIntent(Intent intent) {
        this.openParameter.reset();
        return populateFromIntent(intent);
    }

    public void handleClose(Activity owner) {
        applyFileFlags();
        sendOpenBroadcasts(owner);
    }

    public void setStartedFromDoc(boolean startedFromDoc) {
        this.startedFromDoc = startedFromDoc;
    }

    public OpenParameter getOpenParameter() {
        return this.openParameter;
    }

    public OpenParameter populateFromIntent(Intent intent) {
        if (intent == null) {
            return this.openParameter;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("viewMode")) {
                OpenParameter.ViewMode mode = OpenParameter.ViewMode.fromString(extras.getString("viewMode"));
                if (mode == OpenParameter.ViewMode.EDIT_MODE) {
                    this.openParameter.setOpenMode("EditMode");
                } else if (mode == OpenParameter.ViewMode.READER_MODE) {
                    this.openParameter.setOpenMode("ReadMode");
                } else if (mode == OpenParameter.ViewMode.DEFAULT_MODE) {
                    this.openParameter.setOpenMode("Normal");
                }
            }
            if (extras.containsKey("saveLimitedPath")) {
                this.openParameter.setSaveLimitedPath(extras.getString("saveLimitedPath"));
            }
            if (extras.containsKey("PrintFile")) {
                this.openParameter.setPrintFile(extras.getBoolean("PrintFile"));
            }
            if (extras.containsKey("ThirdPackage")) {
                this.openParameter.setThirdPackage(extras.getString("ThirdPackage"));
            }
            if (extras.containsKey("OpenFile")) {
                this.openParameter.setOpenFile(extras.getString("OpenFile"));
            }
            if (extras.containsKey("OpenMode")) {
                this.openParameter.setOpenMode(extras.getString("OpenMode"));
            }
            if (extras.containsKey("SavePath")) {
                this.openParameter.setSavePath(extras.getString("SavePath"));
            }
            if (extras.containsKey("ViewProgress")) {
                this.openParameter.setViewProgress(extras.getFloat("ViewProgress"));
            }
            if (extras.containsKey("ViewScale")) {
                this.openParameter.setViewScale(extras.getFloat("ViewScale"));
            }
            if (extras.containsKey("ViewScrollX")) {
                this.openParameter.setViewScrollX(extras.getInt("ViewScrollX"));
            }
            if (extras.containsKey("ViewScrollY")) {
                this.openParameter.setViewScrollY(extras.getInt("ViewScrollY"));
            }
            if (extras.containsKey("UserName")) {
                this.openParameter.setUserName(extras.getString("UserName"));
            }
            if (extras.containsKey("SendCloseBroad")) {
                this.openParameter.setSendCloseBroad(extras.getBoolean("SendCloseBroad"));
            }
            if (extras.containsKey("SendSaveBroad")) {
                this.openParameter.setSendSaveBroad(extras.getBoolean("SendSaveBroad"));
            }
            if (extras.containsKey("ClearBuffer")) {
                this.openParameter.setClearBuffer(extras.getBoolean("ClearBuffer"));
            }
            if (extras.containsKey("ClearTrace")) {
                this.openParameter.setClearTrace(extras.getBoolean("ClearTrace"));
            }
            if (extras.containsKey("ClearFile")) {
                this.openParameter.setClearFile(extras.getBoolean("ClearFile"));
            }
            if (extras.containsKey("GoogleMimeType")) {
                this.openParameter.setGoogleMimeType(extras.getBoolean("GoogleMimeType"));
            }
            if (extras.containsKey("AutoJump")) {
                this.openParameter.setAutoJump(extras.getBoolean("AutoJump"));
            }
            if (extras.containsKey("FLAG_ATTACHMENT")) {
                this.openParameter.setAttachment(extras.getBoolean("FLAG_ATTACHMENT"));
            }
            if (extras.containsKey("IgnoreImportRoaming")) {
                this.openParameter.setIgnoreImportRoaming(extras.getBoolean("IgnoreImportRoaming"));
            }
            if (extras.containsKey("PHONE_EDIT_MODE")) {
                this.openParameter.setPhoneEditMode(extras.getBoolean("PHONE_EDIT_MODE"));
            }
            if (extras.containsKey("public_tv_meeting_server")) {
                this.openParameter.setPublicTvMeetingServer(extras.getBoolean("public_tv_meeting_server"));
            }
            if (extras.containsKey("public_tv_meeting_openpassword")) {
                this.openParameter.setMeetingOpenPassword(extras.getString("public_tv_meeting_openpassword"));
            }
            if (extras.containsKey("public_tv_meeting_qrcodeinfo")) {
                this.openParameter.setMeetingQrCodeInfo(extras.getString("public_tv_meeting_qrcodeinfo"));
            }
            if (extras.containsKey("cn.norvavio.moffice.shareplay.intent.action.THIRD_SHAREDPLAY_ACTION")) {
                this.openParameter.setSharedPlayAction(extras.getBoolean("cn.norvavio.moffice.shareplay.intent.action.THIRD_SHAREDPLAY_ACTION"));
            }
        }
        boolean startedFromDoc = false;
        if (extras != null) {
            startedFromDoc = extras.getBoolean("INTENT_START_FROM_DOC");
        }
        setStartedFromDoc(startedFromDoc);
        Uri uri = intent.getData();
        if (uri != null) {
            this.openParameter.setOpenFile(uri.getPath());
        }
        VersionManager.setReadOnlyOverride(this.openParameter.isReadOnly());
        return this.openParameter;
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public boolean isClosing() {
        return this.closing;
    }
}
