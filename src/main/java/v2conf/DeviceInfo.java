package v2conf;

import java.io.Serializable;

// One device (camera) of a participant
public class DeviceInfo implements Serializable
{
	public String mDeviceDefault = "true";	// "true": the user's own camera, shown on his row
	public String mDeviceStyle = "";		// "", "audiovideo", "onlyvideo", "onlyaudio", "master_video"
	public String mMMID;
	public String mDeviceCaption;
}
