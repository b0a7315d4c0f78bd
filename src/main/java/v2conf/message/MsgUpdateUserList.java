package v2conf.message;

import java.io.Serializable;

// A user's devices are gone
public class MsgUpdateUserList implements Serializable
{
	public String mJid;
}
