/*
 * Launch activity that counts as a secondary launch only when OpenManager holds an open parameter
 * naming a non-empty third package; a missing parameter or package means a primary launch.
 */
package cn.norvavio.moffice.other.openfile;

import cn.norvavio.moffice.main.BaseLaunchActivity;
import cn.norvavio.moffice.other.util.OpenManager;
import cn.norvavio.moffice.other.util.OpenParameter;

public class OpenFileCheck extends BaseLaunchActivity {

    @Override
    protected boolean isSecondaryLaunch() {
        OpenParameter openParameter = OpenManager.getInstance().getOpenParameter();
        String thirdPackage =  openParameter == null ? null : openParameter.getThirdPackage();
        return thirdPackage != null && thirdPackage.length() > 0;
    }
}
