package v2conf.message;

import java.io.Serializable;

// Whiteboard control (the room's switch needs this order)
public class MsgWbCtrl implements Serializable
{
	public enum Purpose { APPLY, RELEASE, REFUSE, ACCEPT }

	public Purpose mPurpose;
	public String mUserJID;
	public String mCtlType;
}
