// Stand-in for the old WeChat SDK: a message shown in a WeChat chat.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class WXMediaMessage implements Serializable {
	public String title;
	public String description;
	public Serializable mediaObject;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		thumbData = out.toByteArray();
	}
}
