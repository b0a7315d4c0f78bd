package util;

import android.app.Dialog;
import android.content.Context;

import com.v2.phone.R;

/**
 * 登录对话框 (R.layout.dialog_login)
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_login);
	}
}
