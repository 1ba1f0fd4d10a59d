package cn.norvavio.stub.backend;

/** Stand-in for the second cloud SDK's servers (account, roaming, groups, files, upload and download). Part: qing. */
public final class QingModule implements BackendServer.Module {

    @Override
    public void register(BackendServer server) {
    }
}
