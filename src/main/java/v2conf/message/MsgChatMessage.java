package v2conf.message;

import java.io.Serializable;

// Chat text or file notice; the server fills in mFromUser
public class MsgChatMessage implements Serializable
{
	public enum ChatType { GROUPCHAT, CHAT, TRANSFILE, GROUPTRANSFILE }

	public String mTo;		// locate for all, locate/nickname for one
	public String mFromUser;
	public String mText;
	public ChatType mChatType;
}
