/*
 * Gathers the SDK's fixed string and number codes (listing filters and sort keys, login modes,
 * status words, store, app, group, role and VIP values) and one changeable value, the home account
 * server address ACCOUNT_SERVER_CN. That field starts at a default and is rewritten by initHost,
 * which checks QingServerHosts first and then the build flavor from QingAppConst. Most nested
 * classes have a private constructor and only hold literals.
 */
package cn.norvavio.qing.sdk;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.util.QingAppConst;
import cn.norvavio.work.base.QingServerHosts;

/**
 * Final with a private constructor, so it serves only to group static members and the single
 * initHost method.
 */
public final class QingConstants {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final long START_ROAMING_OPVERSION = 0;
    public static final String ACCOUNT_SERVER_I18N = "https://login.globalsite.example";
    /**
     * Not final: initHost replaces it, and Resource.getTypeByAccountServer compares against
     * whatever it holds at call time, so that comparison can change once initHost has run.
     */
    public static String ACCOUNT_SERVER_CN = "https://login.homesite.example";
    public static final String PRIVATE = "private";

    /**
     * Region type keys: Resource registers its server hosts under CN and I18N, and
     * Resource.getTypeByServer returns UNKNOWN for a host it has not registered.
     */
    public static final String CN = "cn";
    public static final String I18N = "i18n";
    public static final String UNKNOWN = "unknown";
    private QingConstants() {}

    public static final String QINGSDK_TAG                  = "qingSDK";
    /**
     * Listing query values: FILTER_* pick what a listing covers, ORDERBY_* name the sort field and
     * ORDER_* give its direction; only the exact text of each counts.
     */
    public static final String FILTER_ALL                   = "all";
    public static final String FILTER_FOLDER                = "folder";
    public static final String FILTER_FILE                  = "file";
    public static final String FILTER_ROOT_FILE             = "rootfile";
    public static final String FILTER_ROOT_FOLDER           = "rootfolder";
    public static final String FILTER_ROOT_ALL              = "rootall";
    public static final String ORDERBY_FNAME                = "fname";
    public static final String ORDERBY_FSIZE                = "fsize";
    public static final String ORDERBY_CTIME                = "ctime";
    public static final String ORDERBY_MTIME                = "mtime";
    public static final String ORDERBY_ROAMINGID            = "roamingid";
    public static final String ORDER_ASC                    = "asc";
    public static final String ORDER_DESC                   = "desc";
    /**
     * The root id is the string "0", so compare ids with equals, not as numbers.
     */
    public static final String FILEID_ROOT                  = "0";

    public static final class LoginMode {
        private LoginMode() {
        }

        public final static String PHONE = "phone";
        public final static String EMAIL = "email";
        public final static String SINA = "sina";
        public final static String QQ = "qq";
        public final static String XIAOMI = "xiaomi";
        public static final String SPILE = ":";
    }

    public static final class Status {
        private Status() {

        }

        /**
         * Several values here match ResultStatus constants letter for letter (ok, fail,
         * illegalName, haveKeywords, nameLengthExceed, emptyfile), so one status text compares
         * equal to both.
         */
        public static final String OK = "ok";
        public static final String FAIL = "fail";
        public static final String ILLEGAL_NAME = "illegalName";
        public static final String HAVE_KEY_WORDS = "haveKeywords";
        public static final String NAME_LENGTH_EXCEED = "nameLengthExceed";
        public static final String EMPTY_FILE = "emptyfile";
        public static final String OVER_SIZE_LIMIT = "overSizeLimit";
        public static final String TO_UPLOAD = "toupload";
        public static final String UPLOADING = "uploading";
        public static final String UPLOAD_FAIL = "uploadfail";
    }

    public static final class StoreType {
        private StoreType() {

        }
        /**
         * EXCEPT_KUAI_PAN holds the same text as QI_NIU, and EXCEPT_QI_NIU the same as KUAI_PAN;
         * All joins both codes with an underscore, giving kp_qn.
         */
        public final static String KUAI_PAN = "kp";
        public final static String QI_NIU = "qn";
        public final static String EXCEPT_KUAI_PAN = "qn";
        public final static String EXCEPT_QI_NIU = "kp";
        public final static String All = "kp_qn";
    }

    public static final class Action {
        private Action() {
        }
        public static final String ROAMING_FILE = "roamingFile";
    }

    public static final class AppType {
    	private AppType(){
    }
    	public static final String WPS = "wps";
    	public static final String ET = "et";
    	public static final String WPP = "wpp";
    	public static final String PDF = "pdf";
    }

    public static final class Operator {
    	private Operator(){};
    	public static final String OPEN = "open";
    	public static final String CREATE = "create";
    	public static final String SAVE = "save";
    }

    public static final class NewsType {
        private NewsType() {

        }
        public static final String FILE = "file";
        public static final String NOTE = "note";
        public static final String REMARK = "remark";
        public static final String REPLY = "reply";
        public static final String UP = "up";
        public static final String DOWN = "down";
        public static final String ATMEINNOTE = "atmeInNote";
        public static final String ATMEINREMARK = "atmeInRemark";
        public static final String REPLYME = "replyMe";
        public static final String ADDREMARK = "addRemark";
    }

    public static final class RemarkType {
        private RemarkType() {
        }

        public static final String ACTION_DELETE = "delete";
        public static final String ACTION_ISTOP = "istop";
        public static final String ACTION_REPLY = "reply";
    }

    public static final class CardType {
        private CardType() {
        }

        /**
         * FILE and NOTE share text with NewsType.FILE and NewsType.NOTE, and REMARK_DOWN and
         * REMARK_UP with NewsType.DOWN and NewsType.UP, so those values compare equal across the
         * two classes.
         */
        public static final String FILE = "file";
        public static final String NOTE = "note";
        public static final String REMARK_DOWN = "down";
        public static final String REMARK_UP = "up";
    }

    public static final class LightlinkType {
        private LightlinkType() {
        }

        public static final String RECEIVED = "received";
        public static final String SENT = "sent";
    }

    public static final class GroupStatus {
    	private GroupStatus(){}

    	public static final String USING = "using";
    	public static final String UNPAID = "unpaid";
    	public static final String DENY = "deny";
    }
    public static final class Device {
        public static final String DEVICE_TYPE = "android";
    }

    public static final class VipLevel {
        private VipLevel() {
        };

        /**
         * The numbers are not in declaration order: BRONZE is 14, below WITH_SILVER at 15 and
         * SILVER at 20, so rank levels by value.
         */
        public static final long USER = 10;
        public static final long WITH_SILVER = 15;
        public static final long SILVER = 20;
        public static final long GOLD = 30;
        public static final long BRONZE = 14;
        public static final long PLATINUM = 40;
    }

    public static final class GroupType {
    	private GroupType(){}

		public static final String NORMAL = "normal";
		public static final String TEAM = "team";
		public static final String ADVANCED = "advanced";
	}

	/**
	 * Same text as FILTER_ALL, FILTER_FILE and FILTER_FOLDER.
	 */
	public static final class FileType {
		public static final String ALL = "all";
		public static final String FILE = "file";
		public static final String FOLDER = "folder";
	}
	
	public static final class UserRole {
		public static final String MEMBER = "member";
		public static final String ADMIN = "admin";
		public static final String CREATOR = "creator";
	}

	public static final class Role {
    	private Role(){
    	}
    	public static final String HUMANMANAGE      = "humanmanage";
    	public static final String PRIVILEGEMANAGE  = "privilegemanage";
    	public static final String FINANACEMANAGE   = "financemanage";
    	public static final String EXAMINE          = "examine";
    	public static final String USER             = "user";
		/**
		 * Same text as UserRole.CREATOR.
		 */
		public static final String CREATEOR = "creator";
	}

	public static final class UserResourceType {
		private UserResourceType() {
		}

		public static final String SKINS = "skins";
		public static final String FONTS = "fonts";
	}

	/**
	 * Sets ACCOUNT_SERVER_CN and returns nothing; call it before code that reads the field, since
	 * each call recomputes the value from the current override and flavor.
	 */
	public static void initHost(){
		// A non-empty QingServerHosts.accountServer wins over every build flavor. The early return skips the flavor checks
		// entirely.
		if(!TextUtils.isEmpty(QingServerHosts.accountServer)){
			ACCOUNT_SERVER_CN = QingServerHosts.accountServer;
			return;
		}
		// Flavor names are compared ignoring case, so "PUB_INNER" takes this branch too; the
		// flavor is fetched anew for each test.
		if("pub_inner".equalsIgnoreCase(QingAppConst.getBuildFlavor())) {
			ACCOUNT_SERVER_CN = "http://10.20.189.218:35000";
		}else if("pub_test".equalsIgnoreCase(QingAppConst.getBuildFlavor())){
			ACCOUNT_SERVER_CN = "https://login.homesite.example";
		}else if("privatisation_dev".equalsIgnoreCase(QingAppConst.getBuildFlavor())){
			ACCOUNT_SERVER_CN = "http://login.devsite.example";
		}else if("privatisation_icbc".equalsIgnoreCase(QingAppConst.getBuildFlavor())) {
			ACCOUNT_SERVER_CN = "http://login.partnersite.example";
		} else {
			ACCOUNT_SERVER_CN = "https://login.homesite.example";
		}
	}
}
