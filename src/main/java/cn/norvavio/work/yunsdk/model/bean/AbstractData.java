/*
 * Empty Serializable base type that the bean classes here extend; it adds no fields or behavior.
 */
package cn.norvavio.work.yunsdk.model.bean;

import java.io.Serializable;

public class AbstractData implements Serializable {

}
