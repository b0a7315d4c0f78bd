package v2conf.message;

import java.io.Serializable;

// I take an offered file; the answer is its download path
public class MsgFileDownload implements Serializable
{
	public String mFileJID;
	public String mFileName;
}
