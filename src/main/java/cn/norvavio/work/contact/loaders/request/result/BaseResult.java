/*
 * Common abstract base for the contact loader results below; it adds no members.
 */
package cn.norvavio.work.contact.loaders.request.result;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

public abstract class BaseResult extends ResultBase2 {

}
