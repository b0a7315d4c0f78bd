package v2conf.message;

import java.io.Serializable;

// Roll call: registration sent to the chair, counts of the result
public class MsgCallingName implements Serializable
{
	public String mConfid;
	public String mTo;
	public int mTotal;
	public int mRegistered;
	public int mAttend_not_register;
	public int mNotAttend;
}
