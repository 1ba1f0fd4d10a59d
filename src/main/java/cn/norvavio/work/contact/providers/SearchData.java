/*
 * Holds the result of one search: the filter text, one cursor for matching contacts and one for
 * departments, and the projection, selection, arguments and sort order for each cursor. The count
 * helpers treat a null cursor as empty. Once the cursors are set this holder owns them, and close
 * releases whichever are present.
 */
package cn.norvavio.work.contact.providers;

import android.database.Cursor;

import java.io.Serializable;

public class SearchData implements Serializable {

	/**
	 * Flag set by the search code; it is stored on its own and not derived from the cursor counts.
	 */
	private boolean isHasData;
	private String mFilter;

	private Cursor mContactCursor;
	private String[] mCProjection;
	private String mCSelection;
	private String[] mCSelectionArgs;
	private String mCSortOrder;

	private Cursor mDepartmentCursor;
	private String[] mDProjection;
	private String mDSelection;
	private String[] mDSelectionArgs;
	private String mDSortOrder;

	/**
	 * Type code that is stored and returned unchanged.
	 */
	private int dataType;

	public Cursor getContactCursor() {
		return mContactCursor;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setContactCursor(Cursor mContactCursor) {
		this.mContactCursor = mContactCursor;
	}

	public void setFilter(String mFilter) {
		this.mFilter = mFilter;
	}

	public void setHasData(boolean isHasData) {
		this.isHasData = isHasData;
	}

	public Cursor getDepartmentCursor() {
		return mDepartmentCursor;
	}

	public void setDepartmentCursor(Cursor mDepartmentCursor) {
		this.mDepartmentCursor = mDepartmentCursor;
	}

	public void setContactSortOrder(String mCSortOrder) {
		this.mCSortOrder = mCSortOrder;
	}

	public String getFilter() {
		return mFilter;
	}

	public void setDepartmentSortOrder(String mDSortOrder) {
		this.mDSortOrder = mDSortOrder;
	}

	public String[] getContactProjection() {
		return mCProjection;
	}

	public String getContactSelection() {
		return mCSelection;
	}

	public String[] getContactSelectionArgs() {
		return mCSelectionArgs;
	}

	public String getContactSortOrder() {
		return mCSortOrder;
	}

	public String[] getDepartmentProjection() {
		return mDProjection;
	}

	public String getDepartmentSelection() {
		return mDSelection;
	}

	public String[] getDepartmentSelectionArgs() {
		return mDSelectionArgs;
	}

	public String getDepartmentSortOrder() {
		return mDSortOrder;
	}

	/**
	 * True only for a non-null contact cursor with at least one row; departments are not
	 * considered.
	 */
	public boolean hasContacts() {
		return mContactCursor != null && mContactCursor.getCount() > 0;
	}
	
	public boolean isHasData() {
		return isHasData;
	}
	
	public int getDataType() {
		return dataType;
	}
	
	
	public int getContactCount() {
		return mContactCursor != null ? mContactCursor.getCount() : 0;
	}
	
	public int getDepartmentCount() {
		return mDepartmentCursor != null ? mDepartmentCursor.getCount() : 0;
	}

	/**
	 * Call once the results are no longer needed. The fields are not cleared, so the closed
	 * cursors stay referenced.
	 */
	public void close() {
		if (mContactCursor != null)
			mContactCursor.close();
		if (mDepartmentCursor != null)
			mDepartmentCursor.close();
	}
}
