package v2conf.message;

import java.io.Serializable;

// The chair refuses mUserJid's application to speak
public class MsgVoiceRefuse implements Serializable
{
	public String mUserJid;
}
