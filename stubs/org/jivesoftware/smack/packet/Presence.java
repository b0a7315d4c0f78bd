// Stand-in for the modified Smack's Presence (that Smack can't be had): a type, the sender's jid and its device status.
package org.jivesoftware.smack.packet;

public class Presence {
	public enum Type { available, unavailable }

	private Type mType;
	private String mFrom, mDeviceStatus;

	public Presence(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getDeviceStatus() {
		return mDeviceStatus;
	}

	public void setDeviceStatus(String status) {
		mDeviceStatus = status;
	}
}
