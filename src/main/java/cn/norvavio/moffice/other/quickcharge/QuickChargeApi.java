package cn.norvavio.moffice.other.quickcharge;

import android.content.Context;

/**
 * 快充API接口
 */

public interface QuickChargeApi {

    /**快充初始化**/
    void init(Context context);

    /**是否已开启**/
    boolean isEnabled(Context context);

    /**设置开关**/
    void setEnabled(Context context, boolean enabled);

}
