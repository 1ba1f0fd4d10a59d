package com.sangfor.ssl.service.utils.logger;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Stand-in for the Sangfor SSL VPN SDK's logger: opens its log file in the app's files folder;
 * LEVEL is the lowest level the SDK writes.
 */
public class Log {
    public static int LEVEL = 0;
    private static PrintStream out;

    public static void init(Context context) throws FileNotFoundException {
        out = new PrintStream(new FileOutputStream(new File(context.getFilesDir(), "sangfor_vpn.log"), true));
    }
}
