/*
 * Declares an empty class with no fields or behavior.
 */
package cn.norvavio.work.base.widget.adapter.datasource;

public class Placeholder{
}
