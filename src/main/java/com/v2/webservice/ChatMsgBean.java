package com.v2.webservice;

/**
 * 一条聊天记录, one row of the room's chat list.
 */
public class ChatMsgBean
{
	private String mName;
	private String mDate;
	private String mMessage;
	private boolean mMsgType;	// true = received, false = sent by me

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getDate()
	{
		return mDate;
	}

	public void setDate(String date)
	{
		mDate = date;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public void setMessage(String message)
	{
		mMessage = message;
	}

	public boolean getMsgType()
	{
		return mMsgType;
	}

	public void setMsgType(boolean msgType)
	{
		mMsgType = msgType;
	}

	// the kind of message (groupchat, chat, transfile or grouptransfile): the list shows no kind
	public void setFlag(String flag)
	{
	}
}
