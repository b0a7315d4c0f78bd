package v2conf.message;

import java.io.Serializable;

// The chair kicks mUserJid out
public class MsgKickOut implements Serializable
{
	public String mMyLocate;
	public String mUserJid;
}
