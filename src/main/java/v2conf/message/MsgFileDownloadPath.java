package v2conf.message;

import java.io.Serializable;

// Where to fetch an offered file and where to put it
public class MsgFileDownloadPath implements Serializable
{
	public enum DownLoadState { DOWNLOADWAIT, DOWNLOADING }

	public String mFileJID;
	public String mDownloadURL;
	public String mFilePath;
	public DownLoadState mDownloadstate = DownLoadState.DOWNLOADWAIT;
}
