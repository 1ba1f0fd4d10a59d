package cn.norvavio.stub.backend;

/** Stand-in for the portal, account and company-settings servers (sign-in, session, security key, app token, notifications, public services, upgrade). Part: work-base. */
public final class PortalModule implements BackendServer.Module {

    @Override
    public void register(BackendServer server) {
    }
}
