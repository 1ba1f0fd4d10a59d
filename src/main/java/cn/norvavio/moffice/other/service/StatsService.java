package cn.norvavio.moffice.other.service;

/**
 * 统计服务接口
 */

public interface StatsService extends IService {
}
