package v2conf.message;

import java.io.Serializable;

// Everybody muted or free to speak
public class MsgVoiceMuteAll implements Serializable
{
	public boolean mMuteAll;
}
