package com.v2tech.data;

/** One contact of the signed-in user; the images are the paths of the downloaded photos (null until loaded). */
public class ContactUser {
	public String mUsername, mNickname, mBigImage, mSmallImage;

	public ContactUser(String username, String nickname) {
		mUsername = username;
		mNickname = nickname;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getBigImage() {
		return mBigImage;
	}

	public String getSmallImage() {
		return mSmallImage;
	}
}
