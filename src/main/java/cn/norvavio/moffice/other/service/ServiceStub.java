/*
 * Empty class implementing TabBarCallback; it adds no members of its own.
 */
package cn.norvavio.moffice.other.service;

import cn.norvavio.moffice.other.scrollbar.TabBarCallback;

public class ServiceStub implements TabBarCallback {

}
