/*
 * Categories sent to the market service as their ordinal, from none as 0 to IM as 4.
 */
package cn.norvavio.work.baseshare.service.appmarket;

public enum AppContType {
    none, mail, cloud, office, IM
}
