package cn.norvavio.stub.backend;

/** Stand-in for the IM server and its relay (IM tokens, messages between users, chat rooms, receipts). Part: echat. */
public final class ImModule implements BackendServer.Module {

    @Override
    public void register(BackendServer server) {
    }
}
