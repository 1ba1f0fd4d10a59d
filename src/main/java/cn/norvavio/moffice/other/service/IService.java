package cn.norvavio.moffice.other.service;

/**
 * 服务接口，具体服务从该接口派生
 */

public interface IService {
}
