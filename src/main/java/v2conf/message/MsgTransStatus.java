package v2conf.message;

import java.io.Serializable;

// The state of a media transport (mStatus < 0: its link broke); the room reads it as a Bundle
public class MsgTransStatus implements Serializable
{
	public int mMediaType;		// 1: video
	public int mStatus;
	public String mSrcMMID;
	public int mTransNo;
	public int mReconnect;		// 0: dropped, not reconnected
}
