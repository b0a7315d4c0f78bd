// Stand-in for the modified Smack's StringUtils (that Smack can't be had): only parseName.
package org.jivesoftware.smack.util;

public class StringUtils {
	/** The user part of a jid ("user@server/resource" gives "user"). */
	public static String parseName(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}
}
