package v2conf.message;

import java.io.Serializable;

// I stop speaking
public class MsgVoiceStop implements Serializable
{
	public String mMyJid;
}
