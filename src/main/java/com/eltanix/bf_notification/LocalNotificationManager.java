/*
 * Schedules local notifications and stores them in a BFSSimpleSecureDataStore named after this
 * class. The store holds a HashSet of identifiers under "pending" and each notification under its
 * own identifier. notifyAt stores a record and arms one AlarmManager alarm for the earliest
 * unfired notification. When the alarm fires, ServiceImpl posts every due notification, grouped by
 * category. It marks each one fired with the shared notification id, informs native code and
 * re-arms the alarm. A fired id of -1 means pending and any other value means received. The
 * storage helpers are static synchronized, so they serialize on the class, and each one opens and
 * closes its own store.
 */
package com.eltanix.bf_notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.data.BFSSimpleSecureDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class LocalNotificationManager {

	/**
	 * Key of the set holding every stored identifier, fired or not; each identifier also keys its
	 * own record.
	 */
	private static final String TAG_PENDING = "pending";
	
	/**
	 * Uses wall-clock time, e.g. 60000 ms at now 1000 schedules the notification at 61000.
	 */
	public static boolean notifyIn(String category, String message, String[] data, long elapsedTimeMs) {
		long now = System.currentTimeMillis();
		return LocalNotificationManager.notifyAt(category, message, data, now + elapsedTimeMs);
	}
	
	/**
	 * The identifier is a random UUID, and the method always returns true. setAlarm recomputes
	 * across all pending notifications, so a new earlier one takes over the alarm.
	 */
	public static boolean notifyAt(String category, String message, String[] data, long timeMs) {
		Application application = ApplicationContext.getMainApplicationInstance();
		
		LocalNotification notification = new LocalNotification(UUID.randomUUID().toString(), category, message, data, timeMs);
		cacheNotification(application, notification);
		
		setAlarm(application);
		
		return true;
	}
	
	/**
	 * Only records whose fired id is still -1.
	 */
	public static LocalNotification[] getScheduledLocalNotifications() {
		Application application = ApplicationContext.getMainApplicationInstance();
		
		ArrayList<LocalNotification> internal = getPendingNotifications(application);
		
		LocalNotification[] notifications = new LocalNotification[internal.size()];
		internal.toArray(notifications);
		
		return notifications;
	}
	
	/**
	 * Returns whatever is stored under the identifier, fired or not.
	 */
	public static LocalNotification getScheduledLocalNotification(String identifier) {
		Application application = ApplicationContext.getMainApplicationInstance();
		return getNotification(application, identifier);
	}
	
	public static LocalNotification[] getReceivedLocalNotifications() {
		Application application = ApplicationContext.getMainApplicationInstance();
		
		ArrayList<LocalNotification> internal = getReceivedNotifications(application);
		
		LocalNotification[] notifications = new LocalNotification[internal.size()];
		internal.toArray(notifications);
		
		return notifications;
	}
	
	/**
	 * Works for fired and pending records alike; removeNotification also cancels a notification
	 * already posted for a fired record.
	 */
	public static void cancelScheduledLocalNotification(String identifier) {
		Application application = ApplicationContext.getMainApplicationInstance();
		
		LocalNotification notification = getNotification(application, identifier);
		if(notification != null)
			removeNotification(application, notification);
	}
	
	/**
	 * Records still pending (fired id -1) are left in place.
	 */
	public static void consumeReceivedLocalNotification(String identifier) {
		Application application = ApplicationContext.getMainApplicationInstance();
		
		LocalNotification notification = getNotification(application, identifier);
		if(notification != null && notification.getFiredNotificationId() != -1)
			removeNotification(application, notification);
	}
	
	/**
	 * Iterates a snapshot taken by getNotifications; each removal reopens the store.
	 */
	public static void consumeAllReceivedLocalNotifications() {
		Application application = ApplicationContext.getMainApplicationInstance();
		
		List<LocalNotification> notifications = getNotifications(application);
		for(LocalNotification notification : notifications) {
			if(notification.getFiredNotificationId() != -1)
				removeNotification(application, notification);
		}
	}
	
	/**
	 * The same intent and request code 0 yield a matching PendingIntent each time, so AlarmManager
	 * replaces the earlier alarm rather than adding one. RTC_WAKEUP takes wall-clock milliseconds,
	 * matching expirations built from currentTimeMillis. With nothing pending, no alarm is set.
	 */
	private static void setAlarm(Context context) {
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if(alarmManager != null) {
			
			LocalNotification notification = getNextPendingNotification(context);
			if(notification != null) {
				
				Intent intent = new Intent(context, ServiceImpl.class);
				PendingIntent alarmedIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, notification.getExpiration(), alarmedIntent);
			}
		}
	}
	
	/**
	 * Used both for new records and for rewriting updated ones; the set ignores duplicates, so
	 * re-caching only overwrites the record.
	 */
	private static synchronized void cacheNotification(Context context, LocalNotification notification) {
		
		BFSSimpleSecureDataStore data = getData(context);
		
		// Cache tag.
		Object obj = data.readObject(TAG_PENDING);
		HashSet<String> pending;
		if(obj == null)
			pending = new HashSet<String>();
		else
			pending = (HashSet<String>)obj;
		
		if(pending.contains(notification.getIdentifier()) == false)
			pending.add(notification.getIdentifier());
		
		data.writeObject(TAG_PENDING, pending);
		
		// Persist notification.
		data.writeObject(notification.getIdentifier(), notification);
		
		// Cleanup.
		data.flush();
		data.close();
	}
	
	/**
	 * A fired record's system notification is cancelled first; the store is changed only if the
	 * identifier is in the set.
	 */
	private static synchronized void removeNotification(Context context, LocalNotification notification) {
		
		if(notification.getFiredNotificationId() != -1)
			NotificationHandler.cancel(notification.getFiredNotificationId());
		
		BFSSimpleSecureDataStore data = getData(context);
		
		// Obtain tag.
		Object obj = data.readObject(TAG_PENDING);
		HashSet<String> pending;
		if(obj != null) {
			pending = (HashSet<String>)obj;
			if(pending.contains(notification.getIdentifier())) {
				
				// Remove from tag.
				pending.remove(notification.getIdentifier());
				data.writeObject(TAG_PENDING, pending);
				
				// Remove from storage.
				data.writeObject(notification.getIdentifier(), null);
				
				// Done.
				data.flush();
			}			
		}
		
		data.close();		
	}
	
	/**
	 * Linear scan for the smallest expiration among unfired records; on a tie, the first one in
	 * HashSet iteration order wins.
	 */
	private static synchronized LocalNotification getNextPendingNotification(Context context) {
		
		LocalNotification rVal = null;
		
		BFSSimpleSecureDataStore data = getData(context);
		
		// Find soonest pending time.
		Object obj = data.readObject(TAG_PENDING);
		HashSet<String> pending;
		if(obj != null) {
			
			pending = (HashSet<String>)obj;
			for(String tag : pending) {
				
				LocalNotification next = (LocalNotification)data.readObject(tag);
				if(next.getFiredNotificationId() == -1 &&
					(rVal == null ||
					 next.getExpiration() < rVal.getExpiration()))
					rVal = next;
			}
		}
		
		data.close();
		return rVal;
	}
	
	private static synchronized LocalNotification getNotification(Context context, String identifier) {
		BFSSimpleSecureDataStore data = getData(context);
		LocalNotification notification = (LocalNotification)data.readObject(identifier);		
		data.close();
		
		return notification;
	}
	
	/**
	 * Returns fired and unfired records alike and skips identifiers with no stored record.
	 */
	private static synchronized ArrayList<LocalNotification> getNotifications(Context context) {
		ArrayList<LocalNotification> pending = new ArrayList<LocalNotification>();
		
		BFSSimpleSecureDataStore data = getData(context);
		
		// Retrieve all stored notifications.
		Object obj = data.readObject(TAG_PENDING);
		HashSet<String> tags;
		if(obj != null) {
			
			tags = (HashSet<String>)obj;
			for(String tag : tags) {
				
				LocalNotification next = (LocalNotification)data.readObject(tag);
				if(next != null)
					pending.add(next);
			}
		}
		
		data.close();
		return pending;
	}
	
	private static synchronized ArrayList<LocalNotification> getReceivedNotifications(Context context) {
		ArrayList<LocalNotification> pending = new ArrayList<LocalNotification>();
		
		BFSSimpleSecureDataStore data = getData(context);
		
		// Retrieve all received notifications.
		Object obj = data.readObject(TAG_PENDING);
		HashSet<String> tags;
		if(obj != null) {
			
			tags = (HashSet<String>)obj;
			for(String tag : tags) {
				
				LocalNotification next = (LocalNotification)data.readObject(tag);
				if(next != null && next.getFiredNotificationId() != -1)
					pending.add(next);
			}
		}
		
		data.close();
		return pending;
	}
	
	private static synchronized ArrayList<LocalNotification> getPendingNotifications(Context context) {
		ArrayList<LocalNotification> pending = new ArrayList<LocalNotification>();
		
		BFSSimpleSecureDataStore data = getData(context);
		
		// Retrieve all pending notifications.
		Object obj = data.readObject(TAG_PENDING);
		HashSet<String> tags;
		if(obj != null) {
			
			tags = (HashSet<String>)obj;
			for(String tag : tags) {
				
				LocalNotification next = (LocalNotification)data.readObject(tag);
				if(next != null && next.getFiredNotificationId() == -1)
					pending.add(next);
			}
		}
		
		data.close();
		return pending;
	}
	
	/**
	 * A fresh store object per call; all share the same name, so every helper sees the same data.
	 */
	private static BFSSimpleSecureDataStore getData(Context context) {
		return new BFSSimpleSecureDataStore(context, LocalNotificationManager.class.getName());
	}

	/**
	 * Any broadcast delivered here rebuilds the alarm from stored data.
	 */
	public static class ReceiverImpl extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			LocalNotificationManager.setAlarm(context);
		}
	}
	
	/**
	 * IntentService handles each intent on a worker thread, one at a time.
	 */
	public static class ServiceImpl extends IntentService {

		public ServiceImpl() {
			super("LocalNotificationManager$ServiceImpl");
		}
		
		@Override
		protected void onHandleIntent(Intent intent) {
			
			// A snapshot, but the objects in it are the same ones updated below. Category members
			// marked fired in one pass therefore have a fired id set and are skipped by later
			// iterations.
			List<LocalNotification> localNotifications = getNotifications(this);
			long now = System.currentTimeMillis();
			
			for(LocalNotification notification : localNotifications) {
				
				// Find notifications that have expired.
				if(notification.getExpiration() <= now &&
						notification.getFiredNotificationId() == -1) {
					
					// Build local notification list.
					ArrayList<NotificationTimeMessagePair> messages = new ArrayList<NotificationTimeMessagePair>();
				
					NotificationTimeMessagePair p = new NotificationTimeMessagePair();
					p.m_message = notification.getMessage();
					p.m_expiration = notification.getExpiration();
					messages.add(p);
					
					// Query all others with the same category.
					int associatedNotificationId = -1;
					List<LocalNotification> categoryMatches = new ArrayList<LocalNotification>();
					// An empty category is posted alone. Otherwise fired or due records of the
					// same category join it, e.g. due A, B fired earlier with id 7, and due C all
					// post under id 7. Native code is informed only for A, because C is marked
					// fired here and skipped later.
					if(notification.getCategory().isEmpty() == false) {
						for(int i = 0; i < localNotifications.size(); ++i) {
							LocalNotification inner = localNotifications.get(i);
							if(inner.getCategory().equals(notification.getCategory()) &&
								(inner.getFiredNotificationId() != -1 || inner.getExpiration() <= now) &&
								inner != notification) {
								
								p = new NotificationTimeMessagePair();
								p.m_message = inner.getMessage();
								p.m_expiration = inner.getExpiration();
								messages.add(p);
								categoryMatches.add(inner);
								
								// If matches carry different fired ids, the last one in list order
								// is used.
								if(inner.getFiredNotificationId() != -1)
									associatedNotificationId = inner.getFiredNotificationId(); 
							}
						}
					}
					
					// Sort by expiration.
					Collections.sort(messages);
					
					List<String> messageList = new ArrayList<String>();
					for(int i = 0; i < messages.size(); ++i)
						messageList.add(messages.get(i).m_message);

					// Obtain an id.
					if(associatedNotificationId == -1)
						associatedNotificationId = NotificationHandler.reserveLocalNotificationId();
					
					// Create notifications.
					NotificationHandler.notifyNow(this, messageList, associatedNotificationId);
					
					// Update all participants in the category.
					for(int i = 0; i < categoryMatches.size(); ++i) {
						LocalNotification update = categoryMatches.get(i);
						update.setFiredNotificationId(associatedNotificationId);
						LocalNotificationManager.cacheNotification(this, update);
					}
					
					// Record this notification as having been received.
					notification.setFiredNotificationId(associatedNotificationId);
					LocalNotificationManager.cacheNotification(this, notification);
					
					// Inform listeners.
					LocalNotificationManager.nativeOnLocalNotificationReceived(notification);
				}
			}
			
			// Re-armed after the records are marked fired, so the next alarm targets the earliest
			// notification still pending.
			LocalNotificationManager.setAlarm(this);
		}
		
		private class NotificationTimeMessagePair implements Comparable<NotificationTimeMessagePair> {

			public String m_message;
			public long m_expiration;
			
			/**
			 * Orders by descending expiration, so the sorted list puts later messages first, e.g.
			 * 2000 before 1000.
			 */
			@Override
			public int compareTo(NotificationTimeMessagePair other) {
				if(m_expiration > other.m_expiration)
					return -1;
				else if(m_expiration == other.m_expiration)
					return 0;
				
				return 1;
			}	
		}
	}
	
	private static native void nativeOnLocalNotificationReceived(LocalNotification notification);
}
