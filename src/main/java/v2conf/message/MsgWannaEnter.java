package v2conf.message;

import java.io.Serializable;

// A device of mJid got its MMID
public class MsgWannaEnter implements Serializable
{
	public String mJid;
	public String mMMID;
}
