package cn.norvavio.stub.backend;

/** Stand-in for the app market servers (apps, APK download, reminders, check-in, votes, bulletins, news). Part: appmarket. */
public final class AppMarketModule implements BackendServer.Module {

    @Override
    public void register(BackendServer server) {
    }
}
