/*
 * Routes action bar, menu key and external storage queries to one helper chosen by API level, so
 * calls to newer APIs are made only on devices that have them. Each public method creates the
 * helper on first use and delegates to it. The Ice Cream Sandwich helper extends the Honeycomb
 * one, which extends the Gingerbread one, whose methods return false or do nothing.
 */
package com.mirevo.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.view.MenuItem;
import android.view.ViewConfiguration;

public class CompatibilityHelper {

	private static abstract class Helper {
		public abstract boolean externalStorageEmulated();

		public abstract boolean hasMenuButton(Activity activity);

		public abstract void showAsAction(MenuItem item, int flags);

		public abstract void showActionBar(Activity activity);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static class HelperIceCreamSandwich extends HelperHoneyComb {
		@Override
		public boolean hasMenuButton(Activity activity) {
			return ViewConfiguration.get(activity).hasPermanentMenuKey();
		}

		/**
		 * With a permanent menu key the action bar is hidden; otherwise the Honeycomb rule decides
		 * whether it is shown.
		 */
		@Override
		public void showActionBar(Activity activity) {
			if (ViewConfiguration.get(activity).hasPermanentMenuKey()) {
				if (activity.getActionBar() != null) {
					activity.getActionBar().hide();
				}
			} else {
				super.showActionBar(activity);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class HelperHoneyComb extends HelperGingerBread {
		@Override
		public boolean externalStorageEmulated() {
			return Environment.isExternalStorageEmulated();
		}

		@Override
		public void showAsAction(MenuItem item, int flags) {
			item.setShowAsAction(flags);
		}

		/**
		 * The bar is shown only when the show_actionbar resource is true or the app is debuggable;
		 * otherwise it is left as it is.
		 */
		@Override
		public void showActionBar(Activity activity) {
			if (activity.getResources().getBoolean(R.bool.show_actionbar)
					|| (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				if (activity.getActionBar() != null) {
					activity.getActionBar().show();
				}
			}
		}
	}

	private static class HelperGingerBread extends Helper {
		@Override
		public boolean externalStorageEmulated() {
			return false;
		}

		@Override
		public boolean hasMenuButton(Activity activity) {
			return false;
		}

		@Override
		public void showAsAction(MenuItem item, int flags) {

		}

		@Override
		public void showActionBar(Activity activity) {

		}

	}

	private static Helper helper;

	public static boolean externalStorageEmulated() {
		makeHelper();
		return helper.externalStorageEmulated();
	}

	public static boolean hasMenuButton(Activity activity) {
		makeHelper();
		return helper.hasMenuButton(activity);
	}

	/**
	 * Picks the helper from SDK_INT on the first call and reuses it on later calls, so the version
	 * check runs once.
	 */
	private static void makeHelper() {
		if (helper == null) {
			int version = Build.VERSION.SDK_INT;
			if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				helper = new HelperIceCreamSandwich();
			} else if (version >= Build.VERSION_CODES.HONEYCOMB) {
				helper = new HelperHoneyComb();
			} else {
				helper = new HelperGingerBread();
			}
		}
	}

	public static void showActionBar(Activity activity) {
		makeHelper();
		helper.showActionBar(activity);
	}

	public static void showAsAction(MenuItem item, int flags) {
		makeHelper();
		helper.showAsAction(item, flags);
	}

}
