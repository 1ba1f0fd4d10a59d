/*
 * Single no-argument callback invoked when something is dismissed; returns nothing.
 */
package cn.norvavio.moffice.util;

public abstract interface DismissListener
{
  public abstract void onDismiss();
}
