package v2conf.message;

import java.io.Serializable;

// A label drawn on a page of a shared document
public class MsgSharedDocLabel implements Serializable
{
	public String mFileJid;
	public int mPage;		// 0-based
	public String mText;
}
