package cn.norvavio.moffice.other.util;

public class OpenParameter {
    String meetingOpenPassword;
    String meetingQrCodeInfo;
    String saveLimitedPath;
    Boolean printFile;
    OpenMode openMode;
    String openModeName;
    float viewProgress;
    float viewScale;
    int viewScrollX;
    int viewScrollY;
    String savePath;
    String closeFile;
    String thirdPackage;
    String userName;
    Boolean autoJump;
    Boolean sendCloseBroad;
    Boolean sendSaveBroad;
    Boolean clearTrace;
    Boolean clearBuffer;
    Boolean clearFile;
    Boolean googleMimeType;
    Boolean attachment;
    Boolean ignoreImportRoaming;
    Boolean phoneEditMode;
    Boolean enableSave;
    Boolean publicTvMeetingServer;
    Boolean sharedPlayAction;
    boolean intentFromDoc;
    boolean saveAs;
    String sourcePath;

    public OpenParameter() {
        this.enableSave = false;
        this.publicTvMeetingServer = false;
        this.sharedPlayAction = false;
        this.intentFromDoc = false;
        this.saveAs = false;
        this.sourcePath = null;
        reset();
    }

    public void reset() {
        this.saveLimitedPath = null;
        this.printFile = null;
        this.openMode = OpenMode.Normal;
        this.openModeName = "Normal";
        this.viewProgress = 0.0f;
        this.viewScale = 0.0f;
        this.viewScrollX = 0;
        this.viewScrollY = 0;
        this.savePath = null;
        this.closeFile = null;
        this.thirdPackage = null;
        this.userName = null;
        this.autoJump = null;
        this.sendCloseBroad = null;
        this.sendSaveBroad = null;
        this.clearFile = null;
        this.clearTrace = null;
        this.clearBuffer = null;
        this.googleMimeType = null;
        this.attachment = null;
        this.ignoreImportRoaming = null;
        this.phoneEditMode = null;
        this.intentFromDoc = false;
        this.saveAs = false;
        this.sourcePath = null;
        this.meetingOpenPassword = null;
        this.meetingQrCodeInfo = null;
        this.enableSave = false;
        this.publicTvMeetingServer = false;
        this.sharedPlayAction = false;
    }

    public void setSaveLimitedPath(String saveLimitedPath) {
        this.saveLimitedPath = saveLimitedPath;
    }

    public void setPrintFile(boolean printFile) {
        this.printFile = Boolean.valueOf(printFile);
    }

    public void setViewProgress(float viewProgress) {
        this.viewProgress = viewProgress;
    }

    public void setViewScrollX(int viewScrollX) {
        this.viewScrollX = viewScrollX;
    }

    public void setViewScale(float viewScale) {
        this.viewScale = viewScale;
    }

    public void setViewScrollY(int viewScrollY) {
        this.viewScrollY = viewScrollY;
    }

    public void setOpenMode(String openMode) {
        this.openModeName = openMode;
        this.openMode = OpenMode.fromString(openMode);
    }

    public void setAutoJump(boolean autoJump) {
        this.autoJump = Boolean.valueOf(autoJump);
    }

    public boolean isReadOnly() {
        return this.openMode == OpenMode.ReadOnly;
    }

    public float getViewProgress() {
        return this.viewProgress;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSendCloseBroad(boolean sendCloseBroad) {
        this.sendCloseBroad = Boolean.valueOf(sendCloseBroad);
    }

    public float getViewScale() {
        return this.viewScale;
    }

    public void setOpenFile(String openFile) {
        this.closeFile = openFile;
    }

    public void setSendSaveBroad(boolean sendSaveBroad) {
        this.sendSaveBroad = Boolean.valueOf(sendSaveBroad);
    }

    public int getViewScrollX() {
        return this.viewScrollX;
    }

    public void setThirdPackage(String thirdPackage) {
        this.thirdPackage = thirdPackage;
    }

    public void setClearBuffer(boolean needClear) {
        this.clearBuffer = Boolean.valueOf(needClear);
    }

    public int getViewScrollY() {
        return this.viewScrollY;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setClearTrace(boolean clearTrace) {
        this.clearTrace = Boolean.valueOf(clearTrace);
    }

    public String getCloseFile() {
        return this.closeFile;
    }

    public void setMeetingOpenPassword(String openPassword) {
        this.meetingOpenPassword = openPassword;
    }

    public void setClearFile(boolean clearFile) {
        this.clearFile = Boolean.valueOf(clearFile);
    }

    public String getThirdPackage() {
        return this.thirdPackage;
    }

    public void setMeetingQrCodeInfo(String qrcodeInfo) {
        this.meetingQrCodeInfo = qrcodeInfo;
    }

    public void setGoogleMimeType(boolean googleMimeType) {
        this.googleMimeType = Boolean.valueOf(googleMimeType);
    }

    public boolean isSendCloseBroad() {
        if (this.sendCloseBroad == null || !this.sendCloseBroad.booleanValue()) {
            return false;
        }
        return true;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = Boolean.valueOf(attachment);
    }

    public boolean isSendSaveBroad() {
        if (this.sendSaveBroad == null || !this.sendSaveBroad.booleanValue()) {
            return false;
        }
        return true;
    }

    public void setIgnoreImportRoaming(boolean ignore) {
        this.ignoreImportRoaming = Boolean.valueOf(ignore);
    }

    public boolean isClearBuffer() {
        if (this.clearBuffer == null || !this.clearBuffer.booleanValue()) {
            return false;
        }
        return true;
    }

    public void setPhoneEditMode(boolean phoneEditMode) {
        this.phoneEditMode = Boolean.valueOf(phoneEditMode);
    }

    public boolean isClearFile() {
        if (this.clearFile == null || !this.clearFile.booleanValue()) {
            return false;
        }
        return true;
    }

    public void setPublicTvMeetingServer(boolean publicTvMeetingServer) {
        this.publicTvMeetingServer = Boolean.valueOf(publicTvMeetingServer);
    }

    public boolean isIntentFromDoc() {
        return this.intentFromDoc;
    }

    public void setSharedPlayAction(boolean action) {
        this.sharedPlayAction = Boolean.valueOf(action);
    }

    public boolean isSaveAs() {
        return this.saveAs;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public enum ViewMode {
        DEFAULT_MODE,
        READER_MODE,
        EDIT_MODE;

        public static final ViewMode fromString(String str) {
            ViewMode mode = DEFAULT_MODE;
            if (str != null && str.length() >= 1) {
                if (str.equalsIgnoreCase("READER_MODE")) {
                    return READER_MODE;
                }
                if (str.equalsIgnoreCase("EDIT_MODE")) {
                    mode = EDIT_MODE;
                }
            }
            return mode;
        }
    }
}
