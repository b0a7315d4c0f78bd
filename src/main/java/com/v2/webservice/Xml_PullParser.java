/*
 * Parses a web service response in one pass of a pull parser. Each public method asks Read for
 * every element of one tag name and copies each attribute map into a new bean. The three
 * conference methods share the same conf parsing. Element text and child content are ignored.
 */
package com.v2.webservice;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析 web service 的应答：每个 conf、server、user 元素是一项，属性即字段。
 * 错误应答 (<result code='..'/>) 不含这些元素，得到空列表。
 */
public class Xml_PullParser {

	public List<ConferenceBean> getCMSConferenceRoom(InputStream in) throws XmlPullParserException, IOException {
		List<ConferenceBean> list = new ArrayList<ConferenceBean>();
		for (Map<String, String> item : Read(in, "conf")) {
			ConferenceBean bean = new ConferenceBean();
			bean.mValues.putAll(item);
			list.add(bean);
		}
		return list;
	}

	/**
	 * Invitee and ML responses use the same conf element, so parsing is delegated unchanged.
	 */
	public List<ConferenceBean> getInviteeMeetingInfo(InputStream in) throws XmlPullParserException, IOException {
		return getCMSConferenceRoom(in);
	}

	public List<ConferenceBean> getMLConference(InputStream in) throws XmlPullParserException, IOException {
		return getCMSConferenceRoom(in);
	}

	public List<MachineBean> getCMSServerList(InputStream in) throws XmlPullParserException, IOException {
		List<MachineBean> list = new ArrayList<MachineBean>();
		for (Map<String, String> item : Read(in, "server")) {
			MachineBean bean = new MachineBean();
			bean.mValues.putAll(item);
			list.add(bean);
		}
		return list;
	}

	public List<ConferenceUser> getConferenceUser(InputStream in) throws XmlPullParserException, IOException {
		List<ConferenceUser> list = new ArrayList<ConferenceUser>();
		for (Map<String, String> item : Read(in, "user")) {
			ConferenceUser user = new ConferenceUser();
			user.mValues.putAll(item);
			list.add(user);
		}
		return list;
	}

	// 读出所有名为 tag 的元素的属性
	private List<Map<String, String>> Read(InputStream in, String tag) throws XmlPullParserException, IOException {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		// The input is decoded as UTF-8; malformed XML throws XmlPullParserException to the
		// caller.
		parser.setInput(in, "UTF-8");
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			// Matches the tag name at any depth, so nested or repeated elements each become their
			// own item, in document order.
			if (type == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
				Map<String, String> item = new HashMap<String, String>();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					// Only attributes are kept; an element with no attributes still adds an empty
					// item.
					item.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				items.add(item);
			}
		}
		return items;
	}
}
