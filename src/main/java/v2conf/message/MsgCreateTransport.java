package v2conf.message;

import java.io.Serializable;

// Open a media transport from srcMMID to dstMMID
public class MsgCreateTransport implements Serializable
{
	public String srcMMID;
	public String dstMMID;
	public String mmType;		// "video", "audio"
	public int transNum;
}
