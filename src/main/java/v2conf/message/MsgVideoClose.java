package v2conf.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// Videos closed: device MMID -> owner JID
public class MsgVideoClose implements Serializable
{
	public Map<String, String> mUserMMIDs = new HashMap<String, String>();
}
