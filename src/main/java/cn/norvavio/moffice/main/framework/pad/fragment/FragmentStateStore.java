package cn.norvavio.moffice.main.framework.pad.fragment;

/**
 * Fragment状态存储器。
 */
public interface FragmentStateStore {
    /**
     * 清除所有状态。
     */
    public void clear();

    /**
     * 保存Fragment标签以便于重建/恢复。
     * 
     * @param category Fragment类别
     * @param tag      Fragment的标签
     */
    public void save(String category, String tag);

    /**
     * 获取之前存储的Fragment标签。
     * 
     * @return 可能是null
     */
    public String getTag();

    /**
     * 获取首页Fragment切换类别。
     * 
     * @return 可能是null
     */
    public String getCategory();
}
