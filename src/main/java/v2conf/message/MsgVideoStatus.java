package v2conf.message;

import java.io.Serializable;

// Open ("immediately") or close the camera of mJid
public class MsgVideoStatus implements Serializable
{
	public String mJid;
	public String mStatus;
}
