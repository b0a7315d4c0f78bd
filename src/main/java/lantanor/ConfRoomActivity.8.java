package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @Description：会议房间界面
 */
@SuppressLint({ "ResourceAsColor", "NewApi" }) 
public class ConfRoomActivity extends Activity
{		
	/**
	  * 接收会议消息广播
	  */
	private class MyBroadCastReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
	
		}
	}

}
