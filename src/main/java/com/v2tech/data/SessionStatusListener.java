package com.v2tech.data;

/** Video invitations to and from contacts, called on the IM client's reading thread. */
public interface SessionStatusListener {
	void onSuccessful(String friendName);

	void onTimeout(String friendName);

	void onRejectCall(String friendName);

	void onNoResponse(String friendName);

	void onEndSessionCallback(String friendName);

	void onContactBusy(String friendName);

	void onCalling(String friendName);
}
