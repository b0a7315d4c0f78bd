package com.v2tech.data;

/** Results of photo transfers. */
public interface AvatarListener {
	void uploadSuccessful(String file);

	void downloadSuccessful(String[] contacts);

	void errorOccured(int code);
}
