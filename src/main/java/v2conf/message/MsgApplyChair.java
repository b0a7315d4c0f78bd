package v2conf.message;

import java.io.Serializable;

// Chair application (room -> server: mChairPasswd; server -> room: mFlag "refuse")
public class MsgApplyChair implements Serializable
{
	public String mMyLocate;
	public String mChairPasswd;
	public String mFlag;
}
