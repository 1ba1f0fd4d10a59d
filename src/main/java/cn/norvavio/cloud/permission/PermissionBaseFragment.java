/*
 * Empty Fragment subclass that PermissionFragment extends.
 */
package cn.norvavio.cloud.permission;

import android.support.v4.app.Fragment;

public class PermissionBaseFragment extends Fragment {

}
