package cn.norvavio.work.appmarket.common.model;

/**
 * Web view of an AppInfo, filled by AppInfo.getH5Info from markBean.
 */
public class H5Info extends AppInfo {
    private String h5Url;
    /** 1 when the company adds this web app to every user's list. */
    private int flag;

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
