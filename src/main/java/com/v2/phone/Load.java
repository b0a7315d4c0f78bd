/*
 * Splash screen that first, on the main thread, starts LocalService, applies the saved language,
 * shows the app version, loads the server address into WebService and reads the saved credentials.
 * Three seconds later it decides where to go. With a saved username and server address it runs
 * LoginThread in the background while a second thread waits up to five seconds on the activity's
 * monitor. LoginThread sets mbLogin, mbWannaExit and the V2Application fields before calling
 * Notify. Without credentials it opens ConferenceList as unregistered at once. A login code of
 * -100 instead shows a dialog whose only button finishes the screen.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.webservice.ConferenceUser;
import com.v2.webservice.MachineBean;
import com.v2.webservice.WebService;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import v2av.VideoCaptureDevInfo;

import v2conf.LocalService;
import v2conf.V2Application;

/**
 * 程序欢迎界面，延时后自动跳转
 */
public class Load extends Activity {
	private static String mLogTag = "Load";
	private Intent mainIntent;
	
	/**
	 * Read from the "loadViewPage" preferences with default 1; only the value 5 takes the special
	 * branch, which rewrites it to 2.
	 */
	private int isFirst;
	SharedPreferences sharedPreference;

	private String sp_username = "";
	private String sp_password = "";
	private WebService webservice = WebService.GetWebServiceInstance();
	//登录成功
	private boolean mbLogin = false;
	//是否强制退出
	private boolean mbWannaExit = false;
	//显示结果
	private Handler mHandler = null;
	/**
	 * Kept so onPause can set its wannastop flag; null until a login is started.
	 */
	private LoginThread mLoginThread = null;
	//服务器列表
	private List<MachineBean> ServerList = null;
	//服务器列表
	private List<Map<String, Object>> mServerList = null;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("Load activity", "onCreate");
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.load);

		// Handler on the main looper; besides showing result toasts it runs both startup
		// runnables, so they execute in posting order on the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case QUERY_ALL_AVAILABLE_SERVER_FAIL:
					{
						//无法连接无地址的服务器
						int resultCode = msg.arg1;
						// Turns the server result code carried in arg1 into a localized message.
						String errorTips = WebService.GetWebServiceResultCode(Load.this, resultCode);
						Toast.makeText(Load.this, errorTips, Toast.LENGTH_LONG)
								.show();
					}
						break;
						//无地址的服务器
				case NO_SERVER_INFO:
					{
						
						String ErrorMess = getString(R.string.no_server_info);
						Toast.makeText(Load.this, ErrorMess, Toast.LENGTH_LONG)
								.show();
					}
						break;

				default:
					break;
				}
			};
		};		

		// 利用handler启动服务，设置语言并读取登录信息
		Runnable runnableInit = new Runnable() {

			@Override
			public void run() {
				Log.i("wzl", "post zhi xing");
				Intent i = new Intent(getApplicationContext(),
						LocalService.class);

				// startService returns null when the service cannot be found; the outcome is only
				// logged and startup continues.
				ComponentName cn = startService(i);
				if (null != cn) {
					Log.d("Load activity", cn.toString());
				} else {
					Log.d("Load activity", "start service failed");
				}

				/*
				 * 每次进来读取上一次选择的语言
				 */
				sharedPreference = PreferenceManager
						.getDefaultSharedPreferences(Load.this);
				Resources resource = getResources();
				Configuration config = resource.getConfiguration();
				// Known codes map to fixed locales; "auto" (the default when nothing is saved) or
				// any unknown code falls back to the device default locale.
				String language = sharedPreference.getString("language", "auto");
				if (language.equals("zh")) {
					config.locale = Locale.CHINA;
				} else if (language.equals("tw")) {
					config.locale = Locale.TAIWAN;
				} else if (language.equals("en")) {
					config.locale = Locale.ENGLISH;
				} else if (language.equals("ja")) {
					config.locale = Locale.JAPAN;
				} else if (language.equals("kr")) {
					config.locale = Locale.KOREA;
				} else {
					config.locale = Locale.getDefault();
				}
				// 应用语言设置
				Load.this.getBaseContext().getResources()
						.updateConfiguration(config, null);

				PackageManager packageManager = getPackageManager();

				try { // 获取版本名
					PackageInfo packageInfo = packageManager.getPackageInfo(
							getPackageName(), 0);
					TextView tv_versionNumber = (TextView) findViewById(R.id.versionNumber);
					tv_versionNumber.setText(getString(R.string.version)

							+ "：" + packageInfo.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				SharedPreferences share = PreferenceManager
						.getDefaultSharedPreferences(Load.this);
				// Address and port fall back to fixed defaults when never saved; WebService is
				// initialized with the address before any login call can use it.
				V2Application.mServerIP = share.getString("mServerIP", "203.0.113.10");
				V2Application.mServerPort = share.getString("mServerPort", "8080");
				Load.this.webservice.Init(V2Application.mServerIP);
				
				/*
				 * 读取保存的用户名和密码
				 */
				SharedPreferences pref = Load.this
						.getSharedPreferences("V2conference", MODE_PRIVATE);
				// Empty strings mean no saved account, which later sends the user to the list as
				// unregistered.
				sp_username = pref.getString("sp_username", "");
				sp_password = pref.getString("sp_password", "");
			}
		};

		// Posted rather than run directly, so it executes after onCreate returns. runnableUi is
		// posted later on the same handler with a 3000 ms delay, so the credentials are loaded
		// before the login decision.
		mHandler.post(runnableInit);

		/*
		 * 引用handler的post机制，在三秒钟后执行run方法
		 */
		Runnable runnableUi = new Runnable() {

			@Override
			public void run() {

				SharedPreferences share = getSharedPreferences("loadViewPage",
						MODE_PRIVATE);
				isFirst = share.getInt("isFirst", 1);
				/**
				 * 跳转界面
				 */
				if (isFirst == 5) {
					SharedPreferences pref = getSharedPreferences(
							"loadViewPage", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putInt("isFirst", 2);
					editor.commit();

					Load.this.startActivity(mainIntent);

					Load.this.finish();
				} else {
					// Login is tried only when both a username and a server address are present;
					// an empty password does not prevent it.
					if (!"".equals(sp_username) && !"".equals(V2Application.mServerIP)) {
						/*
						 * 进入登录逻辑
						 */
						mLoginThread = new LoginThread();
						Thread thread = new Thread(mLoginThread);
						thread.start();
						
						// A second thread waits up to 5 seconds on this activity's monitor until
						// LoginThread calls Notify, then the list opens on the main thread: signed
						// in if login succeeded, else (refused or still running) as unregistered.
						new Thread() {
							public void run() {
								Wait(5000);
								runOnUiThread(new Runnable() {
									public void run() {
										//避免因为其他原因强制提示退出时，进入主界面
										if (!mbWannaExit) {
											mainIntent = new Intent(Load.this,
													ConferenceList.class);
											mainIntent.putExtra("isRegister", mbLogin ? "Registered" : "unRegister");
											Load.this.startActivity(mainIntent);
											Load.this.finish();
										}
									}
								});
							}
						}.start();
					} else {
						mainIntent = new Intent(Load.this,
								ConferenceList.class);
						mainIntent.putExtra("isRegister", "unRegister");
						Load.this.startActivity(mainIntent);
						Load.this.finish();
					}
				}
			}
		};
		// The delay keeps the splash on screen for three seconds before navigation.
		mHandler.postDelayed(runnableUi, 3000);
		//初始化设备
		VideoCaptureDevInfo.CreateVideoCaptureDevInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("wzl", "onResume");
	}
	
	//等待登录返回
	private void Wait(int milisec)
	{
		// wait must hold this activity's monitor, the same one Notify locks; an interrupt just
		// ends the wait early.
		synchronized(this)
		{
			try{
				 wait(milisec);
			}catch(InterruptedException ex)
			{
			    
			}
		}
	}
	/**
	 * Wakes one thread blocked in Wait; called by LoginThread only after its result flags are set.
	 */
	private void Notify()
	{
		synchronized (this) 
		{
			notify();
		}
	}
	//弹出对话框，提示退出
	private void popupDialogExit(String message)
	{
		// The dialog cannot be canceled, so back or an outside tap cannot dismiss it; its button
		// finishes Load without opening the list.
		new AlertDialog.Builder(this).setTitle(R.string.common_exit)
	      .setCancelable(false).setMessage(message)
	      .setPositiveButton(R.string.common_exit, new DialogInterface.OnClickListener()
	      {
	      public void onClick(DialogInterface dialoginterface, int i)
	      {
	    	  Load.this.finish();
	      }}).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		// Back is consumed, so the user cannot leave the splash before navigation.
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
		// Stops a login that returns after the screen is paused from showing the delayed exit
		// dialog.
		if (mLoginThread != null) {
			mLoginThread.wannastop = true;
		}
		super.onPause();
	}
	// 登录线程
	class LoginThread implements Runnable
	{	
		/**停止*/
		private boolean wannastop = false;

		@Override
		public void run() {
			
			// Blocking network call on this background thread: 0 means success, -100 forces an
			// exit, and any other value is a failure.
			int resultCode = webservice.LoginOrQuery(V2Application.mServerIP, sp_username,
					sp_password, 0, null);
			
			if(resultCode != 0)
			{
				if(resultCode == -100)
				{
					// Set before Notify so that the waiting thread, once woken, does not open the
					// conference list.
					mbWannaExit = true;
					// The dialog is built through the main handler because UI work must run on the
					// UI thread; wannastop is checked when the posted runnable runs, 100 ms later.
					mHandler.postDelayed(new Runnable() {
				    	
				    	@Override
				    	public void run() {
				    		if(!wannastop)
				    			Load.this.popupDialogExit(getString(R.string.mobilecode__100));
				    	}
				    },100);
				}
				else
				{
					//remove user info in preference
					SharedPreferences pref = getSharedPreferences("V2conference", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.clear();
					editor.commit();
					mbLogin = false;
				}
				
				Notify();
				
			}else 
			{
				// 请求服务器获取用户信息，取得用户的真实姓名
				ConferenceUser userinfo = webservice.GetUserInfo(webservice.getmLoginedName());

				// The real name falls back to the login name when the server returns no user, or a
				// null or empty real name.
				if (userinfo != null && userinfo.getRealname() != null && !userinfo.getRealname().equals("")) 
				{
					V2Application.mRealName = userinfo.getRealname();
				}else {
					V2Application.mRealName = webservice.getmLoginedName();
					}
				V2Application.mUserName = sp_username;
				V2Application.mUserPass = sp_password;
				// Set before Notify so the waiting thread sees mbLogin true when it wakes.
				V2Application.mHasLogin = true;
				mbLogin = true;
				Notify();
			}
		}
	}
	
	private static final int QUERY_ALL_AVAILABLE_SERVER_FAIL = 1;
	private static final int NO_SERVER_INFO = 2;
}
