package v2conf.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// Devices gone: device MMID -> owner JID
public class MsgDeviceRemove implements Serializable
{
	public Map<String, String> mDevices = new HashMap<String, String>();
}
