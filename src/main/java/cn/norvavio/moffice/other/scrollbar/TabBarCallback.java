/*
 * Declares no members beyond IService's and serves only as a distinct type.
 */
package cn.norvavio.moffice.other.scrollbar;

import cn.norvavio.moffice.other.service.IService;

public interface TabBarCallback extends IService {
}
