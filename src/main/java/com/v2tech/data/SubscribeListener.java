package com.v2tech.data;

/** Subscription requests and answers from other users, called on the IM client's reading thread. */
public interface SubscribeListener {
	void unsubscribed(String userName);

	void unsubscribe(String userName);

	void subscribed(String userName);

	void subscribe(String userName, String mode);
}
