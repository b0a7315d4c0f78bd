/*
 * Shows the text of a scanned QR code in an editable field and offers to open it with ACTION_VIEW.
 * If no installed app handles the URI, a toast is shown instead.
 */
package com.v2.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class QRScanResult extends BaseActivity {
	Button BT_first; // 返回
	private ImageButton BT_setting, BT_refresh, BT_addmeet; // 头部图标按钮
	LinearLayout commontitle;
	EditText qrtext;
	String qrresult = "";
	TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_result_info_view);

		BT_first = (Button) this.findViewById(R.id.title_first);
		BT_first.setText(R.string.back);
		BT_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The shared title bar is hidden and this layout's own title text shows the scan-result
		// caption.
		commontitle = (LinearLayout)this.findViewById(R.id.common_titlev2);
		commontitle.setVisibility(View.GONE);
		//设置title
		title = (TextView)this.findViewById(R.id.qr_text);
	    title.setText(R.string.scan_result);
	    title.setVisibility(View.VISIBLE);
		
		BT_setting = (ImageButton) this.findViewById(R.id.title_setting);
		BT_setting.setVisibility(View.GONE);
		BT_refresh = (ImageButton) this.findViewById(R.id.title_refresh);
		BT_refresh.setVisibility(View.GONE);
		BT_addmeet = (ImageButton) this.findViewById(R.id.title_creat);
		BT_addmeet.setVisibility(View.GONE);
		
		Intent i = getIntent();
		qrtext = (EditText)findViewById(R.id.qr_text_result);
		// The scanned text comes from the "result" extra; the open button parses whatever this
		// field holds when it is clicked, not the edited text box.
		qrresult = i.getStringExtra("result");
		qrtext.setText(qrresult);
		
		Button openURL = (Button)findViewById(R.id.open_url);
		openURL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(qrresult);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // plain text, or a link that no app opens
                    Toast.makeText(QRScanResult.this, R.string.error_URL_message, Toast.LENGTH_LONG).show();
                }
			}
			
		});
	}
}
