// Stand-in for the native audio/video engine of the conference room (camera capture, codecs, players,
// media transports): it keeps the state the room sets and asks for; it captures, sends, draws and plays nothing.
package v2av;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfAV
{
	public enum CameraType
	{
		Front, Back
	}

	// a remote video played in a view
	public static class VideoPlayerInfo
	{
		public String usedMMID;
		public VideoPlayer videoPlayer;
	}

	public List<VideoPlayerInfo> mVideoPlayerInfos = new ArrayList<VideoPlayerInfo>();
	private VideoPlayer mVideoPlayer = new VideoPlayer();
	private CameraType mCamType = CameraType.Front;
	private boolean mAudioRecording, mVideoRecordInit, mVideoRecording;
	private int mWidth, mHeight, mBitRate, mFps;
	private int mRoutingMode, mAecmMode;
	private Map<Integer, String> mTransports = new HashMap<Integer, String>();

	public void Init(Context ctx, String codec)
	{
	}

	public void Uninit()
	{
		mAudioRecording = mVideoRecording = mVideoRecordInit = false;
		mVideoPlayerInfos.clear();
		mTransports.clear();
	}

	public int CameraNum()
	{
		return VideoCaptureDevInfo.CreateVideoCaptureDevInfo().mCameraNum;
	}

	public void SwitchCamera()
	{
		mCamType = mCamType == CameraType.Front ? CameraType.Back : CameraType.Front;
	}

	public CameraType GetCamType()
	{
		return mCamType;
	}

	public void UpdateMMID()
	{
	}

	public void UpdateDevMMID(String mmid)
	{
	}

	public void SetBitRateListener(IRTStatusListener l)
	{
	}

	public void ReleaseBitRateListener()
	{
	}

	public void StartAudioPlayer()
	{
	}

	public void StopAudioPlayer()
	{
	}

	public void StartAudioRecord()
	{
		mAudioRecording = true;
	}

	public void StopAudioRecord()
	{
		mAudioRecording = false;
	}

	public boolean IsAudioRecording()
	{
		return mAudioRecording;
	}

	public void VideoRecordInit()
	{
		mVideoRecordInit = true;
	}

	public void VideoRecordUninit()
	{
		mVideoRecording = mVideoRecordInit = false;
	}

	// records only when the recorder is set up
	public void StartVideoRecord()
	{
		mVideoRecording = mVideoRecordInit;
	}

	public void StopVideoRecord()
	{
		mVideoRecording = false;
	}

	public boolean IsVideoRecording()
	{
		return mVideoRecording;
	}

	public void SetVRecordSize(int w, int h)
	{
		mWidth = w;
		mHeight = h;
	}

	public void SetVRecordBitRate(int bps)
	{
		mBitRate = bps;
	}

	public void SetVRecordFPS(int fps)
	{
		mFps = fps;
	}

	// 0: earpiece, 1: speaker
	public void SetRoutingMode(int mode)
	{
		mRoutingMode = mode;
	}

	public void SetAecmMode(int mode)
	{
		mAecmMode = mode;
	}

	public void StartVideoPlayerM(String mmid, SurfaceHolder holder)
	{
		VideoPlayerInfo info = null;
		for (VideoPlayerInfo i : mVideoPlayerInfos)
		{
			if (i.usedMMID.equals(mmid))
			{
				info = i;
			}
		}
		if (info == null)
		{
			info = new VideoPlayerInfo();
			info.usedMMID = mmid;
			info.videoPlayer = new VideoPlayer();
			mVideoPlayerInfos.add(info);
		}
		info.videoPlayer.enable(true);
	}

	public void StopVideoPlayerM(String mmid)
	{
	}

	public void SetPlayViewSizeM(int w, int h, String mmid)
	{
	}

	// the main player (gestures go to it)
	public VideoPlayer getVideoPlayer()
	{
		return mVideoPlayer;
	}

	public void CreateAudioUdpTrans(int port)
	{
	}

	public void CreateTransport(String srcMMID, String dstMMID, String type, int transNum)
	{
		mTransports.put(transNum, type + ":" + srcMMID + ">" + dstMMID);
	}

	// a broken transport is dropped unless it is to be reconnected
	public void ProcessLinkError(int mediatype, String srcMMID, int transno, int reconnect)
	{
		if (reconnect == 0)
		{
			mTransports.remove(transno);
		}
	}
}
