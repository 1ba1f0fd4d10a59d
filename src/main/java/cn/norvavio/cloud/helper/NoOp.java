package cn.norvavio.cloud.helper;

/**
 * No operation method.
 */
public class NoOp {

  /**
   * Has no effect; ShareLink.fetchLink calls it when given a null callback.
   */
  public static void doNothing() {
  }

}
