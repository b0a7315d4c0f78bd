/*
 * Plain serializable record of one offered file, read and written through public fields with no
 * accessors or checks.
 */
package v2conf.message;

import java.io.Serializable;

// A file offered to me
public class MsgFileTransMessage implements Serializable
{
	public String mFromUser;
	public String mJid;
	public String mDesc;
	public int mSize;
	public String mConfID;
	public String mFilePath;
	public int downloadStatic;
	public String mType;
}
