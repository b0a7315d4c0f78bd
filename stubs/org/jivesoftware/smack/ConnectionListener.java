// Stand-in for the modified Smack's ConnectionListener (that Smack can't be had): what the IM test screen implements.
package org.jivesoftware.smack;

public interface ConnectionListener {
	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionSuccessful();

	void reconnectionFailed(Exception e);

	void reLoginSucessful();
}
