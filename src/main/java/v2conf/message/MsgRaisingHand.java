package v2conf.message;

import java.io.Serializable;

// Raising hands: the chair's call to all (mTo null), or my hand sent to the chair (mTo = chair name); the
// server fills in mFromUser
public class MsgRaisingHand implements Serializable
{
	public String mConfid;
	public String mTo;
	public String mFromUser;
}
