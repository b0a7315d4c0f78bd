package v2conf.message;

import java.io.Serializable;
import java.util.Vector;

import v2conf.ConfUser;

// Enter request (mConfId .. mLoginDevice) and, from the server, the room I entered
public class MsgConfEnter implements Serializable
{
	public String mConfId;
	public String mNickName;
	public String mConfPwd;
	public String mUserName;		// web account, may be null
	public String mUserPass;
	public String mLoginDevice;	// "mobi" for this phone client

	public String mJid;			// mine
	public String mLocate;		// the room's address
	public String mChairJid;
	public Vector<ConfUser> mUsers;	// everyone in the room, me included
	public String mFileURL;		// the server's file store: POST a file there, GET it at mFileURL + its id
}
