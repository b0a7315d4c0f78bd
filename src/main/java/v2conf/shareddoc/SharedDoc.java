package v2conf.shareddoc;

import java.io.Serializable;
import java.util.Vector;

// A document shared in the conference: a file with pages, the whiteboard ("wbSharing") or a note
public class SharedDoc implements Serializable
{
	public String mSharedDocJid;
	public String mSharedFileName;	// path of the file, or "wbSharing"
	public String mNotation;		// "1": a note
	public int mFilePageSum;
	public Vector<String> mPageNames = new Vector<String>();	// the page images, page 0 first

	public String GetDocPageName(int page)
	{
		return page < mPageNames.size() ? mPageNames.get(page) : null;
	}
}
