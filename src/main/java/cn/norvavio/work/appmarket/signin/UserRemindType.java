/*
 * Per-user reminder settings: a map from duty id to chosen reminder option index, plus the id of
 * the last used duty.
 */
package cn.norvavio.work.appmarket.signin;

import cn.norvavio.work.base.datastorage.DataModel;

import java.util.HashMap;

public class UserRemindType implements DataModel{

    private static final long serialVersionUID = -5744802444135628638L;

    public String userId;

    public HashMap<Integer, Integer> dutyRemindMap = new HashMap<Integer, Integer>();

    public int lastDutyId;

}
