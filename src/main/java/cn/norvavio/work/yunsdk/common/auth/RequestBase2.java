package cn.norvavio.work.yunsdk.common.auth;

public abstract class RequestBase2 {

    public RequestBase2(){
    }

    public abstract int getType();
}
