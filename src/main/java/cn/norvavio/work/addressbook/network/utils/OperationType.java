/*
 * Kinds of change that IncOperationUtils.resolveOperation can pick for a record.
 */
package cn.norvavio.work.addressbook.network.utils;

public enum OperationType {
    INSERT,
    UPDATE,
    DELETE
}
