/*
 * Stand-in for the push channel behind the app's message.PushService. A real push channel keeps a
 * connection to the push provider; this plain in-process source keeps a queue of messages per courier
 * id, which anyone (a test, the backend stand-in) may offer to, and tells the one listener (the running
 * PushService) when a message arrives. Messages wait in the queue until they are polled.
 */
package push;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class PushChannel {

	/** One pushed message. */
	public static final class Message {
		public final String title;
		public final String content;

		Message(String title, String content) {
			this.title = title;
			this.content = content;
		}
	}

	private static final Map<String, Queue<Message>> queues = new HashMap<String, Queue<Message>>();
	private static Runnable listener;

	private PushChannel() {
	}

	/** Queues a message for the courier and tells the listener, on the caller's thread. */
	public static void offer(String courierId, String title, String content) {
		Runnable l;
		synchronized (PushChannel.class) {
			Queue<Message> queue = queues.get(courierId);
			if (queue == null) {
				queue = new LinkedList<Message>();
				queues.put(courierId, queue);
			}
			queue.add(new Message(title, content));
			l = listener;
		}
		if (l != null) {
			l.run();
		}
	}

	/** Takes the courier's oldest waiting message, or null when none waits. */
	public static synchronized Message poll(String courierId) {
		Queue<Message> queue = queues.get(courierId);
		return queue == null ? null : queue.poll();
	}

	/** Sets the one listener told of each offered message; null removes it. */
	public static synchronized void setListener(Runnable l) {
		listener = l;
	}
}
