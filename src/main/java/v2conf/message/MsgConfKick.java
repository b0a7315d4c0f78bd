package v2conf.message;

import java.io.Serializable;

// A participant was kicked out
public class MsgConfKick implements Serializable
{
	public String mUserJid;
	public String mReason;
}
