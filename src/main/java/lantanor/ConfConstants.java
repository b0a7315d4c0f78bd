package lantanor;

/**
 * 发言状态
 */
public enum ConfConstants
{
	Const_VoiceStop,		// 停止发言
	Const_VoiceAccept,		// 允许发言
	Const_VoiceRefuse_10,	// 发言中被停止
	Const_VoiceRefuse_0,	// 申请被拒绝
	Const_VoiceApply,		// 申请发言
	Const_VoiceMuteStatus,	// 全体禁言
	Const_VoiceAutoStatus	// 取消全体禁言
}
