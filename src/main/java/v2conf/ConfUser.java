package v2conf;

import java.io.Serializable;
import java.util.Vector;

// A participant of the conference, with his devices (cameras); sent by the server
public class ConfUser implements Serializable
{
	// the chair of the conference I am in (null: none)
	private static String mChairManJid = null;

	private String mName;
	private String mJid;
	private String mMMID;
	private String mLoginDevice;		// "mobi" for a phone
	private String mWbCtrlType = null;	// "controller", "operator" or null
	private boolean mAudioCap = false;	// speaking now
	private Vector<DeviceInfo> mDevices = new Vector<DeviceInfo>();

	public ConfUser(String name, String jid, String mmid, String loginDevice)
	{
		mName = name;
		mJid = jid;
		mMMID = mmid;
		mLoginDevice = loginDevice;
	}

	public static void SetChairManJid(String jid)
	{
		mChairManJid = jid;
	}

	public static String getChairManJid()
	{
		return mChairManJid;
	}

	public String GetName()
	{
		return mName;
	}

	public String GetJid()
	{
		return mJid;
	}

	public String GetMMID()
	{
		return mMMID;
	}

	public boolean IsChairMan()
	{
		return mJid.equals(mChairManJid);
	}

	public boolean IsAudioCap()
	{
		return mAudioCap;
	}

	public void SetAudioCap(boolean speaking)
	{
		mAudioCap = speaking;
	}

	public String getmLoginDevice()
	{
		return mLoginDevice;
	}

	// no participant is given a colour
	public String getmColor()
	{
		return null;
	}

	public String GetWbCtrlType()
	{
		return mWbCtrlType;
	}

	public void SetWbCtrlType(String type)
	{
		mWbCtrlType = type;
	}

	public Vector<DeviceInfo> Devices()
	{
		return mDevices;
	}
}
