package v2conf.shareddoc;

import java.util.List;
import java.util.Vector;

import lantanor.ConfRoomActivity;

// The documents shared in the conference, and the page shown last
public class SharedDocManager
{
	public List<SharedDoc> mDocList = new Vector<SharedDoc>();
	public String mLastDocJid = null;
	public int mLastPage = 0;

	public SharedDoc FindDocByJid(String jid)
	{
		for (SharedDoc doc : mDocList)
		{
			if (doc.mSharedDocJid.equals(jid))
			{
				return doc;
			}
		}
		return null;
	}

	public boolean HasSharedDoc()
	{
		return !mDocList.isEmpty();
	}

	// show the page shown last in the room's document window
	public void OpenLastPage()
	{
		ConfRoomActivity room = ConfRoomActivity.mConfActivity;
		if (FindDocByJid(mLastDocJid) != null)
		{
			room.DisplayDoc(mLastDocJid, mLastPage);
		}
		else
		{
			room.noDocDisplay();
		}
	}

	public void RemoveSharedDoc(String jid)
	{
		mDocList.remove(FindDocByJid(jid));
	}
}
