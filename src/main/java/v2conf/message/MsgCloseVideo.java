package v2conf.message;

import java.io.Serializable;

// Close a remote video I asked for
public class MsgCloseVideo implements Serializable
{
	public String mSrcDeviceID;
	public String mSrcLocate;
	public String mMyMMID;
}
