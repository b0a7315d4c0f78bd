/*
 * Exercises the IMInvokeMethods singleton. onCreate reads a saved server address, falling back to
 * the IM constant, and uses it for all three connection hosts with port 5444. It sets the photo
 * folder and then calls login. login signs in, requests photos for the contact list and attaches
 * contact, subscription and connection listeners that mostly log events. It then sends an
 * available presence. The other private methods each log in first and then run one feature: avatar
 * download, contact deletion, account creation, or audio and video invitations. Each attaches its
 * listener before the request whose callbacks it wants to see.
 */
package com.v2.method;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;

import com.v2.phone.R;
import com.v2tech.data.AvatarListener;
import com.v2tech.data.ContactChangeListener;
import com.v2tech.data.ContactUser;
import com.v2tech.data.SessionStatusListener;
import com.v2tech.data.SubscribeListener;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import v2av.ConfAV;

public class test extends Activity
{
	private static final String tag = "v2_android";
	/**
	 * Server constants. Only IM is read, as the fallback when no saved address exists.
	 */
	private static final String FILE = "203.0.113.30";
	private static final String IM = "203.0.113.30";
	private static final String CONF = "203.0.113.30";				
	/**
	 * Menu item ids, consecutive from Menu.FIRST.
	 */
	public final static int Item1 = Menu.FIRST;
	public final static int Item2 = Menu.FIRST + 1;
	public final static int Item3 = Menu.FIRST + 2;
	public final static int Item4 = Menu.FIRST + 3;
	
	public static test mConfActivity = null;	
	public ConfAV mConfAV;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
 
		Log.d(tag, "1111111111111111111111");
		String ip = PreferenceManager.getDefaultSharedPreferences(this).getString("mServerIP", IM); // the saved server
		IMInvokeMethods.getInstance().setConnectParams(ip, ip, ip,
				5444);
		
		// Sets the folder for contact photos under the external storage root.
		IMInvokeMethods.getInstance().setPhotoDirectory(Environment.getExternalStorageDirectory().getPath() + "//DCIM//Camera");
		
		login();
	}
	private void login()
	{
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		// Logs the login result. The contact name list is fetched after login, and photos are
		// requested for those names.
		Log.v(tag, String.valueOf(iim.login("444", "PASSWORD")));
		Log.v(tag, iim.getContactUserNameList() + "&&&&&&&&&&&");
		iim.loadPhotoFromServer(iim.getContactUserNameList());
		iim.addContactChangeListener(new ContactChangeListener() {
			
			@Override
			public void onPresenceChanged(Presence presence) {
				Log.v(tag, "*****" + presence.getDeviceStatus());
				Log.v(tag, StringUtils.parseName(presence.getFrom()) + 
					"'s current presence is " + presence.getType());
			}
			
			@Override
			public void onContactUpdate(String username) {
				Log.v(tag, username + " has been updated");
				// Looks the contact up twice so that a missing contact logs null instead of
				// calling getNickname on null.
				Log.v(tag, "iim.getContactUser(testuser123).getNickname(): " 
					+ (iim.getContactUser("testuser123") == null ? null : iim.getContactUser("testuser123").getNickname()));
			}
			
			@Override
			public void onContactDelete(String username) {
				Log.v(tag, username + " has been deleted");
				
			}
			
			@Override
			public void onContactAdd(String username) {
				Log.v(tag, username + " has been added");
				
			}
		});
		iim.addSubscribeListener(new SubscribeListener() {
			
			@Override
			public void unsubscribed(String userName) {
				Log.v(tag, userName + " has deleted you from his/her contact list");
				
			}
			
			@Override
			public void unsubscribe(String userName) {
				Log.v(tag, userName + " has denied your subscription");
				
			}
			
			@Override
			public void subscribed(String userName) {
				Log.v(tag, userName + " has accepted your subscription");
				
			}
			
			@Override
			public void subscribe(String userName, String mode) {
				Log.v(tag, userName + " wants you to be his/her contact at " +
						mode);
				// Every incoming subscription request is accepted at once into the group "My
				// Friends", passing the requester's name in both name arguments.
				iim.acceptSubscription(userName, userName, "My Friends");
			}
		});
		iim.addConnectionListener(new ConnectionListener() {
			
			@Override
			public void reconnectionSuccessful() {
				Log.v(tag, "reconnectionSuccessful...");
				
			}
			
			@Override
			public void reconnectionFailed(Exception e) {
				Log.v(tag, "reconnectionFailed...");
				
			}
			
			@Override
			public void reconnectingIn(int seconds) {
				Log.v(tag, "reconnectingIn...");
			}
			
			@Override
			public void reLoginSucessful() {
				Log.v(tag, "reLoginSucessful...");
				
			}
			
			@Override
			public void connectionClosedOnError(Exception e) {
				// A connection that closes on error is followed by an explicit logout.
				iim.logout();
				Log.v(tag, "connectionClosedOnError..." + e.getMessage());
			}
			
			@Override
			public void connectionClosed() {
				Log.v(tag, "connectionClosed...");
			}
		});
		
		// Presence is sent last, after all three listeners are attached, with the device status
		// set to "3".
		Presence p = new Presence(Presence.Type.available);
		p.setDeviceStatus("3");
		iim.changePresence(p);
	}
	/**
	 * 下载头像
	 */
	private void downloadAvatar() {
		IMInvokeMethods.getInstance().login("111", "PASSWORD");
		IMInvokeMethods.getInstance().changePresence(new Presence(Presence.Type.available));
		
		// The listener is added before loadPhotoFromServer, so its download and error callbacks
		// receive that request's results.
		IMInvokeMethods.getInstance().addAvatarListener(new AvatarListener() {
			
			@Override
			public void uploadSuccessful(String file) {
				Log.v(tag, "uploadSuccessful: " + file);
				
			}

			@Override
			public void downloadSuccessful(String[] contacts) {
				// Only contacts the client knows are logged. Names with no ContactUser are
				// skipped.
				for (String username : contacts) {
					ContactUser cu = IMInvokeMethods.getInstance().getContactUser(username);
					if (cu != null) {
						Log.v(tag, "contactuser " + cu.getUsername() + ": " + cu.getBigImage()
								+ " small: " + cu.getSmallImage());
					}
				}
				Log.v(tag, "downloadSuccessful: " + contacts);
			}

			@Override
			public void errorOccured(int code) {
				Log.v(tag, "errorCode: " + code);
			}
		});
		// Each user appears twice, once with an @BIG and once with an @SMALL suffix.
		IMInvokeMethods.getInstance().loadPhotoFromServer(new String[] { "testuser@BIG",
				"testuser@SMALL", 
				"testuser123@BIG", 
				"testuser123@SMALL",
				"testuser456@BIG", 
				"testuser456@SMALL"});
	}

	/**
	 * 删除联系人
	 */
	private void deleteContact() {
		IMInvokeMethods.getInstance().login("testuser", "PASSWORD");
		IMInvokeMethods.getInstance().deleteContact("testuser123");
		IMInvokeMethods.getInstance().changePresence(new Presence(Presence.Type.available));
	}
	
	/**
	 * 注册用户
	 */
	private void createAccount() {
		// A result of 0 from checkUserName is the only case that tries createAccount. Only 0 from
		// createAccount leads to login and presence.
		int result = IMInvokeMethods.getInstance().checkUserName("testuser789");
		Log.v(tag, "checkUsername: " + result);
		if(result == 0) {
			result = IMInvokeMethods.getInstance().createAccount("testuser789", "PASSWORD");
			if (result == 0) {
				IMInvokeMethods.getInstance().login("testuser789", "PASSWORD");
				IMInvokeMethods.getInstance().changePresence(new Presence(Presence.Type.available));
			}
		}
	}
	
	/**
	 * 音视频功能测试
	 */
	private void mediaOperate() {
		IMInvokeMethods.getInstance().login("testuser", "PASSWORD");
		
		// The session listener is attached before sendVideoInvite, so replies to that invite reach
		// it.
		IMInvokeMethods.getInstance().addSessionStatusListener(new SessionStatusListener() {
					@Override
					public void onSuccessful(String friendName) {
						Log.v(tag, friendName + " has accepted your invitation.");
					}
					
					@Override
					public void onTimeout(String friendName) {
						
					}
					
					@Override
					public void onRejectCall(String friendName) {
						Log.v(tag, friendName + " has rejected your invitation.");
						
					}
					
					@Override
					public void onNoResponse(String friendName) {
						
					}
					
					@Override
					public void onEndSessionCallback(String friendName) {
						Log.v(tag, friendName + " has end media room.");
					}
					
					@Override
					public void onContactBusy(String friendName) {
						
					}
					
					@Override
					public void onCalling(String friendName) {
						Log.v(tag, friendName + " invite you to join media room.");
						// Any incoming invitation is accepted automatically, from whoever sends
						// it.
						IMInvokeMethods.getInstance().acceptVideoInvite(friendName);
					}
				});
		IMInvokeMethods.getInstance().changePresence(new Presence(Presence.Type.available));
		IMInvokeMethods.getInstance().sendVideoInvite("testuser123");
	}
	
	
	 
}
