package v2conf.message;

import java.io.Serializable;

/**
 * Frame types of the conference connection, and the "MsgType" of the room's "v2message" broadcasts.
 * The room's receiver switches on the declaration order, so the order is fixed: the constants it
 * handles sit at their places, the client's own frames fill places it has no case for, and
 * Msg_Reserved* keep the other places.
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
	Msg_Reserved16,
	Msg_VideoClose,
	Msg_Reserved18,
	Msg_Reserved19,
	Msg_ConfUserUpdate,
	Msg_ConfVideoStatus,
	Msg_Reserved22,
	Msg_VoiceMuteAll,
	Msg_Reserved24,
	Msg_Reserved25,
	Msg_WbCtrl(MsgWbCtrl.class),
	Msg_Reserved27,
	Msg_Reserved28,
	Msg_ConfKick,
	Msg_ConfSync(MsgConfSync.class),
	Msg_VoiceAccept(MsgVoiceAccept.class),
	Msg_VoiceMute,
	Msg_VoiceApply(MsgVoiceApply.class),
	Msg_Reserved34,
	Msg_Reserved35,
	Msg_Reserved36,
	Msg_Reserved37,
	Msg_Reserved38,
	Msg_SharedDocEnd,
	Msg_SharedDocUpdate,
	Msg_Reserved41,
	Msg_SharedDocLabel,
	Msg_ConfChair(MsgConfChair.class),		// to the room: the new chair's JID (or null)
	Msg_Reserved44,
	Msg_Reserved45,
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
	Msg_Reserved57,
	Msg_UploadFileComplete,
	Msg_CreateAudioUdp,
	Msg_CreateTransport,
	Msg_Reserved61,
	Msg_Reserved62,
	Msg_WannaEnter,
	Msg_DeviceAdd,
	Msg_DeviceRemove,
	Msg_Reserved66,
	Msg_ConfResume,
	Msg_Reserved68,
	Msg_Reserved69,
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
