package v2conf.shareddoc;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import lantanor.ConfRoomActivity;
import v2conf.FileDownloadThread;

// The documents shared in the conference, and the one shared last
public class SharedDocManager
{
	public List<SharedDoc> mDocList = new Vector<SharedDoc>();
	private String mLastDocJid = null;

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

	// show page 1 of the document shared last in the room's document window
	public void OpenLastPage()
	{
		ConfRoomActivity room = ConfRoomActivity.mConfActivity;
		if (FindDocByJid(mLastDocJid) != null)
		{
			room.DisplayDoc(mLastDocJid, 0);
		}
		else
		{
			room.noDocDisplay();
		}
	}

	// a document shared with me is listed at once and becomes the one shared last; its pages (mPageNames
	// holds their URLs as it comes) are fetched into dir, then the room shows its first page
	public void AddSharedDoc(final SharedDoc doc, final File dir)
	{
		final List<String> urls = new ArrayList<String>(doc.mPageNames);
		doc.mPageNames.clear();
		mDocList.add(doc);
		mLastDocJid = doc.mSharedDocJid;
		new Thread(() -> {
			try
			{
				for (String url : urls)
				{
					File page = File.createTempFile("page", null, dir);
					FileDownloadThread.fileDownloadToFile(url, page.getPath());
					doc.mPageNames.add(page.getPath());
				}
			}
			catch (IOException e)
			{
				// the pages not fetched stay blank
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				// unless the room was left meanwhile
				if (ConfRoomActivity.mConfActivity != null)
				{
					ConfRoomActivity.mConfActivity.DisplayDoc(doc.mSharedDocJid, 0);
				}
			});
		}).start();
	}

	public void RemoveSharedDoc(String jid)
	{
		mDocList.remove(FindDocByJid(jid));
	}
}
