package v2conf.message;

import java.io.Serializable;

/**
 * Frame types of the conference connection, and the "MsgType" of the room's "v2message" broadcasts.
 */
public enum Messages
{
	Msg_ConfAlarm,
	Msg_ConfEnter,							// enter request; the reply is the room
	Msg_ConfEnterRefuse,					// payload: the reason
	Msg_ConfExit(MsgConfExit.class),
	Msg_KickOut(MsgKickOut.class),
	Msg_ConfLeave,
	Msg_OpenVideo(MsgOpenVideo.class),
	Msg_CloseVideo(MsgCloseVideo.class),
	Msg_ConfExitComplete,
	Msg_VoiceStop(MsgVoiceStop.class),
	Msg_ConfUserEnter,						// payload: the ConfUser
	Msg_VoiceRefuse(MsgVoiceRefuse.class),
	Msg_ConfSyncList(MsgConfSyncList.class),
	Msg_ConfUserExit,						// payload: the user's JID
	Msg_TransferFile(MsgTransferFile.class),
	Msg_VideoOpen,
	Msg_VideoClose,
	Msg_ConfUserUpdate,
	Msg_ConfVideoStatus,
	Msg_VoiceMuteAll,
	Msg_WbCtrl(MsgWbCtrl.class),
	Msg_ConfKick,
	Msg_ConfSync(MsgConfSync.class),
	Msg_VoiceAccept(MsgVoiceAccept.class),
	Msg_VoiceMute,
	Msg_VoiceApply(MsgVoiceApply.class),
	Msg_SharedDocEnd,
	Msg_SharedDocUpdate,
	Msg_SharedDocLabel,
	Msg_ConfChair(MsgConfChair.class),		// to the room: the new chair's JID (or null)
	Msg_ConfEnterComplete,
	Msg_VideoRecordRestart,
	Msg_ConfSendVideo,
	Msg_FileTransMessage,
	Msg_FileDownloadPath,
	Msg_FileTransClear,
	Msg_ChatMessage(MsgChatMessage.class),
	Msg_FileDownload(MsgFileDownload.class),	// taking an offered file
	Msg_ChatForbid,							// from the chair: Boolean, private chat forbidden to non-chairs
	Msg_FileTransForbid,					// from the chair: Boolean, sending files forbidden to non-chairs
	Msg_TransFileFailed,
	Msg_UploadFileComplete,
	Msg_CreateAudioUdp,
	Msg_CreateTransport,
	Msg_WannaEnter,
	Msg_DeviceAdd,
	Msg_DeviceRemove,
	Msg_ConfResume,
	Msg_TransStatus,
	Msg_SharedDocChange,
	Msg_RaisingHand(MsgRaisingHand.class),
	Msg_CallingName(MsgCallingName.class),
	Msg_ApplyChair(MsgApplyChair.class),
	Msg_UpdateUserList;

	// the class of the message that goes out under this type
	private final Class<?> mSentClass;

	Messages()
	{
		this(null);
	}

	Messages(Class<?> sent)
	{
		mSentClass = sent;
	}

	// the frame type of a message the room sends
	public static Messages Of(Serializable msg)
	{
		for (Messages m : values())
		{
			if (m.mSentClass == msg.getClass())
			{
				return m;
			}
		}
		return null;
	}
}
