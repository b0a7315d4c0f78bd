/*
 * Serializable holder whose single field gives one of seven codes for why the leave happened.
 */
package v2conf.message;

import java.io.Serializable;

// Forced leave with its reason
public class MsgConfLeave implements Serializable
{
	public enum LeaveCode { NORMAL, SERVER_INTERRUPT, CONF_END, CONF_DELETED, CONF_PAUSED, LOGIN_ELSEWHERE, RECONNECT }

	public LeaveCode mLeaveCode;
}
