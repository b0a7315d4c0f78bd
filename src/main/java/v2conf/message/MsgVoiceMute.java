/*
 * Names the device whose speaking ended, by MMID, and one of three reasons.
 */
package v2conf.message;

import java.io.Serializable;

// Speaking ended for mUserMMID
public class MsgVoiceMute implements Serializable
{
	public enum MuteReason { REFUSE_0, REFUSE_10, STOP }

	public String mUserMMID;
	public MuteReason mMuteReason;
}
