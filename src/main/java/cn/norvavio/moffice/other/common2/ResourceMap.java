package cn.norvavio.moffice.other.common2;

// 无成员的标记接口
public interface ResourceMap {
}
