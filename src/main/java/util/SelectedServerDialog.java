package util;

import android.app.Dialog;
import android.content.Context;

import com.v2.phone.R;

/**
 * 选择服务器对话框 (R.layout.dialog_selectserver)
 */
public class SelectedServerDialog extends Dialog {

	public SelectedServerDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_selectserver);
	}
}
