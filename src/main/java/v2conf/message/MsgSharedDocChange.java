package v2conf.message;

import java.io.Serializable;

// The sharer turned a shared document to another page
public class MsgSharedDocChange implements Serializable
{
	public String mFileJid;
	public int mPage;		// 0-based
}
