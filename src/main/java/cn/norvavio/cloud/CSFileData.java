/*
 * Holds one cloud file or folder entry as a Gson-mapped model, where each @Expose field is bound
 * to the JSON key named in its @SerializedName. Identity is the fileId alone, which both equals
 * and hashCode use. Access-control data arrives through setFileAclInfo, which keeps the ACL object
 * and copies its individual permission ints into public fields so callers can read them directly.
 */
package cn.norvavio.cloud;

import cn.norvavio.work.base.datastorage.DataModel;
import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CSFileData
  implements DataModel
{
  private static final long serialVersionUID = 8259510146492871694L;
  @Expose
  @SerializedName("contactid")
  public String contactid;
  @Expose
  @SerializedName("contacttype")
  public String contacttype;
  /**
   * copy and the other public permission ints mirror the matching FileAclInfo getters and are
   * overwritten together each time setFileAclInfo receives a non-null value.
   */
  @Expose
  @SerializedName("copy")
  public int copy;
  /**
   * A boxed Long stays null when the JSON omits it, unlike the primitive fields, which default to
   * 0.
   */
  @Expose
  @SerializedName("createTime")
  private Long createTime;
  @Expose
  @SerializedName("delete")
  public int delete;
  @Expose
  @SerializedName("disableMsg")
  private String disableMsg;
  @Expose
  @SerializedName("isDisable")
  private boolean isDisable;
  @Expose
  @SerializedName("download")
  public int download;
  @Expose
  @SerializedName("drawableIconId")
  private int drawableIconId;
  @Expose
  @SerializedName("fileId")
  private String fileId;
  private FileAclInfo mFileAclInfo;
  @Expose
  @SerializedName("fileSize")
  private long fileSize;
  @Expose
  @SerializedName("ftype")
  private String ftype;
  @Expose
  @SerializedName("groupid")
  public String groupid;
  @Expose
  @SerializedName("hasMore")
  private boolean hasMore = false;
  /**
   * True only after setFileAclInfo has received a non-null value; a null argument sets it back to
   * false.
   */
  @Expose
  @SerializedName("hasUserAcl")
  public boolean hasUserAcl;
  @Expose
  @SerializedName("history")
  public int history;
  @Expose
  @SerializedName("isFolder")
  private boolean isFolder;
  @Expose
  @SerializedName("isHidden")
  private boolean isHidden;
  @Expose
  @SerializedName("isStar")
  private boolean isStar;
  @Expose
  @SerializedName("isTag")
  private boolean isTag = false;
  @Expose
  @SerializedName("mimeType")
  private String mimeType;
  @Expose
  @SerializedName("modifyTime")
  private Long modifyTime;
  @Expose
  @SerializedName("move")
  public int move;
  @Expose
  @SerializedName("name")
  private String name;
  @Expose
  @SerializedName("new_empty")
  public int new_empty;
  @Expose
  @SerializedName("parentid")
  public String parentid;
  @Expose
  @SerializedName("parents")
  private List<String> parents;
  @Expose
  @SerializedName("path")
  private String path;
  /**
   * Starts at 1 and has no setter, so it changes only through deserialization.
   */
  @Expose
  @SerializedName("permission ")
  private int permission = 1;
  @Expose
  @SerializedName("read")
  public int read;
  @Expose
  @SerializedName("refreshTime")
  private Long refreshTime;
  @Expose
  @SerializedName("rename")
  public int rename;
  @Expose
  @SerializedName("revision")
  private long revision;
  @Expose
  @SerializedName("secret")
  public int secret;
  @Expose
  @SerializedName("secure_guid")
  public String secure_guid;
  @Expose
  @SerializedName("sha1")
  private String sha1;
  @Expose
  @SerializedName("share")
  public int share;
  @Expose
  @SerializedName("tagClickMsg")
  private String tagClickMsg;
  @Expose
  @SerializedName("tagTextColor")
  private int tagTextColor;
  @Expose
  @SerializedName("update")
  public int update;
  @Expose
  @SerializedName("upload")
  public int upload;
  @Expose
  @SerializedName("user_nickname")
  private String user_nickname;
  @Expose
  @SerializedName("user_role")
  private String user_role;
  
  public FileAclInfo getFileAclInfo()
  {
    return this.mFileAclInfo;
  }
  
  public void setFileSize(long fileSize)
  {
    this.fileSize = fileSize;
  }
  
  /**
   * A null argument only clears hasUserAcl; the previously stored ACL object and permission ints
   * keep their earlier values.
   */
  public void setFileAclInfo(FileAclInfo fileAclInfo)
  {
    if (fileAclInfo == null)
    {
      this.hasUserAcl = false;
      return;
    }
    this.mFileAclInfo = fileAclInfo;
    this.hasUserAcl = true;
    this.read = fileAclInfo.getRead();
    this.new_empty = fileAclInfo.getNewEmpty();
    this.upload = fileAclInfo.getUpload();
    this.update = fileAclInfo.getUpdate();
    this.rename = fileAclInfo.getRename();
    this.move = fileAclInfo.getMove();
    this.copy = fileAclInfo.getCopy();
    this.share = fileAclInfo.getShare();
    this.delete = fileAclInfo.getDelete();
    this.download = fileAclInfo.getDownload();
    this.secret = fileAclInfo.getSecret();
  }
  
  public void setModifyTime(Long modifyTime)
  {
    this.modifyTime = modifyTime;
  }
  
  public void setFtype(String ftype)
  {
    this.ftype = ftype;
  }
  
  public void setStar(boolean isStar)
  {
    this.isStar = isStar;
  }
  
  public String getFtype()
  {
    return this.ftype;
  }
  
  public void setCreateTime(Long createTime)
  {
    this.createTime = createTime;
  }
  
  public void setParentid(String parentid)
  {
    this.parentid = parentid;
  }
  
  public void setFolder(boolean isFolder)
  {
    this.isFolder = isFolder;
  }
  
  public String getParentid()
  {
    return this.parentid;
  }
  
  public void setFileId(String fileId)
  {
    this.fileId = fileId;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public boolean isStar()
  {
    return this.isStar;
  }
  
  public String getFileId()
  {
    return this.fileId;
  }
  
  public void setGroupid(String groupid)
  {
    this.groupid = groupid;
  }
  
  /**
   * Two entries are equal when they are the same exact class and their fileIds match, with two
   * null fileIds counting as equal; other fields such as name or path are ignored.
   */
  @Override
  public boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (getClass() != other.getClass()) {
      return false;
    }
    CSFileData data = (CSFileData)other;
    if (this.fileId == null) {
      return data.fileId == null;
    }
    return this.fileId.equals(data.fileId);
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setSecureGuid(String secureGuid)
  {
    this.secure_guid = secureGuid;
  }
  
  /**
   * path has no setter, so only deserialization fills it.
   */
  public String getPath()
  {
    return this.path;
  }
  
  public void setSha1(String sha1)
  {
    this.sha1 = sha1;
  }
  
  public void setUserRole(String userRole)
  {
    this.user_role = userRole;
  }
  
  public boolean isFolder()
  {
    return this.isFolder;
  }
  
  @Override
  public int hashCode()
  {
    // Derived from fileId alone to stay consistent with equals: a null fileId gives 31, and a
    // fileId whose hashCode is 97 gives 128.
    int hash = this.fileId == null ? 0 : this.fileId.hashCode();
    return hash + 31;
  }
  
  public long getFileSize()
  {
    return this.fileSize;
  }
  
  public String getGroupid()
  {
    return this.groupid;
  }
  
  public long getRevision()
  {
    return this.revision;
  }
  
  public Long getModifyTime()
  {
    return this.modifyTime;
  }
  
  public int getPermission()
  {
    return this.permission;
  }
  
  public String getUserNickname()
  {
    return this.user_nickname;
  }
  
  public String getUserRole()
  {
    return this.user_role;
  }
  
  @Override
  public String toString()
  {
    // Prints only fileId, name and path, under the label CloudStorageFileData.
    return "CloudStorageFileData [fileId=" + this.fileId + ", name=" + this.name + ", path=" + this.path + "]";
  }
}
