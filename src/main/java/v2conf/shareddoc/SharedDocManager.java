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

// The documents shared in the conference, the one shared last at the end
public class SharedDocManager
{
	public List<SharedDoc> mDocList = new Vector<SharedDoc>();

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

	// show the document shared last, at the sharer's page, in the room's document window
	public void OpenLastPage()
	{
		ConfRoomActivity room = ConfRoomActivity.mConfActivity;
		if (HasSharedDoc())
		{
			SharedDoc doc = mDocList.get(mDocList.size() - 1);
			room.DisplayDoc(doc.mSharedDocJid, doc.mCurrentPage);
		}
		else
		{
			room.noDocDisplay();
		}
	}

	// a document shared with me is listed at once and becomes the one shared last; its pages (mPageNames
	// holds their URLs as it comes) are fetched into dir, then the room shows the sharer's page
	public void AddSharedDoc(final SharedDoc doc, final File dir)
	{
		final List<String> urls = new ArrayList<String>(doc.mPageNames);
		doc.mPageNames.clear();
		mDocList.add(doc);
		new Thread()
		{
			@Override
			public void run()
			{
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
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						// unless the room was left meanwhile
						if (ConfRoomActivity.mConfActivity != null)
						{
							ConfRoomActivity.mConfActivity.DisplayDoc(doc.mSharedDocJid, doc.mCurrentPage);
						}
					}
				});
			}
		}.start();
	}

	// the sharer turned to another page: the room shows it
	public void ChangePage(String jid, int page)
	{
		SharedDoc doc = FindDocByJid(jid);
		if (doc != null)
		{
			doc.mCurrentPage = page;
			if (ConfRoomActivity.mConfActivity != null)
			{
				ConfRoomActivity.mConfActivity.DisplayDoc(jid, page);
			}
		}
	}

	// the remaining document shared last (or none) takes the place of a removed one
	public void RemoveSharedDoc(String jid)
	{
		mDocList.remove(FindDocByJid(jid));
		ConfRoomActivity room = ConfRoomActivity.mConfActivity;
		if (room != null && jid.equals(room.mstrCurrentFileJid))
		{
			OpenLastPage();
		}
	}
}
