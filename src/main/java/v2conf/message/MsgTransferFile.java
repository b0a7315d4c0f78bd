package v2conf.message;

import java.io.Serializable;

// A file I send to the conference
public class MsgTransferFile implements Serializable
{
	public String mConfID;
	public long mFileSize;
	public String mFilePath;
	public String mTime;
	public String mMyName;
	public String mFileJid;	// its id in the server's file store
	public String mTo;		// a nickname, "" for everyone
}
