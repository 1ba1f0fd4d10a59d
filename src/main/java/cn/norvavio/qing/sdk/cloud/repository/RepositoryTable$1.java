/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.norvavio.qing.sdk.cloud.repository;

class RepositoryTable$1 {
}
