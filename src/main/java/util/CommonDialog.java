package util;

import android.app.Dialog;
import android.content.Context;

/**
 * 显示给定布局的对话框
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}
}
