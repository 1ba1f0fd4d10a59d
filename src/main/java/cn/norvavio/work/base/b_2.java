package cn.norvavio.work.base;

/**
 * Server addresses fixed by a build: m the cloud (drive) server, q the account server. Empty
 * unless a build sets them; then they win over the build flavor's defaults.
 */
public class b_2 {
    public static String m = "";
    public static String q = "";
}
