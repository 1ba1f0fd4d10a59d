/*
 * Contract for sending a named event with arguments, reporting the outcome as a boolean.
 */
package cn.norvavio.moffice.other.service;

public interface EventDispatcher {
    boolean dispatch(String name, Object... args);
}
