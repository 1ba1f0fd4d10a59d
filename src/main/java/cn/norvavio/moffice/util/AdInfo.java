/*
 * Plain public-field holder for an ad's width, height, timestamp and count.
 */
package cn.norvavio.moffice.util;

public class AdInfo {

    public int width;
    public int height;
    public long timestamp;
    public int count;

}
