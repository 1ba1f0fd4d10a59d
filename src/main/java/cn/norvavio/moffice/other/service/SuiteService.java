/*
 * Marker service type with no methods; ServiceBinding's proxy implements it.
 */
package cn.norvavio.moffice.other.service;

public interface SuiteService extends IService {
}
