/*
 * Declares an empty interface named MetaInfo, with no methods or constants.
 */
package cn.norvavio.moffice.other;

public interface MetaInfo {
}
