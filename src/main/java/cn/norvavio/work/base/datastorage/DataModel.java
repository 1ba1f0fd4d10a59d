/*
 * A marker interface: implementers can be stored through PersistentStorage's Java serialization.
 */
package cn.norvavio.work.base.datastorage;

import java.io.Serializable;

public interface DataModel extends Serializable {
}
