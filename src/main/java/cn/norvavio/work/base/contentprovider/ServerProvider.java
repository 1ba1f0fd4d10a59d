/*
 * Content provider that answers every query, whatever the URI, projection or selection, with a
 * ServerInfoCursor whose string columns read server addresses from CompanySettingsUtils at the
 * moment they are read. Insert, update, delete and getType do nothing and return null or 0.
 * Nothing is cached, so a change in CompanySettingsUtils shows up on the next getString call.
 */
package cn.norvavio.work.base.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.base.util.CompanySettingsUtils;

/**
 * 以单行游标的形式提供各服务器地址
 * */
public class ServerProvider extends ContentProvider{

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, 
				String selection, String[] selectionArgs, String sortOrder) {
		return new ServerInfoCursor();
	}

	@Override
	public int update(Uri uri, ContentValues values, 
		String selection, String[] selectionArgs) {
		return 0;
	}
	
	private static String getServerUrl(){
		return CompanySettingsUtils.getInstance().getLoginServerUrl();
	}
	
	private static String getOnlineSecurityHost(){
		return CompanySettingsUtils.getInstance().getWebOfficeUrl();
	}
	
	private static String getDriveHost(){
		return CompanySettingsUtils.getInstance().getDocServerUrlMain();
	}
	
	public static class ServerInfoCursor extends AbstractCursor{
		
		@Override
		public String[] getColumnNames() {
			// Column positions match the switch in getString: columns 0, 1, 2 and 5 give the login
			// server URL, 3 the web office URL and 4 the main document server URL.
			return new String[]{
					"account_server", "portal_server", "contacet_server",
					"online_security", "drive_host", "account_svr_host"
			};
		}

		@Override
		public int getCount() {
			return 6;
		}

		/**
		 * The numeric getters return 0 for every column, so these columns carry data only through
		 * getString.
		 */
		@Override
		public double getDouble(int column) {
			return 0;
		}

		@Override
		public float getFloat(int column) {
			return 0;
		}

		@Override
		public int getInt(int column) {
			return 0;
		}

		@Override
		public long getLong(int column) {
			return 0;
		}

		@Override
		public short getShort(int column) {
			return 0;
		}

		@Override
		public String getString(int column) {
			String ret = null;
			// Indexes outside 0 to 5 match no case and return null.
			switch (column) {
	        	case 0:
	        		ret = getServerUrl();
	        		break;
	        	case 1: 
	        		ret = getServerUrl();
	        		break;
	        	case 2:
	        		ret = getServerUrl();
	        		break;
	        	case 3:
	        		ret = getOnlineSecurityHost();
	        		break;
	        	case 4:
	        		ret = getDriveHost();
	        		break;
	        	case 5:
	        		ret = getServerUrl();
			}
	        return ret;
		}

		@Override
		public boolean isNull(int column) {
			return false;
		}
		
	}
}
