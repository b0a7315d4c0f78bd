package util;

import android.app.Dialog;
import android.content.Context;

import com.v2.phone.R;

/**
 * 服务器设置对话框 (R.layout.dialog_server)
 */
public class ServerDialog extends Dialog {

	public ServerDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_server);
	}
}
