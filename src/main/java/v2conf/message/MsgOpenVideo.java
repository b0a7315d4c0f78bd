package v2conf.message;

import java.io.Serializable;

// Open the video of device mSrcDeviceID for me
public class MsgOpenVideo implements Serializable
{
	public String mSrcDeviceID;
	public String mMyLocate;
	public String mMyMMID;
}
