package v2conf.shareddoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

// A document shared in the conference: a file with pages, the whiteboard ("wbSharing") or a note
public class SharedDoc implements Serializable
{
	public String mSharedDocJid;
	public String mSharedFileName;	// path of the file, or "wbSharing"
	public String mNotation;		// "1": a note
	public int mFilePageSum;
	public int mCurrentPage;		// the page the sharer shows, 0-based
	public Vector<String> mPageNames = new Vector<String>();	// local files of the page images, page 0 first (as shared: their URLs)
	private Map<Integer, List<String>> mLabels = new HashMap<Integer, List<String>>();

	public String GetDocPageName(int page)
	{
		return page < mPageNames.size() ? mPageNames.get(page) : null;
	}

	// the texts of the labels drawn on a page, in drawing order
	public List<String> GetPageLabels(int page)
	{
		List<String> labels = mLabels.get(page);
		if (labels == null)
		{
			labels = new ArrayList<String>();
			mLabels.put(page, labels);
		}
		return labels;
	}
}
