package cn.norvavio.stub.backend;

/** Stand-in for the office side's server params (home toolbar, themes, banners, discover page). Part: office-main office-other. */
public final class OfficeModule implements BackendServer.Module {

    @Override
    public void register(BackendServer server) {
    }
}
