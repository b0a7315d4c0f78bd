package v2conf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Started by the entry screens; it does nothing itself (V2Application holds the conference connection).
public class LocalService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
