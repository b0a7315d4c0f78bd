package v2conf;

// A file I send, kept until its upload ends
public class FileTransInfo
{
	public String mFileJid;
	public String mFilePath;
	public String mToUserName;		// "" for everyone
	public String mTime;
	public long mFileSize;
	public boolean mSendFileToAll;
}
