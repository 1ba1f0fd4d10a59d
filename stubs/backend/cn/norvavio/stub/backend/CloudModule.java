package cn.norvavio.stub.backend;

/** Stand-in for the cloud file server (account session, /api/v3 groups, files, links, comments, uploads). Part: cloud. */
public final class CloudModule implements BackendServer.Module {

    @Override
    public void register(BackendServer server) {
    }
}
