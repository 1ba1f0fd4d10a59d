/*
 * Base for request results: it carries a state (OK by default), a bit-flag result type, the
 * request that produced it and a timestamp. Each subclass decides what counts as data and how to
 * copy and clear it. reset() restores the shared fields to their defaults and hands data removal
 * to clear(), while copyFieldsTo lets a subclass's duplicate() reuse the shared copying.
 */
package cn.norvavio.work.base.contacts.dataloader.result;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;

/**
 * 接口响应结果基类
 *
 */
public abstract class ResultBase2 {
	public static class ResultType {
		/**
		 * counter must be declared first: it starts at 0, which gives FLAG_NONE 0, and each
		 * post-increment moves the next flag one bit up, so NORMAL is 1, GROUP 2, EXTRA 4 and
		 * FLAG_MASK 7.
		 */
		private static int counter = 0;
		private static final int FLAG_NONE = counter;
		/** 标记为普通单一数据类型 */
		public static final int FLAG_NORMAL = 1 << (counter++);

		/** 标记为组合类型 */
		public static final int FLAG_GROUP = 1 << (counter++);

		/** 标记为附加数据 */
		public static final int FLAG_EXTRA = 1 << (counter++);

		//标志相关位数 - mask
		private static final int FLAG_MASK = (FLAG_GROUP | FLAG_EXTRA | FLAG_NORMAL );

		/**
		 * Determine whether {@link #FLAG_EXTRA} attribute is setting.
		 *
		 * @return true if {@link #FLAG_EXTRA}, otherwise false
		 */
		public static boolean isExtra(int type){
			return matchesMask(type,FLAG_EXTRA);
		}

		/**
		 * Get current state if contains mask
		 */
		public static boolean matchesMask(int type, int mask) {
			// Bits outside FLAG_MASK are ignored on both sides; type 3 with FLAG_GROUP gives 3 & 7
			// & 2 = 2, true, while type 8 gives 0, false.
			return (type & FLAG_MASK & (mask & FLAG_MASK)) != 0;
		}

		/**
		 * Determine whether {@link #FLAG_GROUP} attribute is setting.
		 *
		 * @return true if {@link #FLAG_GROUP}, otherwise false
		 */
		public static boolean isGroup(int type) {
			return matchesMask(type,FLAG_GROUP);
		}

		/**
		 * Determine whether {@link #FLAG_NORMAL} attribute is setting.
		 * @return true if {@link #FLAG_NORMAL}, otherwise false
		 */
		public static boolean isNormal(int type) {
			return matchesMask(type,FLAG_NORMAL);
		}
	}

    /** 类名 */
    public final String typeName;
    /** 结果类型 */
    private int resultType = ResultType.FLAG_NONE;
    /** 结果状态 */
    private IResponseCtrl.State state = IResponseCtrl.State.OK;
    /** 当次请求参数 */
    protected RequestBase request;
    /** 时间戳 */
    private long timestamp;

    /**
     * typeName is the runtime subclass's simple name, e.g. NormalResult for a NormalResult
     * instance.
     */
    public ResultBase2() {
        this.typeName = getClass().getSimpleName();
    }

    public abstract boolean hasData();

    /**
     * Copies state, result type and request into the target and returns it with its own type; a
     * null target comes back as null.
     */
    protected final <T extends ResultBase2> T copyFieldsTo(T result) {
        if (result != null) {
            result.setState(state);
            result.setResultType(resultType);
            result.setRequest(request);
        }
        return result;
    }

    protected abstract void clear();

    public abstract <T extends ResultBase2> T duplicate();

    public ResultBase2 setState(IResponseCtrl.State state) {
        this.state = state;
        return this;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public IResponseCtrl.State getState() {
        return state;
    }

    /**
     * Request and timestamp are left unchanged; data removal is delegated to the subclass.
     */
    public final void reset() {
        this.state = IResponseCtrl.State.OK;
        this.resultType = ResultType.FLAG_NONE;
        this.clear();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isOk() {
        return this.state == IResponseCtrl.State.OK;
    }

    public ResultBase2 setRequest(RequestBase request) {
        this.request = request;
        return this;
    }

    public RequestBase getRequest() {
        return request;
    }

    public int getResultType() {
        return resultType;
    }

    @Override
    public String toString() {
        return "ResultBase{" +
                "mState=" + state +
                ", mResultType=" + resultType +
                '}';
    }
}
