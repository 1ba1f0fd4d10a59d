/*
 * Downloads one page of department members as a zipped CSV, parses it row by row, and writes
 * member rows plus their phone and email rows to the contacts provider. A full or
 * permission-changed download goes through parseAllMembers, which can skip rows already written by
 * an earlier failed attempt at the same package. An incremental download goes through
 * parseIncremental, which adds, updates or deletes per row. Inserts are collected in two
 * ContentBatchWriter instances and flushed after the rows are read. parseResponse then records
 * offset, watermarks, failed row count and permission cookie in ContactStorage, and onBeforeLoad
 * sends the stored watermark and cookie back on later incremental requests.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.TimeLogThread;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.BaseParser;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.StringCursor;
import cn.norvavio.work.base.contacts.common.analysispackage.dataformat.Parser.ParseException;
import cn.norvavio.work.base.contacts.dataloader.ContentBatchWriter;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl.State;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.loaders.request.analysispackage.ContactFieldsParser;
import cn.norvavio.work.contact.loaders.request.analysispackage.ContactPackageHeaderParser;
import cn.norvavio.work.contact.loaders.request.result.ContactFilterResult;
import cn.norvavio.work.contact.providers.ProviderUris;
import cn.norvavio.work.contact.util.MainThreadPoster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import okhttp3.Response;

/**
 * 下载部门员工数据（全量或增量）的请求，解析zip中的csv包并写入本地数据库。
 */
public class MemberDownloadLoader extends ContactRequest {
    // Request params
    private boolean incremental;
    /**
     * Row offset of the requested page; stored as MEMBERS_PACKAGE_OFFSET after any non-empty page
     * so a later sync can continue from it.
     */
    private int offset = 0;
    /**
     * Page size; a fully read page whose row count equals this value is taken to mean more pages
     * of the same package follow.
     */
    private int limit = DEFAULT_LIMIT;
    /**
     * Only the initial value of limit; the constructor always overwrites limit with its own
     * argument.
     */
    public static int DEFAULT_LIMIT = 5000;
    private String departmentId;
    /**
     * Collects member rows through add; the parse methods hand them to the provider with
     * flushAndClear after reading rows.
     */
    private ContentBatchWriter memberWriter = null;
    /**
     * Collects phone and email rows for the contacts data URI, flushed together with memberWriter.
     */
    private ContentBatchWriter dataWriter = null;

    /**
     * Reset at the start of each full parse; decides how often reportProgress notifies the
     * listener.
     */
    ProgressTracker progress;
    private ProgressListener listener;
    /**
     * Reused by buildValues for direct updates in applyMemberOp; each call clears it first, so no
     * value carries over between rows.
     */
    private ContentValues contentValues = new ContentValues();

    /**
     * Turns row counts into whole percentages and signals each percent step at most once, so the
     * listener is not called for every row.
     */
    class ProgressTracker {
        final private int maxPercent = 100;
        private int percent;
        /**
         * Smallest percentage update will report next; it grows by one per reported step, so a
         * jump of several percent is reported over several successive calls.
         */
        private int nextStep = 1;

        private ProgressTracker() {

        }

        int getPercent() {
            return percent;
        }

        /**
         * Computes percent as current*100/total, truncated, and returns true when it has reached
         * nextStep and is at most 100. With total 5000: current 50 gives 1, matches nextStep 1,
         * returns true and nextStep becomes 2; current 60 still gives 1 and returns false. Once
         * nextStep passes 100, percent is no longer recomputed.
         */
        boolean update(int current, int total) {
            if (nextStep <= 100) {
                percent = (int) (current * maxPercent * 1.0f / total);
                if (percent >= nextStep && percent <= 100) {
                    nextStep++;
                    return true;
                }
            }
            return false;
        }

        void reset() {
            nextStep = 1;
            percent = 0;
        }

        /**
         * Moves the next reported step to the resume point, e.g. row 1200 of 5000 gives 24.
         * Without it, after 1199 skipped rows each following row would report 24 again while
         * nextStep climbed from 2 to 24.
         */
        void setNextStep(int currentRow, int totalRows) {
            nextStep = (int) (currentRow * maxPercent * 1.0f / totalRows);
        }
    }

    /**
     * 续传时跳过已写入的行，行数达到阈值后才开始写入
     */
    abstract class ProgressThreshold {
        /**
         * True while rows before the resume point are still being skipped.
         */
        private boolean pending = false;
        private int threshold;

        /**
         * Whether to resume and the resume row are both fixed once here; later storage changes do
         * not affect this instance.
         */
        public ProgressThreshold() {
            pending = isAlreadyDone();
            threshold = computeThreshold();
        }

        protected abstract void onThresholdReached(int count);

        protected abstract boolean isAlreadyDone();

        protected abstract int computeThreshold();

        /**
         * Returns false for rows to skip: while pending, every count below threshold. The first
         * count at or above threshold calls onThresholdReached, ends pending and is itself
         * written; e.g. threshold 1200 skips rows 1 to 1199 and writes from row 1200 on. When not
         * pending, every row advances.
         */
        public boolean tryAdvance(int count) {
            boolean canAdvance = true;
            if (pending) {
                if (count < threshold) {
                    canAdvance = false;
                } else {
                    onThresholdReached(count);
                    pending = false;
                }
            }
            return canAdvance;
        }
    }

    /**
     * Request parameters and both writers are built here from the arguments; the incremental
     * watermark and cookie are added later, in onBeforeLoad.
     */
    public MemberDownloadLoader(boolean incremental, int offset, int limit) {
        this.incremental = incremental;
        this.offset = offset;
        this.limit = limit;
        initRequest();
    }

    /**
     * Only writes a log entry; no rows are removed here.
     */
    private void clearAllMembers() {
        TimeLogThread.getInstance().log("Clean all members, but do nothing here now!");
    }

    /**
     * Holds only the five columns an update overwrites, so part-time flag, display name and avatar
     * keep their stored values. Returns the shared contentValues instance itself.
     */
    private ContentValues buildValues(ContactFieldsParser fieldsParser) {
        contentValues.clear();
        contentValues.put("department_id", fieldsParser.getDepartment());
        contentValues.put("contact_id", fieldsParser.getUserId());
        contentValues.put("career_date", fieldsParser.getCareerDate());
        contentValues.put("job", fieldsParser.getJob());
        contentValues.put("note", fieldsParser.getNote());
        return contentValues;
    }

    /**
     * Notifies only when a listener is set and the tracker reports a new step. percent is copied
     * into a final local before posting because the tracker may change again before the posted
     * Runnable runs.
     */
    private void reportProgress(int count, final int total) {
        if (listener != null) {
            if (this.progress.update(count, total)) {
                final int percent = progress.getPercent();
                MainThreadPoster.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the listener can be replaced or cleared between
                        // posting and running.
                        if (listener != null) {
                            listener.onPercent(percent);
                        }
                    }
                });
            }

        }
    }

    /**
     * Receives whole percentages, delivered through MainThreadPoster.
     */
    public interface ProgressListener {
        void onPercent(int percent);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Applies one incremental row by its operation code. Updates and deletes go straight through
     * the ContentResolver, while adds and update fallbacks are only queued in memberWriter and
     * dataWriter until parseIncremental flushes them. A null parser does nothing; a null context
     * falls back to the application instance.
     */
    private void applyMemberOp(Context context, ContactFieldsParser fieldsParser) {
        if (fieldsParser == null) {
            return;
        }
        String whereClause = null;
        String[] selectionArgs = null;
        Uri memberUri = Uri.parse(ProviderUris.departmentMemberPath);
        ContentResolver resolver;
        if (context != null) {
            resolver = context.getContentResolver();
        } else {
            context = BaseApplication.getInstance();
            resolver = context.getContentResolver();
        }
        // Codes: 2 update, 1 delete, 0 add; any other code leaves the row unapplied.
        switch (fieldsParser.getOperation()) {
            case 2: // update情况
                contentValues = buildValues(fieldsParser);
                whereClause = "contact_id" + "=?" + " and " + "department_id"
                        + "=?";
                selectionArgs = new String[] { fieldsParser.getUserId(), fieldsParser.getDepartment() };
                int updateRows = resolver.update(memberUri, contentValues, whereClause, selectionArgs);
                // No stored row matched this contact and department, so the full member row is
                // queued as an insert with is_update_search set.
                if (updateRows < 1) {
                    // insert
                    addResultCallbackWithFlag(fieldsParser, true);
                }
                // 邮箱
                writeMimeData(fieldsParser, 2);
                // 电话
                writeMimeData(fieldsParser, 1);
                break;
            case 1: // delete
                StringBuilder sb = new StringBuilder();
                sb.append("contact_id").append("=?").append(" and ")
                        .append("department_id").append("=?");
                whereClause = sb.toString();
                selectionArgs = new String[] { fieldsParser.getUserId(), fieldsParser.getDepartment() };
                // Removes only the membership row for this contact in this department.
                resolver.delete(memberUri, whereClause, selectionArgs);
                break;
            case 0: // add
                addResultCallbackWithFlag(fieldsParser, true);
                // 邮箱
                writeMimeData(fieldsParser, 2);
                // 电话
                writeMimeData(fieldsParser, 1);
                break;
            default:
                break;
        }

    }

    // 初始化请求参数
    private void initRequest() {
        // Local loading before the network is asked for only on incremental requests; loadLocal
        // here always returns false.
        needLocalBeforeNet = incremental;
        url = String.format(CONTACT_BASE_URL, "/department/members-csv");
        addStringParam("department", departmentId);
        addParam("incremental", incremental ? true : false);
        addParam("offset", offset);
        addParam("limit", limit);
        // Both writers use the application's ContentResolver, independent of any Context passed in
        // later.
        memberWriter = new ContentBatchWriter(BaseApplication.getInstance().getContentResolver(),
                Uri.parse(ProviderUris.departmentMemberPath));
        dataWriter = new ContentBatchWriter(BaseApplication.getInstance().getContentResolver(),
                Uri.parse(ProviderUris.contactsDataPath));
        progress = new ProgressTracker();
        setWaitingSave(true);
    }

    /**
     * Writes every row of a full or permission-changed package and returns the number of lines
     * read, skipped ones included. Rows are queued and flushed once in finally. A parse failure
     * sets DATA_ERROR and any other throwable UNKNOWN_THROWABLE on resultBase instead of
     * propagating, so the caller sees it only through the state and a smaller count.
     */
    private int parseAllMembers(BufferedReader bufferedReader, ContactPackageHeaderParser headerParser,
            ContactFieldsParser fieldsParser, ContactFilterResult resultBase) {
        int memberCount = 0;
        // parseResponse sets withDetails only for a permission-changed incremental download; then
        // resuming is off and every row is written.
        boolean isPermissionChanged = resultBase.isWithDetails();
        String memberString = null;
        try {
            int totalRow = headerParser.getCount();
            BaseParser[] formatters = fieldsParser.getColumnFormats();
            progress.reset();
            // Stored before any row is read, so it reflects this package even if parsing later
            // fails.
            ContactStorage.getInstance().putEncryptedString(PersistentKey.MEMBERS_PACKAGE_VERSION, headerParser.getVersion());

            ProgressThreshold realtimeProgressWorker = new ProgressThreshold() {
                @Override
                protected void onThresholdReached(int count) {
                    // 从续传位置开始上报进度
                    if (!isPermissionChanged) {
                        progress.setNextStep(count, totalRow);
                    }
                }

                @Override
                protected boolean isAlreadyDone() {
                    // 同一水位的包上次未下载完成时才需要续传
                    boolean alreadyDone = false;
                    // Resume only when the stored package watermark equals this header's watermark
                    // and a failed row count was stored; -5 is the absent value for both keys.
                    if (!isPermissionChanged) {
                        long currentPackageWaterlevel = ContactStorage.getInstance().getLong(
                                PersistentKey.MEMBERS_PACKAGE_WATER_LEVEL, -5L);
                        int downloadedRowCount = ContactStorage.getInstance().getInt(
                                PersistentKey.FAILED_DOWNLOAD_PACKAGE_ROW_COUNT, -5);
                        if (headerParser.getNewestWatermark() == currentPackageWaterlevel
                                && downloadedRowCount != -5) {
                            alreadyDone = true;
                        }
                    }
                    return alreadyDone;
                }

                @Override
                protected int computeThreshold() {
                    // 上次已写入的行数
                    return (isPermissionChanged) ? 0 : ContactStorage.getInstance().getInt
                            (PersistentKey.FAILED_DOWNLOAD_PACKAGE_ROW_COUNT, -5);
                }
            };

            StringCursor cursor = null;
            // Stops early when the session ends; rows read so far are still flushed in finally.
            while ((memberString = bufferedReader.readLine()) != null && SessionHolder.isLoggedIn()) {
                memberCount++;
                if (cursor != null) {
                    // One cursor is reused across rows to avoid an allocation per line.
                    cursor.reset(memberString);
                } else {
                    cursor = new StringCursor(memberString);
                }
                // Every row is parsed, including ones about to be skipped, so a malformed skipped
                // row still ends the loop with DATA_ERROR.
                for (BaseParser format : formatters) {
                    format.parse(cursor);
                }
                if (!realtimeProgressWorker.tryAdvance(memberCount)) {
                    continue;
                }
                // 员工
                addResultCallbackWithFlag(fieldsParser, false);
                // 个人邮箱
                writeMimeData(fieldsParser, 2);
                // 个人电话
                writeMimeData(fieldsParser, 1);
                // Skipped rows never get here, so progress first fires at the resume row.
                reportProgress(memberCount, totalRow);
            }
        } catch (ParseException e) {
            LogHelper.logDebug(FliedDef.INCREMENT, "ParseException :" + memberString);
            e.printStackTrace();
            resultBase.setState(State.DATA_ERROR);
        } catch (Throwable e) {
            LogHelper.logDebug(FliedDef.INCREMENT, "parseAllMembersData Throwable:" + e.getMessage());
            resultBase.setState(State.UNKNOWN_THROWABLE);
            e.printStackTrace();
        } finally {
            // Queued rows are flushed once, after the loop or after a failure. The flag is true
            // only when the session has ended.
            memberWriter.flushAndClear(SessionHolder.isLoggedIn() ? false : true);
            dataWriter.flushAndClear(SessionHolder.isLoggedIn() ? false : true);
        }
        // 完成
        if (memberCount == headerParser.getCount()) {
            BaseApplication
                    .getInstance()
                    .getContentResolver()
                    .insert(ProviderUris.contactsFilterUri,
                            null);
        }
        if (isPermissionChanged) {
            TimeLogThread.getInstance().log(String.format("Permission Changed, Current members' count is %s," +
                    " write to DB count is %s.", headerParser.getCount(), memberCount));
        }
        return memberCount;
    }

    /**
     * Applies each row's add, update or delete and returns the number of lines read, with no
     * resume logic. The writers are flushed right after the loop inside the try, not in a finally
     * block.
     */
    private int parseIncremental(BufferedReader bufferedReader, ContactPackageHeaderParser headerParser,
            ContactFieldsParser fieldsParser, ContactFilterResult resultBase) {
        int memberCount = 0;
        String memberString = null;
        try {
            StringCursor cursor = null;
            BaseParser[] formatters = fieldsParser.getColumnFormats();
            while ((memberString = bufferedReader.readLine()) != null && SessionHolder.isLoggedIn()) {
                memberCount++;
                if (cursor != null) {
                    cursor.reset(memberString);
                } else {
                    cursor = new StringCursor(memberString);
                }
                for (BaseParser format : formatters) {
                    format.parse(cursor);
                }
                // 按操作类型增删改员工
                applyMemberOp(BaseApplication.getInstance(), fieldsParser);
            }
            memberWriter.flushAndClear(SessionHolder.isLoggedIn() ? false : true);
            dataWriter.flushAndClear(SessionHolder.isLoggedIn() ? false : true);
        } catch (ParseException e) {
            e.printStackTrace();
            LogHelper.logDebug(FliedDef.INCREMENT, "ParseException :" + memberString);
            resultBase.setState(State.DATA_ERROR);
        } catch (Throwable e) {
            resultBase.setState(State.UNKNOWN_THROWABLE);
            e.printStackTrace();
        }
        return memberCount;
    }

    /**
     * Queues at most one data row per contact and type: up to the first five phones or emails go
     * into data1 to data5, and a null or empty list queues nothing. For two emails, data1 and
     * data2 are set and data3 to data5 are absent. mimetype_id stores the argument itself: 1
     * phone, 2 email; other codes select no list.
     */
    private void writeMimeData(ContactFieldsParser fieldsParser, int mimeTypeId) {
        final ContentBatchWriter writer = this.dataWriter;
        ContentValues contentValues = writer.takeScratchValues(true);
        ArrayList<String> mimeDatas = null;
        switch (mimeTypeId) {
            case 1: { // 电话
                mimeDatas = fieldsParser.getPhones();
                break;
            }
            case 2: { // 邮箱
                mimeDatas = fieldsParser.getEmails();
                break;
            }
            default:
        }
        if (mimeDatas != null) {
            int count = mimeDatas.size();
            if (count > 0) {
                contentValues.put("contact_id", fieldsParser.getUserId());
                // Item
                contentValues.put("mimetype_id", mimeTypeId);
                contentValues.put("data1", mimeDatas.get(0));
                if (count >= 2) {
                    contentValues.put("data2", mimeDatas.get(1));
                }
                if (count >= 3) {
                    contentValues.put("data3", mimeDatas.get(2));
                }
                if (count >= 4) {
                    contentValues.put("data4", mimeDatas.get(3));
                }
                if (count >= 5) {
                    contentValues.put("data5", mimeDatas.get(4));
                }
                writer.add(contentValues);
            }
        }
    }

    /**
     * Queues a complete member row in memberWriter. is_update_search is put only when the flag is
     * true; with false the key is left out entirely, as parseAllMembers does for every row.
     */
    private void addResultCallbackWithFlag(ContactFieldsParser fieldsParser, boolean isUpdateSearch) {
        final ContentBatchWriter writer = this.memberWriter;
        ContentValues contentValues = writer.takeScratchValues(true);
        contentValues.put("department_id", fieldsParser.getDepartment());
        contentValues.put("contact_id", fieldsParser.getUserId());
        contentValues.put("career_date", fieldsParser.getCareerDate());
        contentValues.put("is_parttime", fieldsParser.getPartTime());
        contentValues.put("job", fieldsParser.getJob());
        contentValues.put("note", fieldsParser.getNote());
        contentValues.put("display_name", fieldsParser.getRealName());
        contentValues.put("portrait_path", fieldsParser.getAvatar());
        if (isUpdateSearch) {
            contentValues.put("is_update_search", true);
        }
        writer.add(contentValues);

    }

    public int getStart() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    protected ContactFilterResult createFilterResult() {
        return new ContactFilterResult();
    }

    /**
     * Hook called from requestNetwork; empty here.
     */
    protected void onBeforeRequest(Context context, ContactFilterResult requestResult) {

    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseResponse(response, (ContactFilterResult) result);
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        return shouldProcess(context, (ContactFilterResult) result);
    }

    /**
     * Always returns false, which loadLocal passes on unchanged.
     */
    protected boolean shouldProcess(Context context, ContactFilterResult state) {
        return false;
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        onBeforeRequest(context, (ContactFilterResult) result);
    }

    @Override
    protected ResultBase2 createResult() {
        return createFilterResult();
    }

    /**
     * Reads the zipped response, sends its rows to one of the two parse methods, then in finally
     * records the outcome in ContactStorage whether or not parsing failed. Only the first zip
     * entry is read; the header and then the column definitions are read from its start, and if
     * either fails DATA_ERROR is set and no row is parsed.
     */
    protected void parseResponse(Response response, ContactFilterResult state) {
        BufferedReader buffReader = null;
        ContactPackageHeaderParser headerParser = new ContactPackageHeaderParser();
        int memberCount = 0;
        boolean isPermissionChanged = false;
        state.setAscending(incremental ? true : false);
        try {
            LogHelper.logDebug(FliedDef.INCREMENT, "Fields parse start");
            // 拿到整个返回结果流
            InputStream in = response.body().byteStream();
            // 使用zipIn来套一层,用户解析
            ZipInputStream zipIn = new ZipInputStream(in);
            // 打开ZIP中真实处理数据的数据
            zipIn.getNextEntry();
            // 使用包装器转换成BufferedReader
            buffReader = new BufferedReader(new InputStreamReader(zipIn, "UTF-8"));
            headerParser = new ContactPackageHeaderParser();
            // parse header
            if (!headerParser.parse(buffReader)) {
                LogHelper.logDebug(FliedDef.INCREMENT, "Header parse error!");
                throw new ParseException("Header parse error!");
            }
            // perpare to ready fields, reuse to reduce GC
            ContactFieldsParser fieldsParser = new ContactFieldsParser();
            if (!fieldsParser.parse(buffReader)) {
                LogHelper.logDebug(FliedDef.INCREMENT, "Fields parse error!");
                throw new ParseException("Fields parse error!");
            }
            // The permission cookie is kept on the result and saved to storage only once the page
            // is fully read.
            String challenge = headerParser.getViewPermissionCookie();
            state.setKeyword(challenge);
            state.setWatermark(headerParser.getNewestWatermark());
            if (incremental) {
                TimeLogThread.getInstance().log("incremental members");
                String currentSupposedChallenge = null;
                if (getParamMap().containsKey("viewPermissionCookie")) {
                    currentSupposedChallenge = getParamMap().get("viewPermissionCookie").toString();
                }
                TimeLogThread.getInstance().log(
                        String.format("Members' permission check : old permission is %s, new permission is %s.",
                                currentSupposedChallenge, challenge));
                // Treated as changed unless both cookies are non-empty and equal; e.g. the first
                // incremental sync, which sent no stored cookie, takes the full path.
                isPermissionChanged = (!TextUtils.isEmpty(currentSupposedChallenge)
                        && !TextUtils.isEmpty(challenge)
                        && currentSupposedChallenge.equals(challenge)) ? false : true;
                if (isPermissionChanged) {
                    // The withDetails flag set below is what parseAllMembers reads to turn off
                    // resuming and progress repositioning.
                    LogHelper.logDebug(FliedDef.INCREMENT, "Start download permission changed members data!");
                    // IMPORTANT: 标记此次response的性质
                    state.setWithDetails(isPermissionChanged == true);
                    clearAllMembers();
                    memberCount = parseAllMembers(buffReader, headerParser, fieldsParser, state);
                } else {
                    LogHelper.logDebug(FliedDef.INCREMENT, "Start download incremental members data!");
                    memberCount = parseIncremental(buffReader, headerParser, fieldsParser, state);
                }
            } else {
                LogHelper.logDebug(FliedDef.INCREMENT, "Start download all Members data!");
                memberCount = parseAllMembers(buffReader, headerParser, fieldsParser, state);
            }
        } catch (ParseException e) {
            LogHelper.logDebug(FliedDef.INCREMENT, "parse exception:" + e.getMessage());
            e.printStackTrace();
            state.setState(State.DATA_ERROR);
        } catch (Throwable t) {
            LogHelper.logDebug(FliedDef.INCREMENT, "parse Throwable:" + t.getMessage());
            t.printStackTrace();
            state.setState(State.UNKNOWN_THROWABLE);
        } finally {
            int count = headerParser.getCount();
            LogHelper.logDebug(FliedDef.INCREMENT, "Members' count : " + count);
            // Finished means every row the header announced was read and there was at least one;
            // e.g. 5000 of 5000 is finished, while 3120 of 5000 or 0 of 0 is not.
            boolean isCurrentTaskFinished = (memberCount == count);
            isCurrentTaskFinished = isCurrentTaskFinished && count != 0;
            state.setFiltered(isCurrentTaskFinished);
            // An empty page (the one asked after a package's last page) is no place to resume
            // from: its offset lies past the package, and the next sync would start there.
            if (count != 0) {
                ContactStorage.getInstance()
                        .putInt(PersistentKey.MEMBERS_PACKAGE_OFFSET, offset);
            }
            if (isCurrentTaskFinished) {
                // A full page with a watermark means more pages may follow, so the package
                // watermark is kept. Otherwise this was the last page: the stored package
                // watermark, or this response's if none was stored, becomes the members watermark
                // sent as clientWatermark next time, and the per-package resume keys are dropped.
                // E.g. with limit 5000, a 5000-row page keeps the package and a following 1200-row
                // page completes it.
                if (state.getWatermark() != 0 && count == limit) {
                    ContactStorage.getInstance().putLong(PersistentKey.MEMBERS_PACKAGE_WATER_LEVEL,
                            state.getWatermark());
                } else {
                    ContactStorage.getInstance().putLong(PersistentKey.MEMBERS_WATER_LEVEL,
                            ContactStorage.getInstance().getLong(PersistentKey.MEMBERS_PACKAGE_WATER_LEVEL,
                                    state.getWatermark()));
                    ContactStorage.getInstance().removeKey(PersistentKey.MEMBERS_PACKAGE_OFFSET);
                    ContactStorage.getInstance().removeKey(
                            PersistentKey.MEMBERS_PACKAGE_WATER_LEVEL);
                    ContactStorage.getInstance()
                            .removeKey(PersistentKey.FAILED_DOWNLOAD_PACKAGE_ROW_COUNT);
                }
                // Saved only after a finished page, so onBeforeLoad sends a new cookie only after
                // a complete read.
                ContactStorage.getInstance().putEncryptedString(
                        PersistentKey.MEMBERS_VIEW_PERMISSION_COOKIE,
                        state.getKeyword());
                if (!incremental) {
                    ContactStorage.getInstance()
                            .removeKey(PersistentKey.FAILED_DOWNLOAD_PACKAGE_ROW_COUNT);
                    LogHelper.logDebug(FliedDef.INCREMENT, "Finish download all members data!");
                } else {
                    if (isPermissionChanged) {
                        LogHelper.logDebug(FliedDef.INCREMENT, "Finish download permission changed and all members data!");
                    } else {
                        LogHelper.logDebug(FliedDef.INCREMENT, "Finish download incremental members data!");
                    }
                }
            } else {
                // An unfinished full download stores the package watermark and the lines read,
                // which the next parseAllMembers uses to skip rows already written; an unfinished
                // incremental download stores nothing here.
                if (!incremental) {
                    ContactStorage.getInstance().putLong(
                            PersistentKey.MEMBERS_PACKAGE_WATER_LEVEL,
                            headerParser.getNewestWatermark());
                    ContactStorage.getInstance().putInt(
                            PersistentKey.FAILED_DOWNLOAD_PACKAGE_ROW_COUNT,
                            memberCount);
                }
            }
            // Closing the reader also closes the zip and response streams it wraps.
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * For incremental requests, sends the last completed members watermark and the saved
     * permission cookie, each only when stored; full downloads add neither. parseResponse compares
     * the cookie sent here with the response's to choose between the incremental and full paths.
     */
    @Override
    public void onBeforeLoad(Context context) {
        if (incremental) {
            long waterlevel = ContactStorage.getInstance().getLong(
                    PersistentKey.MEMBERS_WATER_LEVEL, -5L);
            boolean contains = waterlevel != -5L;
            if (contains) {
                addParam("clientWatermark", waterlevel);
            }
            String viewChallenge = ContactStorage.getInstance().getEncryptedString(PersistentKey.MEMBERS_VIEW_PERMISSION_COOKIE,
                    null);
            if (!TextUtils.isEmpty(viewChallenge)) {
                addStringParam("viewPermissionCookie", viewChallenge);
            }
        }
    }
}
