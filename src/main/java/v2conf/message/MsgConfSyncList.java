package v2conf.message;

import java.io.Serializable;
import java.util.Vector;

// The devices the chair shows to everyone in sync mode
public class MsgConfSyncList implements Serializable
{
	public Vector<String> mNormalMMIDs;
	public int mNormalNum;
}
