/*
 * Singleton client for a conference-management SOAP service, built on ksoap2. Each call wraps a
 * numeric trade code and an XML "Package" string in a SOAP 1.1 request to a host stored by Init or
 * LoginOrQuery. Parsed results go into shared fields (room lists, invitee info, users, last
 * conference id) that screens read back through getters, and each call replaces them. Most public
 * operations take a WorkListener: if it is null the work runs on the calling thread and its code
 * is returned; otherwise a worker thread runs it, the method returns 0, and the code goes to
 * WorkComplete. LoginOrQuery supplies the name, password and host that later calls embed.
 */
package com.v2.webservice;

import android.content.Context;
import android.util.Log;

import com.v2.phone.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

import v2conf.V2Application;

public class WebService {
	
	final private String s_strHttpPrefix = "http://";
	/**
	 * Appended straight after the host, so the queryConference() endpoint uses this fixed port
	 * rather than V2Application.mServerPort.
	 */
	final private String s_strMLWSDLPath = ":23459/Service.wsdl";
	/**
	 * Joined as prefix + host + ":" + V2Application.mServerPort + this path by every trade-code
	 * call except user queries.
	 */
	private String s_strConfWSDLPath = "/Conf/services/ConferenceWebService?wsdl";
	
	private String s_strUserWSDLPath = "/Conf/services/UserWebService?wsdl";
	
	private static String mLogTag = "WebService";
	
	/**
	 * One parser instance is reused by every call, including calls made from worker threads.
	 */
	private Xml_PullParser xmlParser = new Xml_PullParser();

	/**
	 * Replaced, not appended to, by queryConference(), queryDeptConference and
	 * queryAllDeptConference, so it holds whichever of them last succeeded.
	 */
	private List<ConferenceBean> AllRoomList = new ArrayList<ConferenceBean>();
	private List<ConferenceBean> AllRoom = new ArrayList<ConferenceBean>();
	/**
	 * isMyRoom scans this list, and getMyRoomlist hands out the same instance.
	 */
	private List<ConferenceBean> MyRoomList = new ArrayList<ConferenceBean>();

	/**
	 * Reset to a new empty list at the start of every invitee query, so a failed query leaves it
	 * empty rather than stale.
	 */
	private List<ConferenceBean> InviteeMeetInfo = new ArrayList<ConferenceBean>();//会议信息
	
	/**
	 * Replaced only when the server list query gets back an XML list rather than a result code.
	 */
	private List<MachineBean> ServerList = new ArrayList<MachineBean>();//服务器列表
	
	/**
	 * Filled only by a user query with an empty username; it stays null until one has run.
	 */
	private List<ConferenceUser> mWebServiceUsers;
	
	/**
	 * Set by a user query with a non-empty name when a returned user has exactly that name;
	 * GetUserInfo clears it first.
	 */
	private ConferenceUser mMySelf;
	
	/**
	 * Shared by both conference helpers: it holds the code from the most recent create, modify or
	 * delete.
	 */
	private int resultCode = 0;
	
	/**
	 * Set true only when queryAllDeptConference gets a data reply while a non-empty name is
	 * stored. Create, modify, delete and a queryConference call without a host all refuse to run
	 * while it is false.
	 */
	private boolean mBIsLogin = false;
	
	private WorkListener mListener;
	private String mServiceName = "";
	/**
	 * Holds the id parsed from the last create that returned code 1; a failed create leaves the
	 * earlier value.
	 */
	private String mLastCreateConfID;
	
	/**
	 * Sent inside the XML of create, modify, delete and the all-department query.
	 */
	private String mLoninedPasswd;
	private String mLoginedName = "";
	
	/**
	 * Points to the worker that is running; set before start() and set to null by the worker at
	 * its end. A synchronous call sets it to null.
	 */
	private Thread mWorkThread;
	/**
	 * Created eagerly when the class loads, so GetWebServiceInstance never returns null.
	 */
	private static final WebService s_WebService = new WebService();
	
	private WebService() 
	{
		
	}
	
	public static WebService GetWebServiceInstance()
	{
		return s_WebService; 
	}
	
	public boolean IsLogin()
	{
		return mBIsLogin;
	}
	
	public void LogOut() {
		mBIsLogin = false;
	}
	
	
	public String getmLoginedName() {
		return mLoginedName;
	}

	public void setmLoginedName(String mLoginedName) {
		this.mLoginedName = mLoginedName;
	}

	public String GetLoginedPasswd()
	{
		return mLoninedPasswd;
	}
	
	public Thread GetLastWorkThread()
	{
		return mWorkThread;
	}
	
	/**
	 * Runs the user query on the calling thread. It returns null when the call fails or no
	 * returned user has exactly this name.
	 */
	public ConferenceUser GetUserInfo(String username) {
		mMySelf = null;
		Call_queryConferenceUsers(username);
		return mMySelf;
	}
	
	/**
	 * Only stores the host. Nothing is contacted until a query runs.
	 */
	public void Init(String sServiceName) {
		mServiceName = sServiceName;
	}
	
	/**
	 * Returns the raw "Result" string: "1" when rooms were parsed, null after a network error,
	 * "-1" after any other failure.
	 */
	public String queryConference() {

		return Call_queryAllAvailableConference();
	}

	public List<ConferenceBean> getAllRoomlist() {
		return AllRoomList;
	}

	public List<ConferenceBean> getAllRoom() {
		return AllRoom;
	}
	
	public List<ConferenceBean> getMyRoomlist() {
		return MyRoomList;
	}
	
	public List<MachineBean> getServerList() {
		return ServerList;
	}

	// 转义XML属性值中的特殊字符
	private static String escapeXml(String value) {
		// A null value passes through, and string concatenation then writes the text "null" into
		// the attribute.
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first; otherwise the "&" of each entity added later would
		// be escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c". All five characters are
		// escaped because values go inside single-quoted attributes.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** 查询所有可用会议 
	 */
	private String Call_queryAllAvailableConference() {

		// This endpoint uses the fixed port path and no WSDL port from V2Application.
		AndroidHttpTransport mlht = new AndroidHttpTransport(s_strHttpPrefix
				+ mServiceName + s_strMLWSDLPath);
		Log.i(mLogTag, "*** 查询会议 *** WSDL Address = " + s_strHttpPrefix
				+ mServiceName + s_strMLWSDLPath);

		final String SOAP_ACTION = "http://tempuri.org/queryConference";
		final String METHOD_NAME = "queryConference";

		String b_result = "";
		SoapObject request = new SoapObject("http://tempuri.org/ns.xsd",
				METHOD_NAME);
		// Request properties name the output fields ("Result", "conferencelist") that are read
		// back from the response below.
		request.addProperty("visible", false);
		request.addProperty("Result", "allLimitResult");
		request.addProperty("conferencelist", "allLimitLimitXML");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		mlht.debug = true;
		try {
			mlht.call(SOAP_ACTION, envelope);
			SoapObject resultSoapObj = (SoapObject) envelope.bodyIn;
			b_result = resultSoapObj.getProperty("Result").toString();
			Log.i(mLogTag, "*** 查询会议 *** b_result = " + b_result);

			// Only the result "1" leads to parsing; any other result string is returned without
			// touching AllRoomList.
			if ("1".equals(b_result)) {
				String xml = resultSoapObj.getProperty("conferencelist").toString();
				String roomXML = "";
				
				try {
					// The response characters are turned back into bytes as ISO-8859-1 and reread
					// as UTF-8, which recovers multibyte text that was read one byte per
					// character. If this throws, roomXML stays empty and the parser is given an
					// empty stream.
					roomXML = new String(xml.getBytes("ISO-8859-1"), "UTF-8");
					Log.i(mLogTag, "roomXML = " + roomXML);
				} catch (UnsupportedEncodingException e) {
					Log.i(mLogTag,"failed to change Stringbytes");
					e.printStackTrace();
				}

				// getBytes() with no argument encodes with the platform default charset before
				// parsing.
				ByteArrayInputStream stream = new ByteArrayInputStream(roomXML.getBytes());
				AllRoomList = xmlParser.getMLConference(stream);
				
			}

		} catch (IOException e) {
			Log.e(mLogTag, "IOException;"+ e.toString());
			// A network failure returns null, unlike the "-1" from the other failures, so callers
			// must check for null before comparing.
			b_result = null;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.e(mLogTag, "XmlPullParserException");
			b_result = "-1";
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(mLogTag, "Exception");
			b_result = "-1";
			e.printStackTrace();

		}
		return b_result;
	}
	
	
	public int queryAllAvailableServer() {

		// Trade code 10000 with an empty Package asks for the server list.
		int tradeCode = 10000;
		Log.i(mLogTag, "tradeCode = " + tradeCode + "--查询所有可用服务器列表:try to call");

		String xml = "<?xml version='1.0' encoding='UTF-8'?> <Package />";

		final String SOAP_ACTION = "http://webservices.cms.v2tech.com";
		final String METHOD_NAME = "getWebServiceResult";

		SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NAME);
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		AndroidHttpTransport confhtTemp = new AndroidHttpTransport(s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);

		Log.i(mLogTag, "***查询所有可用服务器 *** WSDL Address = " + s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		String b_result = "";
		int returesult = 0;
		confhtTemp.debug = true;

		try {
			confhtTemp.call(SOAP_ACTION, envelope);
			// A SOAP fault returns -1 without reading any property.
			if (envelope.bodyIn instanceof SoapFault) {
				returesult = -1;

			} else {
				SoapObject result = (SoapObject) envelope.bodyIn;
				b_result = result.getProperty("getWebServiceResultResult").toString();
				Log.i(mLogTag, "结果：b_result = " + b_result);
				// A reply whose characters 1 to 4 begin with "re" is taken as a result-code reply;
				// anything else is parsed as an XML server list. Example: "<re x='4012'/>" gives
				// "re x", which is a code reply, and parseString returns 4012. A reply shorter
				// than 5 characters throws StringIndexOutOfBoundsException, which this method does
				// not catch.
				if (b_result.substring(1, 5).startsWith("re")) {
					returesult = parseString(b_result);
				} else {
					ByteArrayInputStream stream = null;
					stream = new ByteArrayInputStream(b_result.getBytes());
					ServerList = xmlParser.getCMSServerList(stream);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			returesult = -1;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			returesult = -1;
		}
		// Returns 0 when the list was parsed, the server code for a code reply, and -1 for a
		// fault, network error or parse error.
		return returesult;
	}


	/**
	 * 查询部门下的当前会议
	 */
	public int queryDeptConference(String username) {
		// Trade code 12000 looks up the conferences in this user's department.
		int tradeCode = 12000;
		int returesult = 0;//初始化返回错误码.

		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<Package username='" + escapeXml(username) + "' webservicepwd='' />";

		final String SOAP_ACTION = "http://webservices.cms.v2tech.com";
		final String METHOD_NAME = "getWebServiceResult";

		SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NAME);
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		AndroidHttpTransport confhtTemp = new AndroidHttpTransport(s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		Log.i(mLogTag, "***查询部门下的当前会议 *** WSDL Address = " + s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		String b_result = "";
		confhtTemp.debug = true;

		try {
			confhtTemp.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			b_result = result.getProperty("getWebServiceResultResult")
					.toString();

			// Same code-reply test as the server query; a data reply replaces AllRoomList.
			if (b_result.substring(1, 5).startsWith("re")) {
				returesult = parseString(b_result);
			} else {
				Log.i(mLogTag, "结果：b_result = " + b_result);
				ByteArrayInputStream stream = null;
				stream = new ByteArrayInputStream(b_result.getBytes());
				AllRoomList = xmlParser.getCMSConferenceRoom(stream);
			}

		} catch (IOException e) {
			e.printStackTrace();
			returesult = -1;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			returesult = -1;
		}
		return returesult;
	}   
	
	public int queryConference(String servicename, String confid,WorkListener listener) {
		// a signed-in query without a service name asks the service signed in to
		final String host = servicename == null ? mServiceName : servicename;

		// A query with no host while not logged in fails with -100, both as the return value and
		// through the listener.
		int iResultCode = -100;
		
		mListener = listener;
		
		mWorkThread = null;
		
		if (servicename == null && mBIsLogin == false) {
			if (mListener != null)
			{
				mListener.WorkComplete(iResultCode);
			}
		} else {
			//同步调用
			if (mListener == null)
			{
				// Synchronous path: returns the invitee query code directly.
				iResultCode = Call_queryInviteeConference(host, confid);

			}
			else {
				// The worker reports to the listener parameter, not to mListener, so a later call
				// that replaces mListener does not redirect this result.
				mWorkThread = new Thread()
				{
					public void run() {
						listener.WorkComplete(Call_queryInviteeConference(host, confid));
						mWorkThread = null;
					};
				};
				
				mWorkThread.start();
				//异步调用
				iResultCode = 0;
			}
		}

		// Returns 0 once the worker has started, not the query result.
		return iResultCode;
	}

	public List<ConferenceBean> getConferenceInfo() {
		return InviteeMeetInfo;
	}

	public int Call_queryInviteeConference(String servicename, String confid) {

		int tradeCode = 8000;
		// Trade code 8000 looks up one conference by id. Unlike most calls, the host comes from
		// the parameter rather than mServiceName.
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package confid='"+escapeXml(confid)+"' webservicepwd='' />";

		final String SOAP_ACTION = "http://webservices.cms.v2tech.com";
		final String METHOD_NAME = "getWebServiceResult";

		SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NAME);
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		AndroidHttpTransport confhtTemp = new AndroidHttpTransport(s_strHttpPrefix
				+ servicename + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		confhtTemp.debug = true;
		String b_result = "";
		int iResult = 0;
		InviteeMeetInfo = new ArrayList<ConferenceBean>();
		try {

			confhtTemp.call(SOAP_ACTION, envelope);
			// The reply is parsed as invitee XML without a result-code check, so a code reply
			// reaches the parser too.
			SoapObject result = (SoapObject) envelope.bodyIn;
			b_result = result.getProperty("getWebServiceResultResult")
					.toString();
			ByteArrayInputStream stream = null;
			stream = new ByteArrayInputStream(b_result.getBytes());
			InviteeMeetInfo = xmlParser.getInviteeMeetingInfo(stream);

		} catch (IOException e) {
			e.printStackTrace();
			iResult = -100;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			iResult = -1;
		}
		// Returns 0 when parsing finished, -100 on a network error and -1 on a parse error.
		return iResult;
	}
	
	public String GetLastCreateConfID()
	{
		return mLastCreateConfID;
	}

	public int createConfernece(final String topic, final String subject,
			final String beginTime, final String endTime,
			final String chairpwd, final String confpwd, final String attendnum,
			final boolean hasPwd, final boolean clientconf, final WorkListener listener) {
		// Not logged in gives -100. The listener is told only when there is one; without one, the
		// caller just gets the return value.
		int iResultCode = -100;
		mListener = listener;
		mWorkThread = null;
		if (mBIsLogin == false) 
		{
			if (mListener != null)
			{
				iResultCode = -100;
				mListener.WorkComplete(iResultCode);
			}
		}
		else
		{
			if(mListener == null)
			{
				String[] result = Call_createConference(topic, subject, beginTime,
						endTime, chairpwd, confpwd, attendnum, hasPwd?1:0, clientconf?1:0).split("_");
				// The helper returns "code_confid". Example: "1_1234" splits to ["1","1234"], and
				// 1234 becomes mLastCreateConfID. "4012_" splits to ["4012"] because split drops
				// the trailing empty part, so result[1] is read only on success.
				if (result[0].equals("1"))
				{
					mLastCreateConfID = result[1];
				}
				
				// The synchronous path returns the server code itself, such as 1 for success.
				return Integer.parseInt(result[0]);
			}
			else 
			{
				mWorkThread = new Thread()
				{
					public void run() {
						String[] result = Call_createConference(topic, subject, beginTime,
								endTime, chairpwd, confpwd, attendnum, hasPwd?1:0, clientconf?1:0).split("_");
						if (result[0].equals("1"))
						{
							mLastCreateConfID = result[1];
						}
						// The listener gets the same parsed code that the synchronous path
						// returns.
						listener.WorkComplete(Integer.parseInt(result[0]));
						mWorkThread = null;
					};
				};
				mWorkThread.start();
				iResultCode = 0;
			}
		}
		return iResultCode;
	}
	
	/*
	 * 创建会议，返回 "返回码_confid"
	 */  
	private String Call_createConference(String topic, String subject,
								  String beginTime, String endTime, String chairpwd,
								  String confpwd, String attendnum, int hasPwd,
								  int clientConf) {

		
		// Speakers come from attendnum, capped at 9. If attendnum is not a number, speakers
		// default to 5 and attendnum itself is replaced by "5" before it is sent. Example: "12"
		// gives 9 speakers and attendnum "12".
		int speaknum = 5;
		//获取发言数量
		 try {  
		     speaknum = Integer.parseInt(attendnum);  
		     if(speaknum>9){//发言人数最多为9.
		    	 speaknum = 9;
		     }
		 } catch (Exception e) {
		     attendnum = "5";//默认为5  
		 }
		
		// Video count comes from the same attendnum, capped at 10, with no lower bound; zero or
		// negative values are sent as they are.
		int videonum = 5;
		//获取视频数量
		 try {  
			 videonum = Integer.parseInt(attendnum);  
		     if(videonum>10){//视频数据最多为10.
		    	 videonum = 10;
		     }
		 } catch (Exception e) { 
		 }
		
		 // When no password is wanted, fixed default chairman and attendee passwords replace
		 // whatever was passed in.
		 if(hasPwd == 0)
		 {
			 chairpwd = "111111";
			 confpwd = "222222";
		 }
		 
		
		// Trade code 1000 creates a conference; the logged-in name and password are sent with it.
		int tradeCode = 1000;//创建会议交易码
		
		// Integer values such as maxvideo and maxpersonspeak are inserted unescaped, since they
		// are digits only; all string values go through escapeXml.
		String xml = "<?xml version='1.0' encoding='UTF-8'?>" 
				+ "<Package username='"
				+ escapeXml(mLoginedName)+ "'" 
				+ " userpassword='"
				+ escapeXml(mLoninedPasswd) + "'" 
				+ " topic='"
				+ escapeXml(topic) + "'" 
				+ " chairmanpwd='"
				+ escapeXml(chairpwd)	+ "'" 
				+ " confuserpwd='"
				+ escapeXml(confpwd) + "'" 
				+ " content='"
				+ escapeXml(subject) + "'"
				+ " begintime='"
				+ escapeXml(beginTime) + "'"
				+ " endtime='"
				+ escapeXml(endTime) + "'"
				+ " attendnum='"
				+ escapeXml(attendnum) + "'"
				+ " bandwidth='256'"
				+ " maxvideo='"
				+ videonum + "'"
				+ " audiotype='3'"
				+ " mustreguser='0'"
				+ " confshow='1'"
				+ " driftds='0'"
				+ " confdrift='0'"
				+ " driftapp='0'"
				+ " extendpwd=''"
				+ " confmulti='0'" 
				+ " multipwd=''"
				+ " videotype='320x240'"
				+ " encrypt='0'" 
				+ " multinum='0'"
				+ " musthavepwd='1'"
				+ " clientconf='"
				+ clientConf + "'"
				+ " maxpersonspeak='"
				+ speaknum + "'"
				+ " driftpwd=''"
				+ " driftnum=''"
				+ " videocode='1'"
				+ " h323_videocode='3'"
				+ " h323_videotype='1'"
				+ " h323_bandwidth ='256'"
				+ " webservicepwd=''/>";
		
		// Returns "code_confid" on success and "code_" otherwise.
		return Call_ConfWebService(tradeCode, xml);
	}

	public int modifyConference(final String confid, final String attendnum, final String endtime,
			final String chairpwd, final String confpwd, final WorkListener listener) {
		// Same pattern as create: -100 when not logged in, 0 after starting a worker, or the
		// server code on the synchronous path.
		int iResultCode = -100;
		mListener = listener;
		mWorkThread = null;
		if (mBIsLogin == false) 
		{
			if (mListener != null)
			{
				iResultCode = -100;
				mListener.WorkComplete(iResultCode);
			}
		}
		else
		{
			if(mListener == null)
			{
				// Synchronous path: returns the modify result code directly.
				iResultCode = Call_ModifyConference(confid, attendnum, endtime, chairpwd, confpwd);
				return iResultCode;
			}
			else 
			{
				mWorkThread = new Thread()
				{
					public void run() {
						listener.WorkComplete(Call_ModifyConference(confid, attendnum, endtime, chairpwd, confpwd));
						mWorkThread = null;
					};
				};
				mWorkThread.start();
				iResultCode = 0;
			}
		}
		return iResultCode;
	}
	
	
	 /*
	 * 修改当前会议业务
	 */
	private int Call_ModifyConference(String confid,
			String attendnum, String endtime, String chairpwd, String confpwd) {
		// Trade code 3000 modifies a conference. clientconf is always sent as 1 here, whatever the
		// conference was created with.
		int tradeCode = 3000;
		
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package confid='"+escapeXml(confid)+"' "
				  +"username='" + escapeXml(mLoginedName) + "' "
				  +"userpassword='"+escapeXml(mLoninedPasswd)+"' "
				  +"chairmanpwd='"+escapeXml(chairpwd)+"' "
				  +"confuserpwd='"+escapeXml(confpwd)+"' " 
				  +" end_time='"+escapeXml(endtime)+"' "      
				  +"attendnum='"+escapeXml(attendnum)+"' " 
				  +"driftds='0' " 
				  +"driftpwd=''  " 
				  +"driftnum='' "
				  +"driftapp='0' "
				  +"confdrift='0' " 
				  +"extendpwd='' "
				  +"musthavepwd='1' "
				  +"clientconf='1' " 
				  +"confmulti='0' "
				  +"multinum='0'/>";

		AndroidHttpTransport ht = new AndroidHttpTransport(s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		Log.i(mLogTag, "***修改当前会议 *** WSDL Address = " + s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		// Returns the code from the shared helper, which also stores it in resultCode.
		int resultcode = Call_ConfSimpleWebService(ht,tradeCode,xml);
		return resultcode;
		
	} 

	 public int deleteConference(final String confid, final WorkListener listener)
	 {
		 // Not logged in gives -100; otherwise the code is returned, or 0 once a worker starts.
		 int iResultCode = -100;
			mListener = listener;
			mWorkThread = null;
			if (mBIsLogin == false) 
			{
				if (mListener != null)
				{
					iResultCode = -100;
					mListener.WorkComplete(iResultCode);
				}
			}
			else
			{
				if(mListener == null)
				{
					iResultCode = Call_DeleteConference(confid);
					return iResultCode;
				}
				else 
				{
					mWorkThread = new Thread()
					{
						public void run() {
							listener.WorkComplete(Call_DeleteConference(confid));
							mWorkThread = null;
						};
					};
					mWorkThread.start();
					iResultCode = 0;
				}
			}
			return iResultCode;
	 }
	 
	 /**
		 * 删除当前会议
		 */
	private int Call_DeleteConference(String confid) {
			
			 // Trade code 4000 deletes the conference with this id, using the stored login name
			 // and password.
			 int tradeCode = 4000;//删除会议交易码
			 
			 String xml = "<?xml version='1.0' encoding='UTF-8'?><Package confid='"+escapeXml(confid)+"' "
						 +"username='"+escapeXml(mLoginedName)+"' "
						 +"userpassword='"+escapeXml(mLoninedPasswd)+"' "
						 +"reservetype='1'/>";
						 
			AndroidHttpTransport ht = new AndroidHttpTransport(s_strHttpPrefix
					+ mServiceName + ":" + V2Application.mServerPort
					+ s_strConfWSDLPath);
			Log.i(mLogTag, "***删除会议 *** WSDL Address = " + s_strHttpPrefix
					+ mServiceName + ":" + V2Application.mServerPort
					+ s_strConfWSDLPath);
			
			// Returns the code from the shared helper: -100 for network or unexpected errors, -1
			// for parse errors.
			int result_code = Call_ConfSimpleWebService(ht,tradeCode,xml);
			
			return result_code;
		}
		 
	 
		/**
		* 查询与会者
		*/
	public int queryConferenceUsers(final String username, final WorkListener listener) {
		// Stays 0 when a worker is started; only the synchronous path returns the query status.
		int iResultCode = 0;
		mListener = listener;
		mWorkThread = null;

		if(mListener == null)
		{
			iResultCode = Call_queryConferenceUsers(username);
		}
		else 
		{
			mWorkThread = new Thread()
			{
				public void run() {
					listener.WorkComplete(Call_queryConferenceUsers(username));
					mWorkThread = null;
				};
			};
			mWorkThread.start();
		}
		return iResultCode;
	}
	
	public int Call_queryConferenceUsers(String username) {

		 // User queries use the user WSDL path instead of the conference one.
		 AndroidHttpTransport userht = new AndroidHttpTransport(s_strHttpPrefix + mServiceName + ":" + V2Application.mServerPort + s_strUserWSDLPath);
		 Log.i(mLogTag, "***查询用户 *** WSDL Address = " + s_strHttpPrefix + mServiceName + ":" + V2Application.mServerPort + s_strConfWSDLPath);
		 int tradeCode = 300;//用户信息查询交易码
		 int queryStatus = 0;
		 // Trade code 300 looks users up by name; an empty key asks for every user.
		 String xml = "<?xml version='1.0' encoding='UTF-8'?><Package query='username' key='"+escapeXml(username)+"' />"; 

		 final String SOAP_ACTION = "http://webservices.cms.v2tech.com";
		 final String METHOD_NAME = "getWebServiceResult"; 
		 
		 SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NAME);
		 request.addProperty("tradeCode", tradeCode);
		 request.addProperty("xml", xml);
		 request.addProperty("webservicepass", "");
		 SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		 envelope.dotNet = true;
		 envelope.setOutputSoapObject(request);
		 userht.debug = true;

		 try
		 {
			userht.call(SOAP_ACTION, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			String b_result = result.getProperty("getWebServiceResultResult").toString();
			ByteArrayInputStream stream = null;
			stream = new ByteArrayInputStream(b_result.getBytes());

			List<ConferenceUser> mTempUsers = xmlParser.getConferenceUser(stream);
			//如果username为"",则说明是请求所有用户，以便创建会议时可以使用.
			if(username.equals("")){
				// An empty name stores the whole list for getWebServiceUsers. A null name throws a
				// NullPointerException here, which the generic catch turns into -1.
				mWebServiceUsers = mTempUsers;
			}else{ //已过滤关键字，说明是请求当前用户信息，从结果中找出同名用户
				// Only an exact name match is kept, and the first match wins. mMySelf is not
				// cleared here, so without a match it keeps whatever value it had before.
				if(mTempUsers.size()>=1){
					for(ConferenceUser conferenceUser:mTempUsers){
						if(username.equals(conferenceUser.getUsername())){
							mMySelf =  conferenceUser;
							break;
						}
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			queryStatus = -1;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			queryStatus = -1;
		} catch(Exception e){
			e.printStackTrace();
			queryStatus = -1;
		}

		// Returns 0 whenever the call and parsing finished, even if no user matched.
		return queryStatus;
	}
	
	public List<ConferenceUser> getWebServiceUsers(){
		return mWebServiceUsers;
	}

	private String Call_ConfWebService(int tradeCode, String xml) {
		AndroidHttpTransport ht = new AndroidHttpTransport(s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		Log.i(mLogTag, "***创建会议 *** WSDL Address = " + s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);
		
		final String SOAP_ACTION = "http://webservices.cms.v2tech.com";
		final String METHOD_NAME = "getWebServiceResult";

		SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NAME);
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		ht.debug = true;
		String b_result="";
		
		try {			
			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			b_result = result.getProperty("getWebServiceResultResult")
					.toString();
				
			// The code is read from between the first and last single quote of the reply.
			resultCode = parseString(b_result);//解析返回码
			if(resultCode == 1){//表示返回值表示成功

				//从返回结果xml中截出<confid>...</confid>之间的confid，返回值格式为 "1_confid"
				String confid = b_result.substring(b_result.indexOf("<confid>") + "<confid>".length(), b_result.indexOf("</confid>"));

				// Example: code 1 with "<confid>77</confid>" in the reply gives "1_77". If the
				// reply has no confid tags, the substring call throws a runtime exception, and
				// this method does not catch it.
				b_result = resultCode +"" +"_"+confid;
			}
			else{
				b_result = resultCode +"" +"_";
			}
			
		} catch (IOException e) {
			// A network failure is reported as "-100_", which createConfernece parses back to
			// -100.
			resultCode = -100;
			b_result = resultCode +"" +"_";
    		
			e.printStackTrace();
			
		} catch (XmlPullParserException e) {
			// A parse failure reports "-1_" without updating resultCode.
			b_result = "-1_";
			e.printStackTrace();
		}

		return b_result;
	}

	private int Call_ConfSimpleWebService(AndroidHttpTransport ht, int tradeCode,
			String xml)
	{
		final String SOAP_ACTION = "http://webservices.cms.v2tech.com";
		final String METHOD_NAME = "getWebServiceResult";

		SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NAME);
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		ht.debug = true;
		String b_result;
		try {
			ht.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			b_result = result.getProperty("getWebServiceResultResult").toString();

			// A quote-less reply yields -1. Non-numeric text between the quotes throws
			// NumberFormatException, which the generic catch maps to -100.
			resultCode = parseString(b_result);//解析返回码

		} catch (IOException e) {

			// Network errors and unexpected runtime errors both map to -100; only parse errors
			// give -1.
			resultCode = -100; //只处理网络错误

			e.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			resultCode = -1;
		} catch(Exception e){
			e.printStackTrace();
			resultCode = -100;
		}
		return resultCode;
	}

	public int LoginOrQuery(String servicename, String username, String password, final int flag, WorkListener listener)
	{
		mListener = listener;
		// Name, password and host are stored before the query, so later calls use them even if
		// this login fails.
		mLoginedName = username;
		mLoninedPasswd = password;
		mWorkThread = null;
		Init(servicename);
		int result = 0;
		
		if (mListener == null) {
			// Synchronous path: returns the result of the department query on the calling thread.
			result = queryAllDeptConference(flag);
		}
		else 
		{
			mWorkThread = new Thread()
			{
				public void run() {
					// The worker defaults to -1 and catches runtime errors, so the listener is
					// always called, even when the query throws.
					int result = -1;
					try {
						result = queryAllDeptConference(flag);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					listener.WorkComplete(result);
					mWorkThread = null;
				};
			};
			mWorkThread.start();			
		}
		return result;
	}
	
	private int Call_Login()
	{
		return 0;
	}
	
	
	
	
	/**
	 * 解析返回串中第一个与最后一个单引号之间的返回码，无法截取时返回-1。
	 */
	private int parseString(String s)
	{
		int i_result;
		// Example: "code='4012'" gives start 6 and end 10, so the result is 4012. With no quote,
		// start is 0 and end is -1, so the result is -1. With two quoted values, as in "a='1'
		// b='2'", the text "1' b='2" throws NumberFormatException.
		int start = s.indexOf("'")+1;
		int end = s.lastIndexOf("'");
		if(end > start) i_result = Integer.parseInt(s.substring(start, end));
		else i_result = -1;
		return i_result;
	}
	
	public boolean isMyRoom(String sConfid)
	{
		boolean bResult = false;
		// Linear scan that stops at the first room whose id equals sConfid.
		for (int i = 0; i < MyRoomList.size(); i++) {
			if (MyRoomList.get(i).getConfid().equals(sConfid)) {
				bResult = true;
				break;
			}			
		}
		return bResult;
	}
	
	/**
	 * 查询所有会议
	 * @return 0 - 成功，其它失败
	 */
	public int queryAllDeptConference(final int flag) {
		// Trade code 11000 sends the stored credentials; flag is passed through as isqueryconf.
		int tradeCode = 11000;//查询所有部门会议
		
		// Stays -1 if the call throws an IOException or parse error, so those failures return -1.
		int i_result = -1;
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package username='"+escapeXml(mLoginedName)
                +"' userpasswd='"+escapeXml(mLoninedPasswd)+"' "
                +"isqueryconf='"+flag+"' />";
		
		AndroidHttpTransport ht = new AndroidHttpTransport(s_strHttpPrefix
				+ mServiceName + ":" + V2Application.mServerPort
				+ s_strConfWSDLPath);

		// try to call
		final String SOAP_ACTION = "http://webservices.cms.v2tech.com";
		final String METHOD_NAME = "getWebServiceResult";

		SoapObject request = new SoapObject(SOAP_ACTION, METHOD_NAME);
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		ht.debug = true;
		String b_result = "";
		
		try {
			ht.call(SOAP_ACTION, envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;
			b_result = result.getProperty("getWebServiceResultResult")
					.toString();
			// A code reply returns the parsed code and leaves mBIsLogin as it was; it does not log
			// the user out.
			if (b_result.substring(1, 5).startsWith("re")) {
				i_result = parseString(b_result);

			} else {
			    // Any data reply counts as a login when a name is stored; with an empty name the
			    // data is still parsed but the login flag is cleared.
			    if (!"".equals(mLoginedName)) {
                    mBIsLogin = true;
                }else {
                    mBIsLogin = false;
                }
				Log.i(mLogTag, "结果：b_result = " + b_result);
				ByteArrayInputStream stream = null;
				stream = new ByteArrayInputStream(b_result.getBytes());
				AllRoomList = xmlParser.getCMSConferenceRoom(stream);
				// Success is 0 here, unlike create, which treats server code 1 as success.
				i_result = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return i_result;
	}
	
	/**
	 * 获取错误码描述
	 */
	public static String GetWebServiceResultCode(Context context, int code)
	{
		String sCodeDesc = "";
		Log.i(mLogTag, "错误码 code = " + code);
		// 4013 is shown with the 4012 message.
		if (code == 4013) {
			code = 4012;
		}
		switch(code){
		case -100:
			sCodeDesc=context.getString(R.string.mobilecode__100);
			break;
		case -1:
			sCodeDesc=context.getString(R.string.mobilecode__1);
			break;
		case 3000:
			sCodeDesc=context.getString(R.string.servicecode_3000);
			break;
		case 4012:
			sCodeDesc=context.getString(R.string.servicecode_4012);
			break;
		case 4013:
			sCodeDesc=context.getString(R.string.servicecode_4013);
			break;
		case 4015:
			sCodeDesc=context.getString(R.string.servicecode_4015);
			break;
		case 4051:
			sCodeDesc=context.getString(R.string.servicecode_4051);
			break;
		case 6000:
			sCodeDesc=context.getString(R.string.servicecode_6000);
			break;
		case 40001:
			sCodeDesc=context.getString(R.string.servicecode_40001);
			break;
		case 40013:
			sCodeDesc=context.getString(R.string.servicecode_40013);
			break;
		case 40020:
			sCodeDesc=context.getString(R.string.servicecode_40020);
			break;
		case 40040:
			sCodeDesc=context.getString(R.string.servicecode_40040);
			break;
		case 100001:
			sCodeDesc=context.getString(R.string.servicecode_100001);
			break;
		case 100007:
			sCodeDesc=context.getString(R.string.servicecode_100007);
			break;
		case 100009:
			sCodeDesc=context.getString(R.string.servicecode_100009);
			break;
		// Both codes share one message.
		case 160032:
		case 401760:
			sCodeDesc=context.getString(R.string.servicecode_160032);
			break;
		case 190013:
			sCodeDesc=context.getString(R.string.servicecode_190013);
			break;
		case 190019:
			sCodeDesc=context.getString(R.string.servicecode_190019);
			break;
		case 401608:
			sCodeDesc=context.getString(R.string.servicecode_401608);
			break;
		case 401609:
			sCodeDesc=context.getString(R.string.servicecode_401609);
			break;
		case 401610:
			sCodeDesc=context.getString(R.string.servicecode_401610);
			break;
		case 401611:
			sCodeDesc=context.getString(R.string.servicecode_401611);
			break;
		case 401616:
			sCodeDesc=context.getString(R.string.servicecode_401616);
			break;
		case 401617:
			sCodeDesc=context.getString(R.string.servicecode_401617);
			break;
		case 401618:
			sCodeDesc=context.getString(R.string.servicecode_401618);
			break;
		case 401629:
			sCodeDesc=context.getString(R.string.servicecode_401629);
			break;
		case 401639:
			sCodeDesc=context.getString(R.string.servicecode_401639);
			break;
		case 401735:
			sCodeDesc=context.getString(R.string.servicecode_401735);
			break;
		case 401748:
			sCodeDesc=context.getString(R.string.servicecode_401748);
			break;
		case 406225:
			sCodeDesc=context.getString(R.string.servicecode_406225);
			break;

		default:
			// Unknown codes get a generic message followed by the number, for example the unknown
			// prefix plus "12345".
			sCodeDesc=context.getString(R.string.mobilecode__unknow)+code;
			break;
		}
		return sCodeDesc;
	}
	
}
