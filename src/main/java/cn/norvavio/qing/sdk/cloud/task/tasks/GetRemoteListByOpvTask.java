/*
 * Loads one page of roaming records for the session's user, ordered by opversion with the newest
 * first, starting below a given opversion; 0 asks for the top of the list. A stored allow-cache
 * preference picks the mode, and that preference is refreshed from the server's client config only
 * on a top-of-list request. In cached mode, server pages are merged into a local store that keeps
 * breakpoints (points below a stored item where the server has not yet been read) and an end
 * opversion. Otherwise the server is queried directly, and each page replaces the local rows in
 * its range. In cached mode getRestRoamingList and handleRoamingRecordGap call each other and
 * themselves, sharing the handled list and mLoopCount, which caps the total number of rounds.
 * Their finishing paths go through handleResult or handleException, which publish the list and
 * return false, so false means stop and true means continue.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.ClientConfig;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.internal.SdkPreference;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GetRemoteListByOpvTask extends UserTask {

	/** 循环查询增长因子：每次查询增长50% */
	private static final double LOOP_FACTOR = 1.5F;

	/** 最大的查询条数 */
	private static final int MAX_COUNT = 100;
	/** 最大的递归查询次数 */
	private static final int MAX_LOOP_COUNT = 7;

	/**
	 * Added to the previous batch size before it is scaled by LOOP_FACTOR in calculateCount.
	 */
	private static final int LIMIT_COUNT = 10;

	/**
	 * The opversion the cached walk really started from (the server maximum plus one on a
	 * refresh); markEndTag falls back to it when there is no local item to tag.
	 */
	private long mFirstSinOpv;

	/** 循环查询次数. */
	private int mLoopCount;

	/** 起始opved. */
	private long mSinOpv;

	/** 请求的总数. */
	private int mCount;

	/** 是否包含收藏的文件. */
	private boolean mIncludeCollected;

	/**
	 * Set in onExecute; every local store lookup in this class is keyed by this server and
	 * mUserId.
	 */
	private String mServer;

	private String mUserId;

	/**
	 * True when start is 0, a request for the top of the list: only then is the cache preference
	 * refreshed, and netExecute then sends no sinOpv.
	 */
	private boolean mIsRefresh;

	public GetRemoteListByOpvTask(long start, int count, boolean includeCollected) {
		super();
		mSinOpv = start;
		mCount = count;
		mIncludeCollected = includeCollected;
		mIsRefresh = (mSinOpv == 0L);
	}

	/**
	 * Both modes query the server through this method, so mServer must already be set by
	 * onExecute.
	 */
	protected ApiResponse<ArrayList<RoamingInfo>> getRoamingInfos(Long sortOpv, Long sinOpv, Long count)
			throws QingException {
		QingLog.d("get roaming infos through net: sortOpv(" + sortOpv + "), sinOpv(" + sinOpv + "), count(" + count
				+ ")");
		return QingAPI.getRawRoamingInfosByOpversion(mServer, getSession(), sortOpv, sinOpv, count, null);
	}

	/**
	 * A non-ok response becomes a QingApiError carrying the server's result code and message.
	 */
	protected ClientConfig getClientConfig() throws QingException {
		ApiResponse<ClientConfig> result = QingAPI.getClientConfig(mServer, getSession());
		if (result.isOk()) {
			return result.data;
		}

		throw new QingApiError(result.result, result.msg);
	}

	private void refreshAllowRoamingListCache() {
		try {
			ClientConfig config = getClientConfig();
			// A negative allow_cache leaves the stored preference unchanged, 0 disables caching
			// and any positive value enables it; on failure the error is only logged and the old
			// preference stays in effect.
			if (config.allow_cache >= 0) {
				if (config.allow_cache == 0) {
					new SdkPreference(QingSdk.getSdkContext()).writeAllowRoamingListCache(false);
				} else {
					new SdkPreference(QingSdk.getSdkContext()).writeAllowRoamingListCache(true);
				}
			}
		} catch (QingException e) {
			QingLog.e("refresh roaminglist allow_cache error: " + e.getMessage());
		}
	}

	private boolean isAllowRoamingListCache() {
		return new SdkPreference(QingSdk.getSdkContext()).readAllowRoamingListCache();

	}

	/**
	 * Cancellation is raised as an exception so callers leave through their catch block without
	 * publishing data.
	 */
	private void checkCancel() throws QingCancelException {
		if (isCancelled()) {
			throw new QingCancelException();
		}
	}

	/**
	 * Skips items that are not visible, items RoamingRecord.from turns into null, and favorites
	 * when collected files were not requested.
	 */
	private void addRecord(List<RoamingRecord> records, RoamingListItem item) {
		if (!item.isItemVisible()) {
			return;
		}
		RoamingRecord r = RoamingRecord.from(item);
		if (r == null) {
			return;
		}
		if (!mIncludeCollected && r.isFavorite()) {
			return;
		}
		records.add(r);
	}

	private void addRecords(List<RoamingRecord> records, List<RoamingListItem> roamingList) {
		for (RoamingListItem item : roamingList) {
			addRecord(records, item);
		}
	}

	/**
	 * Applies the same favorite filter as addRecord, to records that netExecute has already
	 * converted.
	 */
	private void addHandledRecords(List<RoamingRecord> records, List<RoamingRecord> handledRecords) {
		for (RoamingRecord record : handledRecords) {
			if (!mIncludeCollected && record.isFavorite()) {
				continue;
			}
			records.add(record);
		}
	}

	/**
	 * Once opv is at or below the stored end opversion, publishes what has been gathered and
	 * returns false; true means the walk may go on.
	 */
	private boolean checkEndTag(List<RoamingRecord> records, long opv) {
		if (opv <= RoamingListOperator.getEndOpv(mServer, mUserId)) {
			return handleResult(records);
		}
		return true;
	}

	private boolean checkEndTag(List<RoamingRecord> records, RoamingListItem item) {
		return checkEndTag(records, item.getMtimeMs());
	}

	/*
	 * 非刷新时以本地最大opv+1作为排序opv, 刷新时不传
	 */
	private Long cleverGetSortOpv() {
		// On a refresh no sort opversion is sent. Otherwise it is the newest local opversion plus
		// one (5000 gives 5001), and a sum of 0 also yields null.
		if (mSinOpv == 0L) {
			return null;
		}

		long opv = RoamingListOperator.getMaxLocalOpv(mServer, mUserId);
		if (opv + 1 == 0L) {
			return null;
		}
		return opv + 1;
	}

	/**
	 * Cached mode: fixes the starting opversion, then fills the page from local rows and server
	 * requests, leaving breakpoints where the server has not yet been read.
	 */
	private void cachableExecute(String server, Session session) {
		List<RoamingRecord> handledRecords = new ArrayList<RoamingRecord>();
		long sinOpv = mSinOpv;
		// From the top of the list the start is one above the server's newest opversion, and a
		// failure falls back to local rows.
		if (0L == sinOpv) {
			ApiResponse<Long> opv;
			try {
				checkCancel();
				opv = QingAPI.getMaxOpversion(server, session);
			} catch (QingCancelException e) {
				return;
			} catch (QingException e) {
				setError(e);
				handleException(handledRecords, sinOpv);
				return;
			}
			if (!opv.isOk()) {
				setError(new QingApiError(opv.result, opv.msg));
				handleException(handledRecords, sinOpv);
				return;
			}
			sinOpv = offsetGapOpv(1, opv.data);
		} else {
			// A later page that already lies at or below the end opversion is answered without any
			// request.
			if (!checkEndTag(handledRecords, sinOpv)) {
				return;
			}
		}

		mFirstSinOpv = sinOpv;

		long maxLocalOpv = RoamingListOperator.getMaxLocalOpv(mServer, mUserId);

		// getRestRoamingList is evaluated here only when the local store is empty (local max 0),
		// and in that case it loads the whole page itself.
		if (maxLocalOpv != 0 || getRestRoamingList(server, session, handledRecords, sinOpv, mCount)) {
			// A difference above 1 means server records may exist above the newest local one, so
			// that hole is filled first; for example sinOpv 5001 and local max 4990 leave 11 to
			// cover.
			if (sinOpv - maxLocalOpv > 1) {
				if (handleRoamingRecordGap(server, session, handledRecords, sinOpv, maxLocalOpv, mCount)) {
					// Continues below the last handled record, or from just above the local max if
					// the hole gave nothing, asking only for the count still missing.
					int handledSize = handledRecords.size();
					if (handledSize > 0) {
						getRestRoamingList(server, session, handledRecords, handledRecords.get(handledSize - 1)
								.getOpversion(), mCount - handledSize);
					} else {
						getRestRoamingList(server, session, handledRecords, offsetGapOpv(1, maxLocalOpv), mCount
								- handledSize);
					}
				}
			} else {
				getRestRoamingList(server, session, handledRecords, sinOpv, mCount - handledRecords.size());
			}
		}
	}

	/** 获取剩余的漫游记录, 优先从本地记录中获取 */
	private boolean getRestRoamingList(String server, Session session, List<RoamingRecord> handledRecords, long sinOpv,
			long count) {
		// The end check is repeated on entry because each recursive call passes a new sinOpv.
		boolean ret = checkEndTag(handledRecords, sinOpv);
		if (!ret) {
			return false;
		}

		// mLoopCount is shared with handleRoamingRecordGap, so both kinds of round count toward
		// MAX_LOOP_COUNT; past it the records gathered so far are published.
		mLoopCount++;
		if (mLoopCount > MAX_LOOP_COUNT) {
			return handleResult(handledRecords);
		}

		// 查询sinOpv之前的断点
		long breakpoint = -1L;
		boolean hasBreakpoint = false;
		RoamingListItem breakpointItem = RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, sinOpv);
		if (breakpointItem != null) {
			// A real breakpoint on the item before sinOpv means the server was not fully read
			// below it, so the walk restarts from that breakpoint.
			if (!RoamingListItem.FAULT_BREAK_POINT.equals(breakpointItem.getBreakpoint())) {
				breakpoint = Long.parseLong(breakpointItem.getBreakpoint());
				hasBreakpoint = true;
			}
		}

		if (hasBreakpoint) {
			sinOpv = breakpoint;
		}

		LinkedList<RoamingListItem> lastGapItems = RoamingListOperator.getRoamingListBySinOpv(mServer, mUserId, sinOpv,
				count, true);

		if (!lastGapItems.isEmpty()) {
			boolean lastBreakPoint = false;
			int size = lastGapItems.size();
			for (int i = 0; i < size; i++) {
				RoamingListItem lastGapItem = lastGapItems.get(i);
				// The first local item lies below the restored breakpoint, so the hole between
				// them is fetched before the item is added.
				if (i == 0 && hasBreakpoint) {
					ret = handleRoamingRecordGap(server, session, handledRecords, sinOpv, lastGapItem.getMtimeMs(),
							mCount - handledRecords.size());
					if (!ret) {
						return false;
					}
				}

				addRecord(handledRecords, lastGapItem);
				ret = checkEndTag(handledRecords, lastGapItem);
				if (!ret) {
					return false;
				}
				// sinOpv follows the walk, so a recursive call or a server request continues below
				// the last local item.
				sinOpv = lastGapItem.getMtimeMs();

				if (handledRecords.size() >= mCount) {
					return handleResult(handledRecords);
				}

				// FAULT_BREAK_POINT marks an item with no hole below it, so the next local item
				// follows directly.
				if (RoamingListItem.FAULT_BREAK_POINT.equals(lastGapItem.getBreakpoint())) {
					continue;
				}

				// A real breakpoint followed by another local item means server records are
				// missing between the breakpoint and that item.
				if (i + 1 < size) {
					// 处理断点与下一条记录之间的数据空洞
					RoamingListItem nextItem = lastGapItems.get(i + 1);
					breakpoint = Long.parseLong(lastGapItem.getBreakpoint());
					int prevSize = handledRecords.size();
					ret = handleRoamingRecordGap(server, session, handledRecords, breakpoint, nextItem.getMtimeMs(),
							mCount - prevSize);
					if (!ret) {
						return false;
					}
				} else {
					// The last local item has a hole below it, so the loop stops and the server is
					// queried from that item's opversion.
					lastBreakPoint = true;
					break;
				}
			}

			// Every local item was contiguous but there were too few, so the local read is retried
			// from the last item with a larger batch.
			if (!lastBreakPoint && handledRecords.size() < mCount) {
				count = calculateCount(count);
				return getRestRoamingList(server, session, handledRecords, sinOpv, count);
			}
		}

		ApiResponse<ArrayList<RoamingInfo>> roamingInfos;
		try {
			checkCancel();
			// count here is the possibly enlarged batch size, not the number of records still
			// needed.
			roamingInfos = getRoamingInfos(cleverGetSortOpv(), sinOpv, count);
		} catch (QingCancelException e) {
			return false;
		} catch (QingException e) {
			setError(e);
			// A breakpoint is stored at sinOpv before falling back to local rows, so a later call
			// resumes the server read there.
			addBreakPoint(sinOpv);
			return handleException(handledRecords, sinOpv);
		}

		if (!roamingInfos.isOk()) {
			setError(new QingApiError(roamingInfos.result, roamingInfos.msg));
			addBreakPoint(sinOpv);
			return handleException(handledRecords, sinOpv);
		}

		ArrayList<RoamingInfo> infos = roamingInfos.data;
		// An empty page means nothing exists below sinOpv, so the item before it (or mFirstSinOpv)
		// becomes the end opversion.
		if (infos.isEmpty()) {
			markEndTag(RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, sinOpv));
			return handleResult(handledRecords);
		}

		// The item before sinOpv is covered by this page, so its breakpoint is cleared before the
		// new rows are stored.
		RoamingListItem item = RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, sinOpv);
		if (item != null) {
			item.setBreakpoint(RoamingListItem.FAULT_BREAK_POINT);
			RoamingListOperator.updateLocalRoamingRecord(mServer, mUserId, item, false);
		}

		RoamingListOperator.updateLocalRoamingRecordsWithOpv(mServer, session, infos);

		// last is the opversion of the page's final item; the local range from sinOpv to last
		// minus one is then read back, so the new rows are collected together with any local rows
		// between them.
		long last = infos.get(infos.size() - 1).mtime;
		LinkedList<RoamingListItem> gap = RoamingListOperator.getRoamingRecordsByGapWithOpv(mServer, mUserId, sinOpv,
				offsetGapOpv(-1, last));
		addRecords(handledRecords, gap);

		RoamingListItem breakpointRecord = null;
		if (!gap.isEmpty()) {
			breakpointRecord = gap.getLast();
		} else {
			breakpointRecord = RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, sinOpv);
		}
		if (breakpointRecord != null) {
			// The lowest collected item gets breakpoint last, marking that the server has not been
			// read below last.
			breakpointRecord.setBreakpoint(String.valueOf(last));
			RoamingListOperator.updateLocalRoamingRecord(mServer, mUserId, breakpointRecord, false);
		}

		// A page shorter than requested means the server has no more records, so the end opversion
		// is set.
		if (infos.size() < count) {
			markEndTag(breakpointRecord);
		}

		// A full page with too few visible records continues from last with a batch grown by
		// calculateCount.
		if (infos.size() >= count && handledRecords.size() < mCount) {
			return getRestRoamingList(server, session, handledRecords, last, calculateCount(count));
		}

		return handleResult(handledRecords);
	}

	/**
	 * Grows the batch for the next round as (count + 10) * 1.5, truncated and capped at MAX_COUNT;
	 * for example 20 gives 45, 45 gives 82, and 82 gives 138, which becomes 100.
	 */
	private long calculateCount(long count) {
		long result = (long) ((count + LIMIT_COUNT) * LOOP_FACTOR);
		return result <= MAX_COUNT ? result : MAX_COUNT;
	}

	private static long offsetGapOpv(int offset, long opv) {
		return opv + offset;
	}

	/** 在空洞中查询漫游记录 */
	private boolean handleRoamingRecordGap(String server, Session session, List<RoamingRecord> handledRecords,
			long sinOpv, long breakpointSinOpv, long count) {
		// Fills server records between sinOpv (upper) and breakpointSinOpv (the local item below
		// it), returning true at once when there is no distance left to fill.
		mLoopCount++;
		if (mLoopCount > MAX_LOOP_COUNT) {
			return handleResult(handledRecords);
		}

		long distance = sinOpv - breakpointSinOpv;
		if (distance <= 0) {
			return true;
		}

		boolean record = true;
		// When the hole is smaller than the batch, one request covers it and no breakpoint needs
		// to remain; for example sinOpv 1000, breakpointSinOpv 990 and count 20 give count 10 with
		// record false.
		if (distance < count) {
			record = false;
			count = distance;
		}

		ApiResponse<ArrayList<RoamingInfo>> roamingInfos;
		try {
			checkCancel();
			roamingInfos = getRoamingInfos(cleverGetSortOpv(), sinOpv, count);
		} catch (QingCancelException e) {
			return false;
		} catch (QingException e) {
			setError(e);
			addBreakPoint(sinOpv);
			return handleException(handledRecords, sinOpv);
		}

		if (!roamingInfos.isOk()) {
			setError(new QingApiError(roamingInfos.result, roamingInfos.msg));
			addBreakPoint(sinOpv);
			return handleException(handledRecords, sinOpv);
		}

		ArrayList<RoamingInfo> infos = roamingInfos.data;
		if (infos.isEmpty()) {
			markEndTag(RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, sinOpv));
			return handleResult(handledRecords);
		}

		RoamingListItem item = RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, sinOpv);
		if (item != null) {
			item.setBreakpoint(RoamingListItem.FAULT_BREAK_POINT);
			RoamingListOperator.updateLocalRoamingRecord(mServer, mUserId, item, false);
		}

		// Reaching or passing breakpointSinOpv closes the hole, so no breakpoint is kept and the
		// lower bound moves down to last.
		long last = infos.get(infos.size() - 1).mtime;

		if (last <= breakpointSinOpv) {
			record = false;
			breakpointSinOpv = last;
		}

		RoamingListOperator.updateLocalRoamingRecordsWithOpv(mServer, session, infos);

		// The item before last is tagged to resume at last before the local range is read back.
		addBreakPoint(last);

		LinkedList<RoamingListItem> gap = RoamingListOperator.getRoamingRecordsByGapWithOpv(mServer, mUserId, sinOpv,
				offsetGapOpv(-1, last));
		addRecords(handledRecords, gap);

		// A short page ends the list, so the item before last becomes the end opversion.
		if (infos.size() < count) {
			markEndTag(RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, last));
			return handleResult(handledRecords);
		}

		// With enough records and the hole still open, the breakpoint moves to the lowest
		// collected opversion so a later call can go on filling it.
		if (handledRecords.size() >= mCount) {
			if (record) {
				long sortOpv = 0;
				if (!gap.isEmpty()) {
					sortOpv = gap.getLast().getMtimeMs();
				} else {
					sortOpv = handledRecords.get(handledRecords.size() - 1).getOpversion();
				}
				addBreakPoint(sortOpv);
			}
			return handleResult(handledRecords);
		}

		// While the hole stays open, the item before last records it and the fill goes on from
		// last with a larger batch; once it is closed, the local walk resumes from its lower bound
		// for the records still needed.
		if (record) {
			RoamingListItem breakpointRecord = RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, last);
			if (breakpointRecord != null) {
				breakpointRecord.setBreakpoint(String.valueOf(last));
				RoamingListOperator.updateLocalRoamingRecord(mServer, mUserId, breakpointRecord, false);
			}
			return handleRoamingRecordGap(server, session, handledRecords, last, breakpointSinOpv,
					calculateCount(count));
		} else {
			int offset = mCount - handledRecords.size();
			return getRestRoamingList(server, session, handledRecords, breakpointSinOpv, offset);
		}
	}

	/**
	 * Stores the breakpoint on the local item before the given opversion; nothing is stored when
	 * there is no such item.
	 */
	private void addBreakPoint(long breakpoint) {
		RoamingListItem item = RoamingListOperator.getRoamingListBeforeSinOpv(mServer, mUserId, breakpoint);
		if (item != null) {
			item.setBreakpoint(String.valueOf(breakpoint));
			RoamingListOperator.updateLocalRoamingRecord(mServer, mUserId, item, false);
		}
	}

	/** 出现异常时使用, 从本地记录中补足数据 */
	private boolean handleException(List<RoamingRecord> handledRecords, long sinOpv) {
		// Fallback after a failure: tops up with at most the missing number of local rows (from
		// the top when sinOpv is 0, otherwise from sinOpv), sorts, publishes, and returns false to
		// stop the walk.
		int offset = mCount - handledRecords.size();
		if (0L == sinOpv) {
			addRecords(
					handledRecords,
					RoamingListOperator.getRoamingListByCountWithopv(mServer, mUserId, offset, mIncludeCollected));
		} else {
			addRecords(
					handledRecords,
					RoamingListOperator.getRoamingListBySinOpv(mServer, mUserId, sinOpv, offset, mIncludeCollected));
		}

		Collections.sort(handledRecords, new RoamingListOperator.TimeComparator());
		QingLog.d("exception occurs, return list\n%s", buildResultInfo(handledRecords));
		setData(handledRecords);

		return false;
	}

	// 移除超出数量的记录, 并在其上方的本地记录中设置断点
	private List<RoamingRecord> adjustRoamingList(final List<RoamingRecord> handledRecords, final int counts) {
		// Drops every record past index counts: its local row is deleted and the item above it
		// gets a breakpoint at its own opversion, so the dropped range is fetched again on a later
		// call.
		while (counts < handledRecords.size()) {
			RoamingRecord record = handledRecords.get(counts);
			long mtime = record.getOpversion();
			RoamingListItem item = RoamingListOperator.getRoamingListAboveSinOpv(mServer, mUserId, mtime);
			item.setBreakpoint(String.valueOf(item.getMtimeMs()));
			RoamingListOperator.updateLocalRoamingRecord(mServer, mUserId, item, false);
			RoamingListOperator.deleteByOpv(mServer, mUserId, record);

			handledRecords.remove(counts);
		}

		return handledRecords;
	}

	/**
	 * Always returns false, so callers can return its result to end the walk; after a cancel
	 * nothing is published.
	 */
	private boolean handleResult(List<RoamingRecord> handledRecords) {
		if (!isCancelled()) {
			handledRecords = adjustRoamingList(handledRecords, mCount);
			Collections.sort(handledRecords, new RoamingListOperator.TimeComparator());
			QingLog.d("return list\n%s", buildResultInfo(handledRecords));
			setData(handledRecords);
		}
		return false;
	}

	/**
	 * Records the end opversion, the oldest point known to be complete, using mFirstSinOpv when
	 * there is no item.
	 */
	private void markEndTag(RoamingListItem item) {
		long opv = (item == null) ? mFirstSinOpv : item.getMtimeMs();
		RoamingListOperator.setEndOpv(mServer, mUserId, opv);
	}

	/**
	 * Network-only mode keeps no breakpoints: each returned page replaces the local rows within
	 * its time span.
	 */
	private void netExecute(String server, Session session) {
		ArrayList<RoamingRecord> handledRecords = new ArrayList<RoamingRecord>();
		Long sinOpv = null;
		// On a refresh sinOpv stays null, so the first request starts at the newest record.
		if (!mIsRefresh) {
			sinOpv = mSinOpv;
		}
		try {
			long count = mCount;
			// Makes at most MAX_LOOP_COUNT requests, and the batch grows after the first one.
			while (mLoopCount < MAX_LOOP_COUNT) {
				if (mLoopCount > 0) {
					count = calculateCount(count);
				}
				ApiResponse<ArrayList<RoamingInfo>> response = getRoamingInfos(null, sinOpv, count);
				if (!response.isOk()) {
					throw new QingApiError(response.result, response.msg);
				}

				ArrayList<RoamingInfo> roamingInfos = response.data;
				// An empty page on a refresh means the user has no records, so every local row is
				// removed.
				if (roamingInfos.isEmpty()) {
					if (sinOpv == null) {
						// 数据为空, 刚好满足清除所有本地记录的意思
						RoamingListOperator.deleteAllItems(server, mUserId);
					}
					break;
				}

				// Finds the page's time span, because the local rows between maxTime and minTime
				// are deleted before the page is stored.
				long minTime = roamingInfos.get(0).mtime;
				long maxTime = minTime;
				for (RoamingInfo info : roamingInfos) {
					if (info.mtime > maxTime) {
						maxTime = info.mtime;
					} else if (info.mtime < minTime) {
						minTime = info.mtime;
					}
				}

				// 删除段内所有记录
				RoamingListOperator.deleteItems(server, mUserId, maxTime, minTime);

				addHandledRecords(handledRecords,
						RoamingListOperator.handleRoamingInfosWithoutBreakpoint(server, session, roamingInfos));

				// Stops on a short page, which means the server has no more records, or once
				// enough records have passed the favorite filter.
				if (roamingInfos.size() < count || handledRecords.size() >= mCount) {
					break;
				}

				// The next page starts at the last item's mtime.
				sinOpv = roamingInfos.get(roamingInfos.size() - 1).mtime;
				mLoopCount++;
			}

			handleResult(handledRecords);
		} catch (QingException e) {
			setError(e);
			handleException(handledRecords, sinOpv == null ? 0 : sinOpv);
		}
	}

	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	/**
	 * Builds the debug text logged with the result, one line per record.
	 */
	private String buildResultInfo(List<RoamingRecord> records) {
		StringBuilder b = new StringBuilder();
		for (RoamingRecord record : records) {
			b.append(String.format(
					"record: userid(%s), fileid(%s), roamingid(%s), fname(%s), mtime(%d), collection_time(%d),"
							+ " status(%s), path(%s)", record.getUserId(), record.getFid(), record.getRid(),
					record.getFname(), record.getOpversion(), record.getCollectionTime(), record.getStatus(),
					record.getPath())).append('\n');
		}
		return b.toString();
	}

	@Override
	protected void onExecute(String server, Session session) {
		mUserId = session.getUserId();
		mServer = server;
		mLoopCount = 0;
		QingLog.d(String.format("start(%d), count(%d), includeCollected(%b)", mSinOpv, mCount, mIncludeCollected));

		// A count of zero or less yields an empty list without any request.
		if (mCount <= 0) {
			QingLog.d("count is 0, return empty list");
			setData(new ArrayList<RoamingRecord>(0));
			return;
		}

		// The preference is read before and after the refresh so that a change can be detected.
		boolean allowRoamingCacheBefore = isAllowRoamingListCache();

		if (mIsRefresh) {
			refreshAllowRoamingListCache();
		}

		boolean allowRoamingCacheNow = isAllowRoamingListCache();

		QingLog.d(String.format("allowCacheBefore(%b), allowCacheNow(%b)", allowRoamingCacheBefore,
				allowRoamingCacheNow));

		// When caching was switched on or off, the local rows and the end opversion (set to -1)
		// are reset, because they were built under the other mode.
		if (allowRoamingCacheNow != allowRoamingCacheBefore) {
			RoamingListOperator.setEndOpv(mServer, mUserId, -1L);
			RoamingListOperator.deleteAllItems(mServer, mUserId);
		}

		if (allowRoamingCacheNow) {
			cachableExecute(server, session);
		} else {
			netExecute(server, session);
		}
	}
}
