/*
 * Reports, for one file id, whether its upload succeeded.
 */
package v2conf.message;

import java.io.Serializable;

// My upload ended
public class MsgUploadFileComplete implements Serializable
{
	public String mFileJID;
	public boolean mSuccess;
}
