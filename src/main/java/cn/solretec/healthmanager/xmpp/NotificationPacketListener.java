/*
 * Turns each incoming notification IQ of type set into one broadcast intent that carries all five
 * fields plus the sender and packet id, then acknowledges it on the same connection. IQs of any
 * other type (get, result, error) are dropped with no broadcast and no reply.
 */
package cn.solretec.healthmanager.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Hands each notification IQ to NotificationReceiver as a SHOW_NOTIFICATION broadcast and answers
 * the IQ with a result.
 */
public class NotificationPacketListener implements PacketListener {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationPacketListener.class);

	private final Context context;

	private final XMPPConnection connection;

	public NotificationPacketListener(Context context, XMPPConnection connection) {
		this.context = context;
		this.connection = connection;
	}

	@Override
	public void processPacket(Packet packet) {
		// The cast holds because XmppManager registers this listener behind a PacketTypeFilter for
		// NotificationIQ.
		NotificationIQ notification = (NotificationIQ) packet;
		if (notification.getType() != IQ.Type.SET) {
			return;
		}
		Log.d(LOGTAG, "notification " + notification.toXML());
		Intent intent = new Intent(
				"cn.solretec.healthmanager.xmpp.SHOW_NOTIFICATION");
		intent.putExtra("NOTIFICATION_ID", notification.getId());
		intent.putExtra("NOTIFICATION_API_KEY", notification.getApiKey());
		intent.putExtra("NOTIFICATION_TITLE", notification.getTitle());
		intent.putExtra("NOTIFICATION_MESSAGE", notification.getMessage());
		intent.putExtra("NOTIFICATION_URI", notification.getUri());
		intent.putExtra("NOTIFICATION_FROM", notification.getFrom());
		intent.putExtra("PACKET_ID", notification.getPacketID());
		context.sendBroadcast(intent);
		// The result IQ keeps the notification's packet id and swaps its to and from addresses, so
		// the server can match the reply; it goes out only after the broadcast has been sent.
		connection.sendPacket(IQ.createResultIQ(notification));
	}
}
