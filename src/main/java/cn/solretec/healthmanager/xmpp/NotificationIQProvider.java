/*
 * Turns the XML of a notification IQ into a NotificationIQ object for Smack. parseIQ reads events
 * forward from the parser. It copies the text of the id, apiKey, title, message and uri child
 * elements into the object, and it stops at the closing notification tag.
 */
package cn.solretec.healthmanager.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The Class NotificationIQProvider parses Notification packets.
 * 
 */
public class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() {
		super();
	}

	/**
	 * Parses the notification IQ packet.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		boolean done = false;
		// Child elements with other names are skipped, and when one of the five elements is absent
		// its setter is never called.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("id".equals(parser.getName())) {
					notification.setId(parser.nextText());
				} else if ("apiKey".equals(parser.getName())) {
					notification.setApiKey(parser.nextText());
				} else if ("title".equals(parser.getName())) {
					notification.setTitle(parser.nextText());
				} else if ("message".equals(parser.getName())) {
					notification.setMessage(parser.nextText());
				} else if ("uri".equals(parser.getName())) {
					notification.setUri(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}
		return notification;
	}

}
