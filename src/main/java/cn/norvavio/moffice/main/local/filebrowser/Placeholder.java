/*
 * Empty public class with no fields or methods.
 */
package cn.norvavio.moffice.main.local.filebrowser;

public class Placeholder {
}
