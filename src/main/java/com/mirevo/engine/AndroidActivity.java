/*
 * Hosts the native engine: onCreate builds AndroidApp (which builds the PhobicNativeInterface), names
 * the log after the activity's package, and puts the main SurfaceView on screen. Engine calls run on
 * one game thread: runOnGameThread queues there, the surface callbacks go to AndroidApp.surface* there
 * and, while a surface exists, runGameTick runs there over and over. Android's lifecycle, touch, back,
 * menu, focus, orientation and low-memory events are handed to the native interface on that thread.
 * The engine says it has started by calling engineStarted, and asks for the message dialogs, the text
 * editor (dialog 4), the preferences screen and the choice list through the show* methods.
 */
package com.mirevo.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AndroidActivity extends Activity implements SurfaceHolder.Callback {
	/** Gets every onActivityResult of this activity. */
	public interface Result {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/** Gets every onSaveInstanceState of this activity. */
	public interface SaveState {
		void onSaveInstanceState(Bundle outState);
	}

	static final int EDITOR_DIALOG = 4;

	/** Tried in order for an asset name ending in "any". */
	private static final String[] EXTENSIONS = { "png", "ogg", "wav" };

	protected View mMainView;

	SharedPreferences mPrefs;

	/** Package-visible for the tests, which wait on it. */
	Handler mGameHandler;

	private HandlerThread mGameThread;
	private AndroidApp mApp;
	private PhobicNativeInterface mInterface;
	private Bundle mSavedBundle;
	private volatile boolean mStarted = false;
	private boolean mAwake = false;
	private PhobicEditText mEditor;
	private long mEditorState;
	private ArrayList<Result> mResultCallbacks = new ArrayList<Result>();
	private ArrayList<SaveState> mSaveStateCallbacks = new ArrayList<SaveState>();

	// Game thread only.
	private boolean mSurfaceAvailable = false;
	private ArrayList<Runnable> mSurfaceWaiting = new ArrayList<Runnable>();

	/** One frame; it queues itself again for as long as there is a surface. */
	private Runnable mTick = new Runnable() {
		public void run() {
			if (mSurfaceAvailable) {
				mApp.runGameTick();
				mGameHandler.post(this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSavedBundle = savedInstanceState;

		// com.<publisher>.<...>.<name>, e.g. com.mirevo.engine gives publisher mirevo, name engine.
		String[] pkg = getClass().getPackage().getName().split("\\.");
		Logger.setAppName(pkg[1], pkg[pkg.length - 1]);
		mPrefs = getPreferences(MODE_PRIVATE);

		mGameThread = new HandlerThread("game");
		mGameThread.start();
		mGameHandler = new Handler(mGameThread.getLooper());

		mApp = new AndroidApp(this, pkg[1], pkg[pkg.length - 1], EXTENSIONS);
		mInterface = mApp.getInterface();

		SurfaceView view = new SurfaceView(this);
		view.getHolder().addCallback(this);
		mMainView = view;
		setContentView(mMainView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		runOnGameThread(new Runnable() {
			public void run() {
				mInterface.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAwake = true;
		runOnGameThread(new Runnable() {
			public void run() {
				mInterface.appDidWake();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAwake = false;
		final boolean finishing = isFinishing();
		runOnGameThread(new Runnable() {
			public void run() {
				mInterface.appPaused(finishing);
				mInterface.appDidSleep();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		runOnGameThread(new Runnable() {
			public void run() {
				mInterface.stop();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		runOnGameThread(new Runnable() {
			public void run() {
				Song.shutdown();
				mInterface.destroy();
				mApp.destroy();
			}
		});
		mGameThread.quitSafely();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		runOnGameThread(new Runnable() {
			public void run() {
				if (hasFocus)
					mInterface.appBecameFocus();
				else
					mInterface.appLostFocus();
			}
		});
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int orientation = newConfig.orientation;
		runOnGameThread(new Runnable() {
			public void run() {
				mInterface.orientationChanged(orientation);
			}
		});
	}

	@Override
	public void onTrimMemory(final int level) {
		super.onTrimMemory(level);
		runOnGameThread(new Runnable() {
			public void run() {
				mInterface.lowMemoryWarning(level);
			}
		});
	}

	/** Back goes to the engine first; the activity finishes only if the engine does not take it. */
	@Override
	public void onBackPressed() {
		runOnGameThread(new Runnable() {
			public void run() {
				if (!mInterface.backPressed())
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_MENU)
			return super.onKeyUp(keyCode, event);
		runOnGameThread(new Runnable() {
			public void run() {
				mInterface.optionsPressed();
			}
		});
		return true;
	}

	/** Down and lift go for the pointer that changed, move and cancel for every pointer. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int changed = event.getActionIndex();
		final MotionEvent e = MotionEvent.obtain(event);
		runOnGameThread(new Runnable() {
			public void run() {
				for (int i = 0; i < e.getPointerCount(); i++) {
					int id = e.getPointerId(i);
					float x = e.getX(i), y = e.getY(i);
					if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && i == changed)
						mInterface.touchDown(id, x, y);
					else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && i == changed)
						mInterface.touchLift(id, x, y);
					else if (action == MotionEvent.ACTION_MOVE)
						mInterface.touchMove(id, x, y);
					else if (action == MotionEvent.ACTION_CANCEL)
						mInterface.touchCancel(id, x, y);
				}
				e.recycle();
			}
		});
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Result callback : mResultCallbacks)
			callback.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (SaveState callback : mSaveStateCallbacks)
			callback.onSaveInstanceState(outState);
	}

	public void surfaceCreated(final SurfaceHolder holder) {
		runOnGameThread(new Runnable() {
			public void run() {
				mApp.surfaceCreated(holder);
				mSurfaceAvailable = true;
				for (Runnable waiting : mSurfaceWaiting)
					waiting.run();
				mSurfaceWaiting.clear();
				mGameHandler.post(mTick);
			}
		});
	}

	public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
		final float scale = getResources().getDisplayMetrics().density;
		runOnGameThread(new Runnable() {
			public void run() {
				mApp.surfaceChanged(width, height, scale);
			}
		});
	}

	/** Waits for the game thread, since the surface must not be used after this returns. */
	public void surfaceDestroyed(SurfaceHolder holder) {
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
			public void run() {
				mSurfaceAvailable = false;
				mApp.surfaceDestroyed();
			}
		}, null);
		runOnGameThread(task);
		try {
			task.get();
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
			throw new InternalException(e.getCause());
		}
	}

	/** Called by the engine once it has started. */
	private void engineStarted() {
		mStarted = true;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void runOnGameThread(Runnable action) {
		mGameHandler.post(action);
	}

	public void runWhenSurfaceAvailable(final Runnable action) {
		runOnGameThread(new Runnable() {
			public void run() {
				if (mSurfaceAvailable)
					action.run();
				else
					mSurfaceWaiting.add(action);
			}
		});
	}

	public AndroidApp getApp() {
		return mApp;
	}

	/** True while the activity is in the foreground (resumed). */
	public boolean isAwake() {
		return mAwake;
	}

	public boolean isDebug() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** The display in pixels, e.g. "1080x1920". */
	public String screenSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public LayoutInflater getInflater() {
		return getLayoutInflater();
	}

	public Bundle savedBundle() {
		return mSavedBundle;
	}

	public void addResultCallback(Result callback) {
		mResultCallbacks.add(callback);
	}

	public void addSaveStateCallback(SaveState callback) {
		mSaveStateCallbacks.add(callback);
	}

	/** A short note on screen. */
	public void showMessage(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AndroidActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showMessage(String title, String text, boolean error) {
		showMessage(title, text, 0, error);
	}

	/** An alert with an OK button; an error is logged as well. */
	public void showMessage(final String title, final String text, final int icon, boolean error) {
		if (error)
			Logger.e(title + ": " + text);
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(AndroidActivity.this).setTitle(title).setMessage(text).setIcon(icon)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/**
	 * The engine's message: its buttons (those with a label) and cancelling the dialog answer through
	 * okClicked or cancelClicked with the message type. The share flags (googleplus, facebook, twitter)
	 * add nothing to it.
	 */
	public void showMessage(final int type, final String title, final String text, final String ok, final String cancel,
			final int icon, boolean googleplus, boolean facebook, boolean twitter) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AndroidActivity.this).setTitle(title)
						.setMessage(text).setIcon(icon);
				if (ok != null && ok.length() > 0)
					builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							runOnGameThread(new Runnable() {
								public void run() {
									PhobicNativeInterface.okClicked(type);
								}
							});
						}
					});
				if (cancel != null && cancel.length() > 0)
					builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						runOnGameThread(new Runnable() {
							public void run() {
								PhobicNativeInterface.cancelClicked(type);
							}
						});
					}
				});
				builder.show();
			}
		});
	}

	/** Opens the text editor, dialog 4, on a PhobicEditText holding content. */
	public void showEditor(final long state, final String title, final String content, final boolean numeric) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mEditor == null)
					mEditor = new PhobicEditText(AndroidActivity.this);
				mEditor.init(AndroidActivity.this, title, null, state, numeric);
				mEditor.setText(content);
				mEditor.show();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != EDITOR_DIALOG)
			return super.onCreateDialog(id);
		if (mEditor.getParent() != null) // made again after removeDialog: the editor leaves the old one
			((ViewGroup) mEditor.getParent()).removeView(mEditor);
		return new AlertDialog.Builder(this).setTitle("").setView(mEditor)
				.setPositiveButton(android.R.string.ok, editorClosed(true))
				.setNegativeButton(android.R.string.cancel, editorClosed(false))
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						editorClosed(false).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}).create();
	}

	/** Dialog 4's arguments come from PhobicEditText.show: "state", "title" (left out when empty), "numeric". */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		if (id != EDITOR_DIALOG)
			return;
		final long state = mEditorState = args.getLong("state");
		mEditor.init(this, args.getString("title", ""), dialog, state, args.getBoolean("numeric"));
		dialog.setTitle(args.getString("title", ""));
		runOnGameThread(new Runnable() {
			public void run() {
				PhobicNativeInterface.editorOpened(state, mEditor);
			}
		});
	}

	private DialogInterface.OnClickListener editorClosed(final boolean ok) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final long state = mEditorState;
				runOnGameThread(new Runnable() {
					public void run() {
						PhobicNativeInterface.editorClosed(state, ok);
					}
				});
			}
		};
	}

	/** The engine fills the screen through the PhobicPreferences add* callbacks, on the game thread. */
	public void showPreferences() {
		final LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		final ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		new AlertDialog.Builder(this).setView(scroll).setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// A text field reports on losing focus: the one still focused reports now.
						View focused = scroll.findFocus();
						if (focused != null)
							focused.clearFocus();
					}
				}).show();
		runOnGameThread(new Runnable() {
			public void run() {
				mApp.buildPreferences(list);
			}
		});
	}

	/** The choices of a dropdown preference; a pick goes to the engine through PhobicPreferences. */
	public void showChoiceList(String label, String[] values, int selected, String key) {
		RadioGroup group = new RadioGroup(this);
		mApp.buildChoiceList(group, values, selected, key);
		new AlertDialog.Builder(this).setTitle(label).setView(group).setPositiveButton(android.R.string.ok, null).show();
	}
}
