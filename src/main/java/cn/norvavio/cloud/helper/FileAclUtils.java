/*
 * Answers permission checks against a file's ACL object, one static method per operation. Each
 * method returns true only when the ACL is non-null and the matching flag is exactly 1. A null ACL
 * denies every operation, so callers can pass an unloaded ACL without checking it first.
 */
package cn.norvavio.cloud.helper;

import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;

/**
 * 文件操作的权限
 */
public class FileAclUtils {

  /**
   * 浏览权限
   */
  public static boolean canRead(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      // Only the value 1 grants, so 0, 2 or a negative flag all deny; the same rule holds for
      // every method below.
      return aclinfo.getRead() == 1;
    }
    return false;
  }

  /**
   * 分享权限
   */
  public static boolean canShare(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      return aclinfo.getShare() == 1;
    }
    return false;
  }

  /**
   * 编辑权限
   */
  public static boolean canUpdate(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      return aclinfo.getUpdate() == 1;
    }
    return false;
  }

  /**
   * 重命名权限
   */
  public static boolean canRename(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      return aclinfo.getRename() == 1;
    }
    return false;
  }

  /**
   * 下载权限
   */
  public static boolean canDownload(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      return aclinfo.getDownload() == 1;
    }
    return false;
  }

  /**
   * 删除权限
   */
  public static boolean canDelete(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      return aclinfo.getDelete() == 1;
    }
    return false;
  }

  /**
   * 移动权限
   */
  public static boolean canMove(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      return aclinfo.getMove() == 1;
    }
    return false;
  }

  /**
   * 复制权限
   */
  public static boolean canCopy(FileAclInfo aclinfo) {
    if (aclinfo != null) {
      return aclinfo.getCopy() == 1;
    }
    return false;
  }

}
