/*
 * Marker type shared by the solid-colour HomeTheme and the image-based ImageTheme; it declares no
 * methods.
 */
package cn.norvavio.moffice.main.local.home.theme;

public interface Theme {
}
