package cn.norvavio.work.baseshare.service.appmarket;

/**
 * 查询应用接口回调
 */
public interface AppInfoCallback {

    /**
     * 返回信息
     * @param info 当返回null时，表示异常情况
     */
    void onResult(AppInfo info);

}
