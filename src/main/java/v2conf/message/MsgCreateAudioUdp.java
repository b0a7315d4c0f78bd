package v2conf.message;

import java.io.Serializable;

// Open the audio transport on mAudioPort
public class MsgCreateAudioUdp implements Serializable
{
	public int mAudioPort;
}
