/*
 * Pairs one of four purposes with a user JID and a control type.
 */
package v2conf.message;

import java.io.Serializable;

// Whiteboard control
public class MsgWbCtrl implements Serializable
{
	public enum Purpose { APPLY, RELEASE, REFUSE, ACCEPT }

	public Purpose mPurpose;
	public String mUserJID;
	public String mCtlType;
}
