/*
 * Reports which kind of process the code runs in by comparing one static enum value against fixed
 * constants, and hands out a static app id. The paired checks, such as isSpreadsheetOrSsService,
 * treat two process kinds as one group. currentProcess starts as EMPTY, so every is-check returns
 * false until that field is assigned.
 */
package cn.norvavio.moffice.other;

public class OfficeProcessManager {

    private enum ProcessName {
        EMPTY, MAIN, WRITER, SPREADSHEET, SSSERVICE, PRESENTATION, WPPAUTOTESTSERVICE, PDFREADER, CRASH, SHAREPLAY, PUSHSERVICE, GCM
    }

    /**
     * Each is-check compares this with ==, which is exact for enum constants.
     */
    private static ProcessName currentProcess = ProcessName.EMPTY;
    /**
     * Returned as-is by getAppID; it defaults to the home app id.
     */
    private static Define.AppID appId = Define.AppID.appID_home;
    private static String currentProcessTag = null;

    public static boolean isMainProcess() {
        return currentProcess == ProcessName.MAIN;
    }

    public static boolean isWriterProcess() {
        return currentProcess == ProcessName.WRITER;
    }

    public static boolean isSpreadsheetOrSsService() {
        return isSpreadsheetProcess() || isSsServiceProcess();
    }

    private static boolean isSpreadsheetProcess() {
        return currentProcess == ProcessName.SPREADSHEET;
    }

    private static boolean isSsServiceProcess() {
        return currentProcess == ProcessName.SSSERVICE;
    }

    public static boolean isPresentationOrAutoTest() {
        return isPresentationProcess() || isWppAutoTestProcess();
    }

    private static boolean isPresentationProcess() {
        return currentProcess == ProcessName.PRESENTATION;
    }

    private static boolean isWppAutoTestProcess() {
        return currentProcess == ProcessName.WPPAUTOTESTSERVICE;
    }

    public static boolean isPdfReaderProcess() {
        return currentProcess == ProcessName.PDFREADER;
    }

    public static boolean isGcmProcess() {
        return currentProcess == ProcessName.GCM;
    }

    public static boolean isCrashProcess() {
        return currentProcess == ProcessName.CRASH;
    }

    public static Define.AppID getAppID() {
        return appId;
    }
}
