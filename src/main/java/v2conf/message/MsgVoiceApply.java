package v2conf.message;

import java.io.Serializable;

// Application to speak (room -> server: mMyLocate; server -> chair: mUserJid)
public class MsgVoiceApply implements Serializable
{
	public String mMyLocate;
	public String mUserJid;
}
