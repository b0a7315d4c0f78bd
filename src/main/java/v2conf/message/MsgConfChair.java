package v2conf.message;

import java.io.Serializable;

// Hand the chair over to mUserJid
public class MsgConfChair implements Serializable
{
	public String mUserJid;
	public String mMyLocate;
}
