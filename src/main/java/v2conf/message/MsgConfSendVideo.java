package v2conf.message;

import java.io.Serializable;

// Sending video to an H.323 terminal started or cancelled
public class MsgConfSendVideo implements Serializable
{
	public String mType;
	public boolean mCancel;
}
