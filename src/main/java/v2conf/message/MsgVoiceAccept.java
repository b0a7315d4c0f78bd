package v2conf.message;

import java.io.Serializable;

// Speaking granted (chair -> server: mUserJid; server -> room: mUserMMID)
public class MsgVoiceAccept implements Serializable
{
	public String mUserJid;
	public String mUserMMID;
}
