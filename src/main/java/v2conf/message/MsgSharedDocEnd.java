package v2conf.message;

import java.io.Serializable;

// A shared document was closed
public class MsgSharedDocEnd implements Serializable
{
	public String mFileJid;
}
