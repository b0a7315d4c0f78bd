package com.v2tech.data;

import org.jivesoftware.smack.packet.Presence;

/** Changes to the signed-in user's contacts, called on the IM client's reading thread. */
public interface ContactChangeListener {
	void onPresenceChanged(Presence presence);

	void onContactUpdate(String username);

	void onContactDelete(String username);

	void onContactAdd(String username);
}
