package cn.norvavio.moffice.util;

/**
 * Declares no methods and only tags implementing types.
 */
public abstract interface Marker {}
