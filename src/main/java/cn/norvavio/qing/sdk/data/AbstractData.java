/*
 * Serializable base class that the data beans shown here extend.
 */
package cn.norvavio.qing.sdk.data;

import java.io.Serializable;

public abstract class AbstractData implements Serializable {

	private static final long serialVersionUID = 4379398792874732175L;

}
