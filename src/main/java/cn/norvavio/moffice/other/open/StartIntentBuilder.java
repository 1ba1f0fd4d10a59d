/*
 * Builds the explicit Intent that starts the writer, presentation, spreadsheet or PDF activity for
 * a path, with a Bundle of open flags. generateStartIntent2 makes a fresh instance for each call
 * and runs buildStartIntent. That method picks a branch from the app's activity type for the path.
 * For a template, the writer, presentation and spreadsheet branches copy the template into a newly
 * named file and point the path keys at that copy. The static openedFileHashes set is shared
 * across calls, so FLAG_FIRST_OPEN marks only the first build for each path hash in the process.
 */
package cn.norvavio.moffice.other.open;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.norvavio.moffice.other.FILETYPE;
import cn.norvavio.moffice.other.MultiActivityNames;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.PathSettings;
import cn.norvavio.moffice.other.EnvConfig;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.bean.LabelRecord.ActivityType;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.persist.SettingsHolder;
import cn.norvavio.moffice.other.util.DexLoaderManager;
import cn.norvavio.moffice.other.util.TemplateInfoUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;
import cn.norvavio.moffice.util.TemplateInfo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

import junit.framework.Assert;

public class StartIntentBuilder {
    private static final String LOG_TAG = null;
    /**
     * Holds the String hash of every path built so far and is created on first use. Two different
     * paths with equal hashes count as the same file, so the second one gets no first-open flag.
     */
    private static HashSet<Integer> openedFileHashes;
    private Context appContext;

    public StartIntentBuilder(Context context) {
        this.appContext = context;
    }

    /**
     * Returns null when there is no template, the path does not exist and no file is given. It
     * also returns null when a needed directory cannot be created, a module loader is missing, a
     * writer template cannot be copied, or the type is unsupported.
     */
    public static final Intent generateStartIntent2(Context context, String path, TemplateInfo template, boolean animate, Uri uri, boolean fromWidget, boolean fromDocumentManager, boolean closeActivity, RectF animRect, File file, boolean openPlainText, boolean reloadHtml) {
        return new StartIntentBuilder(context).buildStartIntent(context, path, template, animate, uri, fromWidget, fromDocumentManager, closeActivity, animRect, file, openPlainText, reloadHtml);
    }

    /**
     * The choice depends only on the activity type. It always gives the first activity of each
     * family: Presentation1, Writer1, Spreadsheet1 or PDFReader1. Any other type maps to the
     * document manager start activity.
     */
    private String resolveActivityName(Bundle bundle, String path, ActivityType activityType) {
        String activityName;
        if (activityType == ActivityType.PPT) {
            activityName = "cn.norvavio.moffice.presentation.multiactivity.Presentation1";
            String[] presentationActivities = MultiActivityNames.presentationActivities;
            String[] presentationProcesses = MultiActivityNames.presentationProcesses;
        } else if (activityType == ActivityType.WRITER) {
            activityName = "cn.norvavio.moffice.writer.multiactivity.Writer1";
            String[] writerActivities = MultiActivityNames.writerActivities;
            String[] writerProcesses = MultiActivityNames.writerProcesses;
        } else if (activityType == ActivityType.ET) {
            activityName = "cn.norvavio.moffice.spreadsheet.multiactivity.Spreadsheet1";
            String[] spreadsheetActivities = MultiActivityNames.spreadsheetActivities;
            String[] spreadsheetProcesses = MultiActivityNames.spreadsheetProcesses;
        } else if (activityType == ActivityType.PDF) {
            activityName = "cn.norvavio.moffice.pdf.multiactivity.PDFReader1";
            String[] pdfActivities = MultiActivityNames.pdfActivities;
            String[] pdfProcesses = MultiActivityNames.pdfProcesses;
        } else {
            activityName = "cn.norvavio.moffice.startactivity.StartDocumentManagerActivity";
        }
        return activityName;
    }

    private void preparePresentationDir(Context context, String dir) {
    }

    private void prepareSpreadsheetDir(Context context, String dir) {
    }

    /**
     * Returns true when the path already exists, or when mkdirs leaves it existing. A throwable
     * from mkdirs is swallowed and the final existence check decides. An existing plain file at
     * that path also counts as true.
     */
    private boolean ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Throwable ignored) {
            }
            if (file.exists()) {
                return true;
            }
            return false;
        }
        return true;
    }

    private boolean checkReadyForOpen(Context context, boolean animate, boolean fromWidget, boolean fromDocumentManager) {
        // True only on a tablet, with no animation, not from a widget, and opened from the
        // document manager.
        return DeviceUtil.isPad(context) && !animate && !fromWidget && fromDocumentManager;
    }

    /**
     * Checks whether the folder just before the last slash ends in the key's final
     * underscore-separated word. Example: with dirName "beam" and path "/sdcard/beam/a.doc",
     * lastIndexOf is 12 and start is 8, and substring(8, 12) is "beam", so the result is true. A
     * path with no slash gives lastIndexOf -1 and a negative start, so the result is false.
     */
    private boolean isInBeamDirectory(String path) {
        // The folder name is the last part of the key
        String[] split = "public_file_path_nfc_beam".split("_");
        String dirName = split[split.length - 1];
        int lastIndexOf = path.lastIndexOf("/");
        int start = lastIndexOf - dirName.length();
        if (start < 0) {
            return false;
        }
        return path.substring(start, lastIndexOf).equals(dirName);
    }

    private boolean isDiskFullError(Throwable error) {
        // Decided only from the message text. A null message is not treated as disk-full, and a
        // missing file or directory is treated the same as no space.
        String message = error.getMessage();
        return message != null
                && (message.indexOf("No space left") != -1 || message.indexOf("No such file or directory") != -1);
    }

    /**
     * Common flags go into one bundle first. Each type branch then adds its own keys, sets the
     * class name and attaches the bundle with putExtras. putExtras copies the entries present at
     * that moment. path must be non-null in every case, since its hash is taken below even when a
     * template or file is given.
     */
    private Intent buildStartIntent(Context context, String path, TemplateInfo template, boolean animate, Uri uri, boolean fromWidget, boolean fromDocumentManager, boolean closeActivity, RectF animRect, File file, boolean openPlainText, boolean reloadHtml) {
        OfficeApplication.getInstanceFromBase().updateIfNeeded(false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The time at which the intent was built, in milliseconds since the epoch, for the opened
        // activity to read.
        bundle.putLong("OPEN_DOCUMENT_CURRENT_TIME", System.currentTimeMillis());
        if (template != null || new File(path).exists() || file != null) {
            PathSettings storage = OfficeApplication.getInstanceFromBase().getStorage();
            // On the HTTP build, any path outside the storage root's net/ folder clears the stored
            // upload URL path.
            if (VersionManager.isHttp()) {
                if (!path.startsWith(storage.getRootDir() + "net/")) {
                    SettingsHolder.getSettings().setUploadUrlPath(null);
                }
            }
            // Only a URI with both a host and a scheme is examined. It marks an attachment for any
            // content URI, a file URI that is not read-writable, or a URI whose path sits in the
            // beam folder. Without such a URI, the local path is checked for the beam folder
            // instead.
            if (uri != null && uri.getHost() != null && uri.getScheme() != null) {
                String scheme = uri.getScheme();
                if ("content".equals(scheme)) {
                    bundle.putBoolean("FLAG_ATTACHMENT", true);
                } else if ("file".equals(scheme) && !FileUtil.isFileReadWritable(uri.getPath())) {
                    bundle.putBoolean("FLAG_ATTACHMENT", true);
                } else if (uri.getPath() != null && isInBeamDirectory(uri.getPath())) {
                    bundle.putBoolean("FLAG_ATTACHMENT", true);
                }
            } else if (isInBeamDirectory(path)) {
                bundle.putBoolean("FLAG_ATTACHMENT", true);
            }
            bundle.putBoolean("FLAG_ANIM", animate);
            if (animRect != null) {
                bundle.putParcelable("FLAG_ANIM_RECT_F", animRect);
            }
            bundle.putBoolean("FLAG_WIDGET", fromWidget);
            bundle.putBoolean("OPENPLAINTEXT", openPlainText);
            bundle.putBoolean("RELOADHTML", reloadHtml);
            bundle.putBoolean("FLAG_FROMDOCUMENTMANAGER", fromDocumentManager);
            bundle.putBoolean("FLAG_CLOSEACTIVITY", closeActivity);
            bundle.putBoolean("FLAG_SAVED_BEFORE_NO_TIPS", true);
            // The hash is recorded here, so later builds for the same path leave FLAG_FIRST_OPEN
            // out.
            int hashCode = path.hashCode();
            if (openedFileHashes == null || !openedFileHashes.contains(Integer.valueOf(hashCode))) {
                bundle.putBoolean("FLAG_FIRST_OPEN", true);
                if (openedFileHashes == null) {
                    openedFileHashes = new HashSet();
                }
                openedFileHashes.add(Integer.valueOf(hashCode));
            }
            ActivityType activityTypeForPath = OfficeApplication.getInstanceFromBase().getActivityTypeForPath(path);
            if (activityTypeForPath == ActivityType.WRITER) {
                bundle.putBoolean("FLAG_ISFROMGENERATEINTENTSTART", true);
                if (template != null) {
                    try {
                        String fileName;
                        // Online and user templates keep their own name. A memo becomes the memo
                        // resource name plus the lowercased TXT type name. Any other type becomes
                        // the document resource name plus the lowercased DOC type name.
                        if ("TEMPLATE_TYPE_ONLINE".equals(template.type) || "TEMPLATE_TYPE_USER".equals(template.type)) {
                            fileName = template.name;
                        } else if ("memo".equals(template.type)) {
                            fileName = context.getText(R.string.public_newdocs_memo_name) + "."
                                    + FILETYPE.TXT.toString().toLowerCase();
                        } else {
                            fileName = context.getText(R.string.public_newdocs_document_name) + "."
                                    + FILETYPE.DOC.toString().toLowerCase();
                        }
                        // A user template opened for editing is used in place, anything else is copied first
                        if (!("TEMPLATE_TYPE_USER".equals(template.type) && template.editable)) {
                            String writerDir = OfficeApplication.getInstanceFromBase().getStorage().getWriterDir();
                            if (!ensureDirectory(writerDir)) {
                                return null;
                            }
                            InputStream input;
                            // Online and user templates are read from the given path. Built-in
                            // templates are read from the app assets at template.file.
                            if ("TEMPLATE_TYPE_ONLINE".equals(template.type) || "TEMPLATE_TYPE_USER".equals(template.type)) {
                                input = new FileInputStream(path);
                            } else {
                                input = OfficeApplication.getInstanceFromBase().getAssets().open(template.file);
                            }
                            // From here on, path is the copy's path, so TEMPLATENAME and FILEPATH
                            // name the new file rather than the template source.
                            path = FileUtil.getUniquePath(writerDir + fileName);
                            FileUtil.writeStreamToFile(input, path);
                        }
                        bundle.putBoolean("NEWDOCUMENT", true);
                        // TEMPLATEEDIT makes DocumentOpener launch directly without roaming
                        // resolution.
                        if (template.editable) {
                            bundle.putBoolean("TEMPLATEEDIT", true);
                        }
                        bundle.putString("TEMPLATENAME", StringUtils.getFileName(path));
                        bundle.putString("TEMPLATETYPE", template.type);
                        bundle.putString("TEMPLATEINFO", TemplateInfoUtil.serialize(template));
                        bundle.putString("FILEPATH", path);
                    } catch (Exception e) {
                        LogUtil.logDebug(LOG_TAG, e.getMessage());
                        return null;
                    }
                } else {
                    bundle.putString("FILEPATH", path);
                }
                intent.setClassName(context, resolveActivityName(bundle, path, activityTypeForPath));
                intent.putExtras(bundle);
                if (checkReadyForOpen(context, animate, fromWidget, fromDocumentManager)) {
                }
            } else if (activityTypeForPath == ActivityType.PPT) {
                // Same module check as DocumentOpener, but this toast does not set its suppression
                // flag.
                if (VersionManager.isWomarket()) {
                    try {
                        if (DexLoaderManager.getInstance(context).getSecondaryLoader() == null) {
                            Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    } catch (Exception e2) {
                        Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }
                bundle.putBoolean("FLAG_ISFROMGENERATEINTENTSTART", true);
                // The presentation and work directories must both exist before any presentation
                // open, even one with no template.
                if (!ensureDirectory(storage.getPresentationDir())) {
                    return null;
                }
                if (!ensureDirectory(storage.getWorkDir())) {
                    return null;
                }
                if (template != null) {
                    bundle.putString("cn.norvavio.moffice.presentation.ActionType", "cn.norvavio.moffice.presentation.NewDocument");
                    bundle.putBoolean("NEWDOCUMENT", true);
                    bundle.putString("TEMPLATENAME", template.name);
                    bundle.putString("TEMPLATETYPE", template.type);
                    bundle.putString("TEMPLATEINFO", TemplateInfoUtil.serialize(template));
                    // Runs outside the try, so a template with no file stops with an assertion
                    // error before any copy.
                    Assert.assertNotNull(template.file);
                    try {
                        // Only online templates are read from path. Every other template type,
                        // user ones included, is read from the assets at template.file.
                        InputStream input = "TEMPLATE_TYPE_ONLINE".equals(template.type) ? new FileInputStream(path)
                                : OfficeApplication.getInstanceFromBase().getAssets().open(template.file);
                        String tempPptPath = EnvConfig.getTempPptPath();
                        preparePresentationDir(context, tempPptPath);
                        StringUtils.getFileName(template.file);
                        String newName;
                        // An online template keeps ppt when path ends in the lowercased PPT name,
                        // and pptx otherwise. For example, "deck.ppt" keeps ppt, while "deck.pptx"
                        // does not end in "ppt" and gets pptx. Built-in templates always get pptx.
                        if ("TEMPLATE_TYPE_ONLINE".equals(template.type)) {
                            String extension = FILETYPE.PPTX.toString().toLowerCase();
                            if (path.endsWith(FILETYPE.PPT.toString().toLowerCase())) {
                                extension = FILETYPE.PPT.toString().toLowerCase();
                            } else if (path.endsWith(FILETYPE.PPTX.toString().toLowerCase())) {
                                extension = FILETYPE.PPTX.toString().toLowerCase();
                            }
                            newName = context.getText(R.string.ppt_new_document_name).toString() + "." + extension;
                        } else {
                            newName = context.getText(R.string.ppt_new_document_name).toString() + "."
                                    + FILETYPE.PPTX.toString().toLowerCase();
                        }
                        bundle.putBoolean("NEWDOCUMENT", true);
                        // The new name is resolved inside the temporary presentation folder, and
                        // the file is created before writing.
                        String uniquePath = FileUtil.getUniquePath(new File(tempPptPath, newName).getAbsolutePath());
                        File newFile = new File(uniquePath);
                        FileUtil.createFile(newFile.getPath());
                        DataOutputStream output = new DataOutputStream(
                                new BufferedOutputStream(new FileOutputStream(newFile)));
                        // Copies in 1024-byte chunks until read returns -1.
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = input.read(buffer, 0, 1024);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        path = newFile.getPath();
                    } catch (Exception e) {
                        if (isDiskFullError(e)) {
                            intent.putExtra("isNoSpaceLeftException", true);
                        }
                        LogUtil.logDebug(LOG_TAG, e.getMessage());
                    }
                } else if (path.startsWith(storage.getWorkDir() + "Presentation")) {
                    bundle.putBoolean("NEWDOCUMENT", true);
                    bundle.putString("cn.norvavio.moffice.presentation.ActionType",
                            "cn.norvavio.moffice.presentation.OpenDocument");
                }
                String activityName = resolveActivityName(bundle, path, activityTypeForPath);
                // Set after the copy, so FILEPATH points at the new file when the copy succeeded.
                bundle.putString("FILEPATH", path);
                intent.setClassName(context, activityName);
                intent.putExtras(bundle);
                if (checkReadyForOpen(context, animate, fromWidget, fromDocumentManager)) {
                }
            } else if (activityTypeForPath == ActivityType.ET) {
                if (VersionManager.isWomarket()) {
                    try {
                        if (DexLoaderManager.getInstance(context).getPluginLoader() == null) {
                            Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    } catch (Exception e3) {
                        Toast.makeText(context, R.string.public_updatejar, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }
                bundle.putBoolean("FLAG_ISFROMGENERATEINTENTSTART", true);
                // Set before the template copy, so for a template FILEPATH keeps the source path.
                // The ActionValue key below carries the copy.
                bundle.putString("FILEPATH", path);
                if (template != null) {
                    Assert.assertNotNull(template.file);
                    try {
                        // Here the work directory is checked only for template opens. Failure to
                        // create it returns null.
                        if (!ensureDirectory(storage.getWorkDir())) {
                            return null;
                        }
                        InputStream input = "TEMPLATE_TYPE_ONLINE".equals(template.type) ? new FileInputStream(path)
                                : OfficeApplication.getInstanceFromBase().getAssets().open(template.file);
                        String tempXlsPath = EnvConfig.getTempXlsPath();
                        prepareSpreadsheetDir(context, tempXlsPath);
                        StringUtils.getFileName(template.file);
                        String newName;
                        if ("TEMPLATE_TYPE_ONLINE".equals(template.type)) {
                            // An online template keeps xls when path ends in the lowercased XLS
                            // name, and xlsx otherwise. For example, "book.xlsx" does not end in
                            // "xls" and gets xlsx. Built-in templates always get xls.
                            String extension = FILETYPE.XLSX.toString().toLowerCase();
                            if (path.endsWith(FILETYPE.XLS.toString().toLowerCase())) {
                                extension = FILETYPE.XLS.toString().toLowerCase();
                            } else if (path.endsWith(FILETYPE.XLSX.toString().toLowerCase())) {
                                extension = FILETYPE.XLSX.toString().toLowerCase();
                            }
                            newName = context.getText(R.string.et_new_document_name).toString() + "." + extension;
                        } else {
                            newName = context.getText(R.string.et_new_document_name).toString() + "."
                                    + FILETYPE.XLS.toString().toLowerCase();
                        }
                        bundle.putBoolean("NEWDOCUMENT", true);
                        String uniquePath = FileUtil.getUniquePath(new File(tempXlsPath, newName).getAbsolutePath());
                        File newFile = new File(uniquePath);
                        FileUtil.createFile(newFile.getPath());
                        DataOutputStream output = new DataOutputStream(
                                new BufferedOutputStream(new FileOutputStream(newFile)));
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = input.read(buffer, 0, 1024);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        path = newFile.getPath();
                    } catch (Exception e) {
                        if (isDiskFullError(e)) {
                            intent.putExtra("isNoSpaceLeftException", true);
                        }
                        LogUtil.logDebug(LOG_TAG, e.getMessage());
                    }
                    // Set whether or not the copy succeeded, so a failed template copy still opens
                    // as a new document.
                    bundle.putString("cn.norvavio.moffice.spreadsheet.ActionType",
                            "cn.norvavio.moffice.spreadsheet.NewDocument");
                    bundle.putString("TEMPLATEINFO", TemplateInfoUtil.serialize(template));
                } else if (path.startsWith(storage.getWorkDir() + "Spreadsheet")) {
                    bundle.putBoolean("NEWDOCUMENT", true);
                    bundle.putString("cn.norvavio.moffice.spreadsheet.ActionType",
                            "cn.norvavio.moffice.spreadsheet.NewDocument");
                } else {
                    bundle.putString("cn.norvavio.moffice.spreadsheet.ActionType",
                            "cn.norvavio.moffice.spreadsheet.OpenDocument");
                }
                // Holds the final path: the copy after a successful template copy, and the input
                // path otherwise.
                bundle.putString("cn.norvavio.moffice.spreadsheet.ActionValue", path);
                String activityName = resolveActivityName(bundle, path, activityTypeForPath);
                LogUtil.logDebug(LOG_TAG, "generateStartIntent().activityName::" + activityName);
                intent.setClassName(context, activityName);
                intent.putExtras(bundle);
                // A timing line is appended only if spreadsheet_timer.log already exists in the
                // work directory. The file is never created here.
                File timerLog = new File(storage.getWorkDir() + "spreadsheet_timer.log");
                if (timerLog.exists()) {
                    FileUtil.writeStringToFile(timerLog.getPath(),
                            "OPT : OPENFILE START; FILENAME : " + StringUtils.getFileName(path) + "; TIME:"
                                    + String.valueOf(System.currentTimeMillis()) + "\n",
                            true);
                }
                if (checkReadyForOpen(context, animate, fromWidget, fromDocumentManager)) {
                }
            } else if (activityTypeForPath == ActivityType.PDF) {
                // PDFs need no module check, template handling or directory; the path is passed
                // through as given.
                bundle.putBoolean("FLAG_ISFROMGENERATEINTENTSTART", true);
                bundle.putString("FILEPATH", path);
                String activityName = resolveActivityName(bundle, path, activityTypeForPath);
                LogUtil.logDebug(LOG_TAG, "generateStartIntent().activityName::" + activityName);
                intent.setClassName(context, activityName);
                intent.putExtras(bundle);
                if (checkReadyForOpen(context, animate, fromWidget, fromDocumentManager)) {
                }
            } else {
                // Any other activity type shows "not supported" and yields null. DocumentOpener
                // then takes its system-viewer or message branch.
                ToastUtil.showToastText(context, context.getText(R.string.documentmanager_nosupport), Toast.LENGTH_SHORT);
                return null;
            }
            return intent;
        }
        return null;
    }
}
