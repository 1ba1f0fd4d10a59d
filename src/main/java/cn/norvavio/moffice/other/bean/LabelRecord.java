/*
 * Record of one open document (name, file path, process and task ids, editor type, status, edit
 * mode, open time and a logout flag) that Gson can serialize through its exposed fields and that
 * travels as a Parcelable. Identity rests on filePath alone, so equals and hashCode treat two
 * records for the same path as one entry, whatever their other fields hold.
 */
package cn.norvavio.moffice.other.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.norvavio.work.base.datastorage.DataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LabelRecord implements Parcelable, DataModel {
	/** 文件名称 */
	@Expose
	@SerializedName("name")
	private String name;

	/** 文件路径 */
	@Expose
	@SerializedName("filePath")
	public String filePath;

	@Expose
	@SerializedName("pid")
	private int pid;

	@Expose
	@SerializedName("tid")
	public int tid;

	@Expose
	@SerializedName("type")
	public ActivityType type;
	
	@Expose
	@SerializedName("status")
	public Status status;
	
	@Expose
	@SerializedName("editMode")
	public EditMode editMode;

	@Expose
	@SerializedName("openTime")
	public Date openTime;

	@Expose
	@SerializedName("needDeleteWhenLogout")
	public boolean needDeleteWhenLogout;

	private static final long serialVersionUID = 1L;

	/**
	 * openTime starts at the epoch (0 ms) rather than null, so writeToParcel can call getTime on a
	 * freshly built record.
	 */
	public LabelRecord() {
		openTime = new Date(0);
	}

	public enum ActivityType {
		WRITER, ET, PPT, DM, PDF
	}
	
	public enum Status {
		NORMAL, BUSY, ACTIVATE
	}
	
	public enum EditMode {
		/**原始状态*/
		ORIGINAL,		
		/**被修改过*/
		MODIFIED
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only filePath is compared; two records with null paths are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		LabelRecord other = (LabelRecord) o;
		if (filePath == null) {
			if (other.filePath != null)
				return false;
		} else if (!filePath.equals(other.filePath))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Result is 31 plus the path's hash, or 31 for a null path, matching equals because both
		// look only at filePath.
		final int prime = 31;
		int result = filePath == null ? 0 : filePath.hashCode();
		result = prime + result;
		return result;
	}

	@Override
	public String toString() {
		return super.toString() + " filePath: " + filePath;
	}

	/**
	 * type, status and editMode are written as ordinals and must be non-null here; reordering or
	 * removing enum constants changes what already written parcels decode to.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeString(filePath);
		parcel.writeInt(pid);
		parcel.writeInt(tid);
		parcel.writeInt(type.ordinal());
		parcel.writeInt(status.ordinal());
		parcel.writeInt(editMode.ordinal());
		parcel.writeLong(openTime.getTime());
		parcel.writeInt(needDeleteWhenLogout ? 1 : 0);
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; an ordinal outside an enum's
	 * range throws ArrayIndexOutOfBoundsException.
	 */
	public LabelRecord(Parcel parcel) {
		name = parcel.readString();
		filePath = parcel.readString();
		pid = parcel.readInt();
		tid = parcel.readInt();
		int ordinal = parcel.readInt();
		type = ActivityType.values()[ordinal];
		ordinal = parcel.readInt();
		status = Status.values()[ordinal];
		ordinal = parcel.readInt();
		editMode = EditMode.values()[ordinal];
		openTime = new Date(parcel.readLong());
		// Any stored value other than 1 reads back as false.
		needDeleteWhenLogout = parcel.readInt() == 1 ? true : false;
	}

	public static final Parcelable.Creator<LabelRecord> CREATOR = new Parcelable.Creator<LabelRecord>() {

		@Override
		public LabelRecord[] newArray(int size) {
			return new LabelRecord[size];
		}

		@Override
		public LabelRecord createFromParcel(Parcel parcel) {
			return new LabelRecord(parcel);
		}
	};
}
