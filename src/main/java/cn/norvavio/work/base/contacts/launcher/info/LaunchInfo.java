/*
 * Parcelable bundle of call launch parameters: a keyword returned as the request id, business and
 * message types, an action, tags and a UserInfo. writeToParcel and the Parcel constructor must
 * keep the same field order, because a parcel stores values by position only. CREATOR rebuilds
 * instances through that constructor.
 */
package cn.norvavio.work.base.contacts.launcher.info;

import android.os.Parcel;
import android.os.Parcelable;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;

import java.util.Arrays;
import java.util.List;

public class LaunchInfo implements Parcelable
{
	private int kind;
	private int style;
	private int limit = 16;
	private List<String> tags;
	// 用户信息
	private UserInfo user;
	// 关键词
	private String keyword;

	public LaunchInfo(Parcel in)
	{
		kind = in.readInt();
		style = in.readInt();
		limit = in.readInt();
		tags = in.createStringArrayList();
		// UserInfo's class loader lets the framework find that class while unparceling; a user
		// written as null reads back as null.
		user = in.readParcelable(UserInfo.class.getClassLoader());
		keyword = in.readString();
	}

	public LaunchInfo(String keyword, int kind, int style, int limit,
			UserInfo user, String... tags)
	{
		this.kind = kind;
		this.style = style;
		this.limit = limit;
		// Arrays.asList returns a fixed-size list over the varargs array, so getTags().add throws
		// until the object has crossed a parcel, where createStringArrayList gives an ArrayList
		// instead; passing no tags yields an empty list.
		this.tags = Arrays.asList(tags);
		this.user = user;
		this.keyword = keyword;
	}

	public UserInfo getUserInfo()
	{
		return user;
	}

	public List<String> getTags()
	{
		return tags;
	}

	/**
	 * For a call: the channel (keyword), business type (kind), message type (style, 257 for
	 * voice) and action (limit: 16 the caller, 17 the called).
	 */
	public String getRequestId()
	{
		return keyword;
	}

	public int getBizType()
	{
		return kind;
	}

	public int getMsgType()
	{
		return style;
	}

	public boolean isVoiceCall()
	{
		return style == 257;
	}

	public int getAction()
	{
		return limit;
	}

	public void setAction(int action)
	{
		limit = action;
	}

	public static final Parcelable.Creator<LaunchInfo> CREATOR = new Parcelable.Creator<LaunchInfo>()
	{
		@Override
		public LaunchInfo createFromParcel(Parcel in)
		{
			return new LaunchInfo(in);
		}

		@Override
		public LaunchInfo[] newArray(int size)
		{
			return new LaunchInfo[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(kind);
		dest.writeInt(style);
		dest.writeInt(limit);
		dest.writeStringList(tags);
		dest.writeParcelable(user, flags);
		dest.writeString(keyword);
	}
}
