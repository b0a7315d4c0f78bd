/*
 * Lists files for a chooser, showing folders with a trailing "/" and highlighting one selected
 * position. The caller owns both the list and the selection and must call notifyDataSetChanged
 * after either setter for the change to be drawn.
 */
package lantanor;

import java.io.File;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.v2.phone.R;

/**
 * 文件选择列表: folders end with "/", the chosen file is highlighted.
 */
public class FileChooserAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<File> mFiles;
	/**
	 * Compared with each row's position; -1 matches no row, and after setFileList the same index
	 * highlights whatever file now sits there.
	 */
	private int mSelected = -1;	// -1 = none

	public FileChooserAdapter(Context context, List<File> files)
	{
		mInflater = LayoutInflater.from(context);
		mFiles = files;
	}

	public void setSelectedPosition(int position)
	{
		mSelected = position;
	}

	public void setFileList(List<File> files)
	{
		mFiles = files;
	}

	@Override
	public int getCount()
	{
		return mFiles.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Relies on the item layout's root being a TextView.
		TextView tv = (TextView) (convertView != null ? convertView
				: mInflater.inflate(R.layout.file_chooser_item, parent, false));
		File f = mFiles.get(position);
		tv.setText(f.isDirectory() ? f.getName() + "/" : f.getName());
		// Set for every row so a recycled view does not keep an earlier highlight.
		tv.setBackgroundColor(position == mSelected ? 0xFF8CC8F0 : Color.TRANSPARENT);
		return tv;
	}
}
