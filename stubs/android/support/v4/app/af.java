/*
 * Stand-in for the support library's notification builder under the name the app was built
 * against. It hands each call on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class af {
	private final Notification.Builder builder;

	public af(Context context) {
		builder = new Notification.Builder(context);
	}

	public af a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public af a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public af c(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	public af a(long when) {
		builder.setWhen(when);
		return this;
	}

	public af a(boolean ongoing) {
		builder.setOngoing(ongoing);
		return this;
	}

	public af a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public af b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
