/*
 * Empty abstract type with no members.
 */
package cn.norvavio.work.base.contacts.common.analysispackage;

public abstract class Token {

}
