/*
 * Declares an abstract base whose subclasses each report an integer type via getType.
 */
package cn.norvavio.work.yunsdk.common.auth;

public abstract class Credentials {

    public Credentials(){
    }

    public abstract int getType();
}
