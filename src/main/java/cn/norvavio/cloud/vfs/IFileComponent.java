package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;

import java.util.List;

/** 组合的基类，代表一个文件的基本属性
 *
 */
public interface IFileComponent
{
    /**
     * Order used when listing a folder's children.
     */
    enum SortType {
        MODIFY_TIME, ALPHABET,
    }

    /**
     * An upload goes READY, then WAITTING once a task exists, then UPLOANDDING while bytes move,
     * and ends in SUCCESS, CANCEL or FAILED. Only WAITTING and FAILED can be started again.
     */
    enum FileUploadStatus {
        READY, WAITTING, UPLOANDDING, SUCCESS, CANCEL, FAILED
    }

    // 父目录
    IFileComponent getParent();
    // 设置父目录
    IFileComponent setParent(IFileComponent n);

    // 父目录的id
    String getParentId();

    void setContactType(String contactType);
    String getContactType();
    String getContactid();

    // 获取该节点的名字
    String getName();

    // 设置当前节点的名称
    IFileComponent setName(String name);

    // 某一个文件和文件夹的唯一标志
    String getComponentID();

    // 设置当前节点的id
    IFileComponent setID(String id);

    // 文件所在的groupid
    String getGroupId();

    // 添加孩子节点
    IFileComponent addChild(IFileComponent childFold);

    // 删除孩子节点
    IFileComponent removeChild(IFileComponent childFold);

    // 移除所有孩子节点
    void removeChildren();

    // 成功调取接口
    void setSuccessfullListfilesCalled(boolean succ);

    // 列出文件以及文件夹
    List<IFileComponent> getListFiles(ListCallback callback);

    // 获得文件夹的节点
    List<IFileComponent> getChildrenList();

    // 是否是文件夹
    boolean isDirectory();

    // 获得当前文件或者文件夹的修改时间
    Long getModifyTime();

    // 删除文件夹
    void delete(DeleteCallback callback);

    // 重命名文件

    void reName(String newName, final RenameCallback callback);

    // 排序
    List<IFileComponent> sort();

    // 获取等待状态,上传状态,完成状态，失败状态的列表
    UploadingFileList getUploaddingFileList();

    /**
     * Null for components built without server data.
     */
    CSFileData getFileInfo();

    void setFileInfo(CSFileData fileData);

    // 设置星标文件
    void setFileLabel(final int labelValue, final RenameCallback callback);

    // 取消星标文件
    void cancelFileLabel(final int labelValue, final RenameCallback callback);


    //获取当前文件夹的信息，权限
    FileAclInfo getUserAcl();

    // 获取当前文件的大小
    long getFileSize();

    /**
     * Handler for sharing this file. The same instance is returned on each call.
     */
    ShareHandler getShareComponent();

    /** Get the curent star state for the file.
     * @return true if the current file is "starred", otherwise false.
     * */
    boolean isstar();

}
