package v2conf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Started by the entry screens: a started service keeps the process, and with it the conference
// connection V2Application holds, alive while the app is in the background.
public class LocalService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
