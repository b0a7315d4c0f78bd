package v2conf.message;

import java.io.Serializable;

// Video sync: mFlag "sync"/"none" from the chair, mSync to the room
public class MsgConfSync implements Serializable
{
	public String mFlag;
	public boolean mSync;
}
