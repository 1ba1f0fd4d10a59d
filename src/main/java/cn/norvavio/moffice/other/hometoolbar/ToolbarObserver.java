/*
 * Empty interface used as the type of the toolbar's readTipsListener field.
 */
package cn.norvavio.moffice.other.hometoolbar;

public interface ToolbarObserver {
}
