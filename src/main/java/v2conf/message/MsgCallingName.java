package v2conf.message;

import java.io.Serializable;
import java.util.Vector;

// Roll call: the chair's call (mNames: the names called) or result (the counts) to all, a registration sent
// to the chair (mTo = chair name); the server fills in mFromUser
public class MsgCallingName implements Serializable
{
	public String mConfid;
	public String mTo;
	public String mFromUser;
	public Vector<String> mNames;
	public int mTotal;
	public int mRegistered;
	public int mAttend_not_register;
	public int mNotAttend;
}
