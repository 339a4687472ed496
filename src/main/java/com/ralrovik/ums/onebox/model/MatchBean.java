/*
 * Holds one matched message and its sender details, formats it for display, and sends part of it
 * through an Android Parcel.
 */
package com.ralrovik.ums.onebox.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrovik.ums.utils.StringUtil;

/**
 * @category Matched  message model
 * 
 * 
 */
public class MatchBean implements Parcelable
{
	
	private static final String SPACE = " ";
	
	private static final String LEFT = "<";
	
	private static final String RIGHT = ">";
	
	
	/** The matched content */
	public String content;
	
	/** The sender & recipients */
	public String name = "";
	
	/** Message time */
	public long time;
	
	/** Correspond sender of id */
	public int contactId;
	
	/** Correspond sender JID */
	public String jid;
	
	public MatchBean()
	{
		
	}
	
	/**
	 * Copies all five fields, including contactId and jid, which the parcel round trip does not
	 * carry.
	 */
	public MatchBean(MatchBean mb)
	{
		this.name = mb.name;
		this.content = mb.content;
		this.time = mb.time;
		this.jid = mb.jid;
		this.contactId = mb.contactId;
	}
	
	@Override
	public String toString()
	{
		
		StringBuffer sb = new StringBuffer();
		
		// A null or empty name yields only the content. Otherwise, for example, name "x" and
		// content "hi" give "x <hi>".
		if(StringUtil.isNullOrEmpty(name))
		{
			sb.append(content);
		}
		else
		{
			sb.append(name).append(SPACE).append(LEFT).append(content).append(RIGHT);
		}
		
		return sb.toString();
		
	}
	
	public static final Creator<MatchBean> CREATOR = new Creator<MatchBean>()
	{

		@Override
		public MatchBean createFromParcel(Parcel source)
		{
			// Reads only name, content and time, in the order writeToParcel writes them, so the
			// result has contactId 0 and jid null.
			MatchBean bean = new MatchBean();
			
			bean.name = source.readString();
			bean.content = source.readString();
			bean.time = source.readLong();
			
			return bean;
		}

		@Override
		public MatchBean[] newArray(int size)
		{
			return new MatchBean[size];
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
		// The write order must match the read order in createFromParcel.
		dest.writeString(name);
		dest.writeString(content);
		dest.writeLong(time);
	}
	
}
