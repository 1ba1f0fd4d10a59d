/*
 * Wraps one PublicService bean as a BaseNode whose UI type is 8 by default and can be reset with
 * setUIType; the other node members keep BaseNode's null or 0.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.publicservice.beans.PublicService;

@NeededForReflection
public class PubServiceNode extends BaseNode {
	
	private int type = 8;
    private PublicService bean;



	public PublicService getBean() {
		return bean;
	}
	@Override
	public int getUIType() {
		return type;
	}

	public void setBean(PublicService bean) {
		this.bean = bean;
	}
	public void setUIType(int type) 
	    {
			this.type = type;
		}
}
