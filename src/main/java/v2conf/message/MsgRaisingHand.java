package v2conf.message;

import java.io.Serializable;

// My hand raised, sent to the chair (mTo = chair name)
public class MsgRaisingHand implements Serializable
{
	public String mConfid;
	public String mTo;
}
