package util;

import android.app.Dialog;
import android.content.Context;

import com.v2.phone.R;

/**
 * 等待对话框 (R.layout.dialog_busy)
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_busy);
	}
}
