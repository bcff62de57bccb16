/*
 * Runs a bound service that delivers delayed notifications. scheduleNotification wraps the details
 * in a DelayedNotification, indexes it in mRunnables under each id, and posts it on the service's
 * Handler; cancelNotification unposts and unindexes runnables by id. When a runnable fires, it
 * routes the message either to the running game or to the status bar, then removes itself from the
 * index. checkEmptyLists then stops the service once no lists remain and no client is bound. The
 * id map also serves as the lock for itself and its sets.
 */
package com.mirevo.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PhobicNotificationService extends Service
{
	/**
	 * Maps each id to the runnables scheduled under it. A runnable scheduled with several ids
	 * appears in each of their sets.
	 */
	private Map<String,Set<Runnable>>	mRunnables		= new HashMap<String,Set<Runnable>>();
	/**
	 * Gives each posted system notification a fresh id, so later posts add to the status bar
	 * instead of replacing earlier ones.
	 */
	private AtomicInteger				mCount			= new AtomicInteger(0);
	/**
	 * Bound clients are tracked by intent filter equality; the service stops itself only when this
	 * set is empty and no lists remain.
	 */
	private Set<Intent.FilterComparison>	mBoundIntents	= new HashSet<Intent.FilterComparison>();
	private NotificationManager			mNotificationManager;
	/**
	 * Set while cancelAllNotifications walks the key set, so that cancelNotification leaves the
	 * map's keys alone until the bulk clear.
	 */
	private boolean						mRemovingAll	= false;

	@Override
	public void onCreate()
	{
		mNotificationManager = (NotificationManager)getSystemService(
				NOTIFICATION_SERVICE);

		Logger.i("PhobicNotificationService created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.v("PhobicNotificationService received start id " + startId + ": "
				+ intent);

		// START_NOT_STICKY means the system will not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		Logger.i("PhobicNotificationService stopped");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		mBoundIntents.add(new Intent.FilterComparison(intent));
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		mBoundIntents.remove(new Intent.FilterComparison(intent));

		checkEmptyLists();

		// Returning false means onRebind is not called for later binds.
		return false;
	}

	public Map<String,Set<Runnable>> getNotifications()
	{
		return mRunnables;
	}

	private Set<Runnable> getList(String id)
	{
		// Creates an empty set for an unknown id, so callers always get a non-null set to iterate
		// or modify.
		synchronized (mRunnables)
		{
			if (!mRunnables.containsKey(id))
				mRunnables.put(id, new HashSet<Runnable>());
			return mRunnables.get(id);
		}
	}

	private void checkEmptyLists()
	{
		Set<String> empty = new HashSet<String>();
		synchronized (mRunnables)
		{
			Set<String> keys = mRunnables.keySet();
			for (String k : keys)
			{
				if (mRunnables.get(k).size() == 0)
				{
					Logger.v("Removing empty Notification List '" + k + "'");
					empty.add(k);
				}
			}
			// Removing through the key-set view drops those entries from the map itself.
			// Collecting them into empty first avoids changing the map while iterating it.
			keys.removeAll(empty);
		}

		if (mRunnables.isEmpty() && mBoundIntents.size() == 0)
		{
			Logger.v("Stopping Phobic Notification Service due to no pending notifications and no bound processes");
			stopSelf();
		}
	}

	public void scheduleNotification(	AndroidActivity activity,
										String[] ids,
										String text,
										long delay,
										String heroText,
										String heroIntentData,
										boolean hasHeroTimer,
										boolean isHeroWidgetOnly)
	{
		Date now = new Date();
		// The target time is fixed when scheduling; for example, a delay of 60000 gives the
		// wall-clock moment one minute from now.
		String timeLeftText = new Date(now.getTime() + delay).toString();
		Runnable runnable = new DelayedNotification(activity, ids, text, heroText, timeLeftText, heroIntentData, hasHeroTimer, isHeroWidgetOnly);
		synchronized (mRunnables)
		{
			for (String id : ids)
			{
				Logger.v("Added Notification: '" + id + "','" + text
						+ "' with delay " + delay);
				// The same runnable object is added under every id, so cancelling any one of those
				// ids stops it for all of them.
				getList(id).add(runnable);
			}
		}
		// Posting only after indexing means run() always finds itself in the lists it removes
		// itself from.
		mHandler.postDelayed(runnable, delay);
	}

	public void cancelNotification(final String id)
	{
		Logger.v("Cancelling Notification: '" + id + "'");

		synchronized (mRunnables)
		{
			// Each runnable under this id is unscheduled and stripped from every other id's set,
			// so no other list keeps a cancelled runnable.
			for (Runnable r : getList(id))
			{
				mHandler.removeCallbacks(r);
				for (String k : mRunnables.keySet())
				{
					if (k.compareTo(id) != 0)
						mRunnables.get(k).remove(r);
				}
			}
		}

		// During a bulk cancel the caller is iterating the key set, so removing the key here is
		// skipped and left to the clear in cancelAllNotifications.
		if (!mRemovingAll)
		{
			synchronized (mRunnables)
			{
				mRunnables.remove(id);
				checkEmptyLists();
			}
		}
	}

	public void cancelAllNotifications()
	{
		synchronized (mRunnables)
		{
			mRemovingAll = true;
			for (String id : mRunnables.keySet())
			{
				cancelNotification(id);
			}
			mRunnables.clear();
			mRemovingAll = false;
			checkEmptyLists();
		}
	}

	public class DelayedNotification implements Runnable
	{
		/**
		 * Held weakly so a pending notification does not keep the activity alive; a collected
		 * activity falls back to a status-bar notification.
		 */
		private WeakReference<AndroidActivity>	mActivity;
		private String[]						mIds;
		private String							mText;
		private String							mHeroText;
		private String							mTimeLeftText;
		private String							mHeroIntentData;
		private boolean							mHasHeroTimer;
		private boolean							mIsHeroWidgetOnly;

		public DelayedNotification(AndroidActivity activity, String[] ids,
				String text, String heroText, String timeLeftText, String heroIntentData, boolean hasHeroTimer, boolean isHeroWidgetOnly)
		{
			mActivity = new WeakReference<AndroidActivity>(activity);
			mIds = ids;
			mText = text;
			mHeroText = heroText;
			mTimeLeftText = timeLeftText;
			mHeroIntentData = heroIntentData;
			mHasHeroTimer = hasHeroTimer;
			mIsHeroWidgetOnly = isHeroWidgetOnly;
		}

		public void run()
		{
			// Widget-only entries show nothing but still drop out of the lists below.
			if(!mIsHeroWidgetOnly)
			{
				AndroidActivity activity = mActivity.get();
				// Only an activity that still exists, has an app and is awake gets the
				// notification in-game; otherwise a status-bar notification is posted.
				if (activity != null && activity.getApp() != null && activity.isAwake())
				{
					Logger.i(	"Passing Notification to App: '" + mText + "'");
					activity.runOnGameThread(new Runnable()
					{
						public void run()
						{
							PhobicNativeInterface.receivedNotification(mIds, mText, System
										.currentTimeMillis());
						}
					});
				}
				else
				{
					Logger.i("Posting Notification: '" + mText + "'");
					Notification notification = new Notification(R.drawable.notification, mText, System.currentTimeMillis());
	
					PendingIntent contentIntent = PendingIntent.getActivity(PhobicNotificationService.this, 0, new Intent(PhobicNotificationService.this, AndroidActivity.class), PendingIntent.FLAG_IMMUTABLE);
						
					// Auto-cancel dismisses the notification once tapped, and contentIntent opens
					// AndroidActivity.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(PhobicNotificationService.this, getText(R.string.app_name), mText, contentIntent);
	
					mNotificationManager.notify(mCount.getAndIncrement(), notification);
				}
			}

			// Removing itself under every id lets checkEmptyLists prune the emptied lists and
			// possibly stop the service.
			synchronized (mRunnables)
			{
				for (String id : mIds)
					getList(id).remove(this);
			}
			checkEmptyLists();
		}

		public String[] getIds()
		{
			return mIds;
		}

		public String getNotificationText()
		{
			return mText;
		}

		public String getHeroText()
		{
			return mHeroText;
		}
		
		public String getTimeLeftText()
		{
			return mTimeLeftText;
		}

		public String getHeroIntentData()
		{
			return mHeroIntentData;
		}

		public boolean hasHeroTimer()
		{
			return mHasHeroTimer;
		}

		public boolean isHeroWidgetOnly()
		{
			return mIsHeroWidgetOnly;
		}
	}

	private final IBinder		mBinder		= new LocalBinder();
	/**
	 * A Handler made with no Looper binds to the thread that constructs the service, so the
	 * runnables run there.
	 */
	private final Handler		mHandler	= new Handler();

	/**
	 * Clients in the same process cast the returned binder and call getService to reach this
	 * instance directly.
	 */
	public class LocalBinder extends Binder
	{
		PhobicNotificationService getService()
		{
			return PhobicNotificationService.this;
		}
	}
}
