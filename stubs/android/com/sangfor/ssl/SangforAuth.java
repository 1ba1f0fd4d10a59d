package com.sangfor.ssl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.ssl.service.setting.SystemConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Sangfor SSL VPN SDK's entry point (no registry serves it, and a JVM cannot
 * build a tunnel). vpnInit opens a TCP connection to the gateway, with the "Auth.Connect.timeout"
 * parameter in seconds; vpnLogin (auth type 1) signs in once that connection is open and a name
 * and a password are set (it sends nothing on the connection: the gateway's check is not rebuilt);
 * vpnLogout closes it. Results go to the delegate on the main thread with the SDK's codes:
 * 1 init ok, -2 init failed, 2 auth ok, -1 auth failed, 3 logged out. vpnQueryStatus: 0 idle,
 * 2 gateway reached, 5 signed in.
 */
public class SangforAuth {
    private static final SangforAuth INSTANCE = new SangforAuth();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private IVpnDelegate delegate;
    private Socket socket;
    private volatile int status;
    private volatile String error = "";

    public static SangforAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IVpnDelegate delegate, int mode) throws SFException {
        if (context == null || delegate == null) {
            throw new SFException("vpn init: no context or delegate");
        }
        this.delegate = delegate;
    }

    public void setLoginParam(String key, String value) {
        params.put(key, value);
    }

    public boolean vpnInit(final long ip, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = ((ip >> 24) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 8) & 0xff) + "." + (ip & 0xff);
                Socket s = new Socket();
                try {
                    int timeout = Integer.parseInt(params.containsKey("Auth.Connect.timeout") ? params.get("Auth.Connect.timeout") : "5");
                    s.connect(new InetSocketAddress(host, port), timeout * 1000);
                    socket = s;
                    status = 2;
                    report(1);
                } catch (IOException | NumberFormatException e) {
                    error = "gateway " + host + ":" + port + " not reachable: " + e.getMessage();
                    status = 0;
                    report(-2);
                }
            }
        }).start();
        return true;
    }

    public boolean vpnLogin(int authType) {
        String name = params.get("NamePasswordAuth.name");
        String password = params.get("NamePasswordAuth.password");
        if (status < 2 || authType != 1 || name == null || name.isEmpty() || password == null || password.isEmpty()) {
            error = status < 2 ? "not connected to the gateway" : "no user name or password";
            report(-1);
            return false;
        }
        SystemConfiguration.getInstance().setSessionId(UUID.randomUUID().toString());
        status = 5;
        report(2);
        return true;
    }

    public boolean vpnLogout() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            error = e.getMessage();
        }
        socket = null;
        status = 0;
        SystemConfiguration.getInstance().setSessionId(null);
        report(3);
        return true;
    }

    public int vpnQueryStatus() {
        return status;
    }

    public String vpnGeterr() {
        return error;
    }

    private void report(final int result) {
        final IVpnDelegate target = delegate;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.vpnCallback(result, 1);
            }
        });
    }
}
