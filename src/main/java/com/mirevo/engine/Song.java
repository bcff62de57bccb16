/*
 * Plays one music file through its own MediaPlayer on behalf of a native Song, identified by
 * mSongP. The native side drives it through loadChange (prepare or release), playChange,
 * repeatChange, setPosition and volumeChange. Settings that arrive before the player is prepared
 * are stored and applied in onPrepared. The static mCurrentSong holds the one playing Song, and
 * starting another releases the previous one; mPreparingSong holds the Song being prepared. fadeTo
 * runs a Fade task that steps the current song's volume. Completion and errors are reported to
 * native code on the game thread.
 */
package com.mirevo.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays a music file through a MediaPlayer on behalf of a native Song object.
 * 
 * It's used to play the game's background music.
 */
public class Song implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final boolean debugSong = false;

	// A reference to the one and only Song playing
	private static Song mCurrentSong = null;
	
	// We should never be preparing more than a single Song
	private static Song mPreparingSong = null;
	
	// Whenever we access static/class variables in mutliple threads they get
	// locked here
	private static Object mSongLock = new Object();
	
	// A reference to the native object that our Song is tied to
	private long mSongP;
	// Name/path of the music file to be played
	private String mFile;
	
	/**
	 * The fade running on this song. It is cancelled when a new fade starts or the player is
	 * released.
	 */
	private AsyncTask<Void, Void, Float> mFade = null;
	/**
	 * The requested play state. onPrepared starts playback only if this is set.
	 */
	private boolean mPlaying = false;

	// If true we'll replay this song when it ends
	private boolean mRepeat = false;

	// Has the MediaPlayer finished preparing?
	private boolean mPrepared = false;

	/**
	 * Makes prepare return early while a preparation is underway.
	 */
	private boolean mPreparing = false;

	// If we encounter an error while playing we set this to true and never
	// progress past the stage where we check it.
	private boolean mError = false;

	/**
	 * The last requested volume, used as the starting point by Fade and applied by onPrepared.
	 */
	private float mVolume = 1.0f;
	
	// Where we should seek to when the Song is prepared.
	private float mSeek = 0.0f;
	/**
	 * Created lazily by reset and set to null by release.
	 */
	private MediaPlayer mMusic = null;
	
	// A reference to our parent, used to access our callbacks
	private AndroidActivity mActivity;
	
	// A reference to our parent. Used to load resources
	private AndroidApp mApp;
	
	/**
	 * Construct the Song object so that it can be attached to a native Song
	 * object.
	 * 
	 * @param activity
	 *            A generic reference to the activity object. Used for calling
	 *            back into native code.
	 * @param app
	 *            Used for loading resource files.
	 * @param songP
	 *            The memory location that mirrors a native Song object on the
	 *            CPP side. This gets passed back to callbacks.
	 * @param filename
	 *            The file to be played
	 */
	public Song(AndroidActivity activity, AndroidApp app, long songP, String filename) {
		// No MediaPlayer is created here; that waits until loadChange(true) reaches reset.
		mActivity = activity;
		mApp = app;
		mSongP = songP;
		mFile = filename;
	}
	
	/**
	 * Fade the volume of the song currently playing.
	 * 
	 * @param destVolume
	 *            The target volume for the current song
	 * @param length
	 *            The approximate time that the fade should take
	 * @param fadeOut
	 *            If true and the target volume is 0, the song is paused once
	 *            the fade completes.
	 * @return The volume of the current song. If no song is ready to play,
	 *         the volume of the song being prepared, or 1.0 if there is none.
	 */
	public static float fadeTo(float destVolume, float length, boolean fadeOut) {
		// If the current song is prepared, any running fade is replaced, and the volume before the
		// new fade is returned. If a song is only being prepared, its play flag is cleared, so
		// onPrepared will not start it.
		synchronized (mSongLock) {
			if (mCurrentSong != null && mCurrentSong.mPrepared) {
				if (mCurrentSong.mFade != null) {
					cancelFade(mCurrentSong.mFade);
				}
				mCurrentSong.mFade = new Fade(destVolume, length, fadeOut);
				mCurrentSong.mFade.execute();
				return mCurrentSong.mVolume;
			}
			if (mPreparingSong != null) {
				mPreparingSong.mPlaying = false;
				return mPreparingSong.mVolume;
			}
		}
		return 1.0f;
	}

	/**
	 * cancel(true) interrupts the fade thread, so Thread.sleep in Fade throws and the stepping
	 * loop ends.
	 */
	private static void cancelFade(AsyncTask<Void, Void, Float> fade) {
		fade.cancel(true);
	}
	
	public static Song currentSong() {
		return mCurrentSong;
	}
	
	/**
	 * Destroy the MediaPlayer that is used for all music.
	 */
	public static void shutdown() {
		// release, reached through loadChange(false), also clears mCurrentSong when it points at
		// itself.
		if (mCurrentSong != null) {
			mCurrentSong.loadChange(false);
		}
		mCurrentSong = null;
	}
	
	/**
	 * Load the song from the destination file
	 * 
	 * @throws IOException
	 */
	private void load() throws IOException {
		// A packaged resource is read as a byte range within its asset descriptor; any other name
		// is opened as a filesystem path.
		if (mApp.resourceExists(mFile)) {
			AssetFileDescriptor afd = mApp.resourceFD(mFile);
			try {
				mMusic.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
			} finally {
				afd.close();
			}
		} else {
			FileInputStream inputStream = new FileInputStream(mFile);
			try {
				mMusic.setDataSource(inputStream.getFD());
			} finally {
				inputStream.close();
			}
		}
	}

	/**
	 * Start the preparation of the song. Once complete, onPreparedListener will
	 * be called.
	 */
	private void prepare() {
		if (mPreparing) {
			return;
		}
		// reset sets volume back to 1.0 and seek back to 0, so values set before this call are
		// discarded. It also ensures a MediaPlayer exists.
		reset();
		mPreparing = true;
		mPreparingSong = this;
		try {
			load();
			mMusic.prepare();
		} catch (IOException e) {
			Logger.e("Couldn't prepare song: " + mFile);
			e.printStackTrace();
			mActivity.runOnGameThread(new Runnable() {
				public void run() {
					songError(mSongP, mFile);
				}
			});
			mPreparing = false;
			mPreparingSong = null;
			return;
		}
	}
	
	/**
	 * Release all resources/references for the MediaPlayer object
	 */
	private void release() {
		// Exceptions from the player's release are logged and swallowed, so the Song always ends
		// with no player and is no longer current.
		if (mFade != null) {
			cancelFade(mFade);
			mFade = null;
		}
		if (mMusic != null) {
			try {
				mMusic.release();
			} catch (Exception e) {
				Logger.v("Error in Song.release()");
				e.printStackTrace();
			}
			mMusic = null;
		}
		synchronized (mSongLock) {
			if (mCurrentSong == this) {
				mCurrentSong = null;
			}
		}
		mMusic = null;
	}

	/**
	 * Reset the MediaPlayer object. Also resets the volume/seek location.
	 */
	private void reset() {
		// Clears playback state and, on first use, creates the player and registers this object
		// for its prepared, error and completion events.
		mPreparing = false;
		mPreparingSong = null;

		mPrepared = false;
		mPlaying = false;
		mError = false;
		mVolume = 1.0f;
		mSeek = 0.0f;
		if (mMusic == null) {
			mMusic = new MediaPlayer();
			mMusic.setOnPreparedListener(this);
			mMusic.setOnErrorListener(this);
			mMusic.setOnCompletionListener(this);
		}
		// If the player cannot be reset it is released; the next reset then builds a fresh one.
		try {
			mMusic.reset();
		} catch (Exception e) {
			Logger.v("Error in Song.reset()");
			e.printStackTrace();
			release();
		}
	}

	/**
	 * Converts milliseconds to seconds: 180500 ms gives 180.5. Returns -1 unless this Song is
	 * current and prepared.
	 */
	public float getLength() {
		if (mCurrentSong == this && mPrepared) {
			return mMusic.getDuration() / 1000.0f;
		}
		if (!mPrepared) {
			Logger.v("Song.getLength(): returning -1.0 since this song is not prepared");
		} else {
			Logger.v("Song.getLength(): returning -1.0 since a different song is playing");
		}
		return -1.0f;
	}

	public float getPosition() {
		if (mCurrentSong == this && mPrepared) {
			return mMusic.getCurrentPosition() / 1000.0f;
		}
		if (!mPrepared) {
			Logger.v("Song.getPosition(): returning -1.0 since this song is not prepared");
		} else {
			Logger.v("Song.getPosition(): returning -1.0 since a different song is playing");
		}
		return -1.0f;
	}

	/**
	 * An empty filename is treated like an unload. When loading, a different current song is
	 * released first and then this one is prepared.
	 */
	public void loadChange(boolean loaded) {
		if (!loaded || mFile.compareTo("") == 0) {
			release();
			return;
		}
		synchronized (mSongLock) {
			if (mCurrentSong != this && mCurrentSong != null) {
				mCurrentSong.release();
				mCurrentSong = null;
			}
		}
		prepare();
	}
	
	private native void songComplete(long songP, String filename);
	private native void songError(long songP, String filename);

	/**
	 * Reached when playback ends without looping. The end is reported only if no error was
	 * recorded.
	 */
	public void onCompletion(MediaPlayer mp) {
		synchronized (mSongLock) {
			if (mCurrentSong == this) {
				mCurrentSong = null;
			}
		}
		if (!mError) {
			mActivity.runOnGameThread(new Runnable() {
				public void run() {
					songComplete(mSongP, mFile);
				}
			});
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.e("Song Playback Error: " + what + "," + extra + " " + mFile);
		mActivity.runOnGameThread(new Runnable() {
			public void run() {
				songError(mSongP, mFile);
			}
		});
		mPrepared = false;
		mError = true;
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
	
	/**
	 * Applies the stored volume, loop flag and seek point, converting seconds to milliseconds (2.5
	 * gives 2500). The song becomes current and starts only if play was requested.
	 */
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mPreparing = false;
		mPreparingSong = null;
		mp.setVolume(mVolume, mVolume);
		mp.setLooping(mRepeat);
		mp.seekTo((int) (mSeek * 1000));
		synchronized (mSongLock) {
			if (mPlaying) {
				mCurrentSong = this;
				mp.start();
			}
		}
	}

	/**
	 * Called when we change the Play flag for a song object.
	 * 
	 * @param play
	 *            true = start playing the song. false = stop playing the song.
	 */
	public void playChange(boolean play) {
		// The request is recorded first so that an unprepared song starts in onPrepared. With no
		// player, meaning never loaded or already released, only the flag changes.
		mPlaying = play;
		if (mMusic != null) {
			if (play) {
				if (!mPrepared) {
					prepare();
					// prepare's reset clears the flag; the request stands for onPrepared.
					mPlaying = play;
					return;
				}
				synchronized (mSongLock) {
					if (mCurrentSong != this && mCurrentSong != null) {
						mCurrentSong.release();
						mCurrentSong = null;
					}
					mCurrentSong = this;
				}
				try {
					mMusic.start();
				} catch (Exception e) {
					Logger.v("Error in Song.playChange()");
					e.printStackTrace();
					reset();
				}
			} else {
				// Pausing is skipped when the player is not prepared.
				if (mPrepared) {
					mMusic.pause();
				}
			}
		}
	}

	/**
	 * Called when we change the Repeat flag for a song object.
	 * 
	 * @param repeat
	 *            true = play the song on repeat
	 */
	public void repeatChange(boolean repeat) {
		// Stored first and applied now only if this song is current and prepared; otherwise
		// onPrepared applies it.
		mRepeat = repeat;
		synchronized (mSongLock) {
			if (mCurrentSong == this && mPrepared) {
				mMusic.setLooping(repeat);
			}
		}
	}
	
	/**
	 * Called when we change the seek point for a song.
	 * 
	 * @param position
	 *            The position to seek to in seconds
	 */
	public void setPosition(float position) {
		// In seconds. reset clears it, so only a value set after prepare begins reaches
		// onPrepared.
		mSeek = position;
		synchronized (mSongLock) {
			if (mCurrentSong == this && mPrepared) {
				mMusic.seekTo((int) (mSeek * 1000));
			}
		}
	}
	
	/**
	 * @param volume
	 *            The current volume of the song
	 */
	public void volumeChange(float volume) {
		// A failure to set the volume resets the player, which drops this value back to 1.0.
		mVolume = volume;
		synchronized (mSongLock) {
			if (mCurrentSong == this && mPrepared) {
				try {
					mMusic.setVolume(mVolume, mVolume);
				} catch (Exception e) {
					Logger.v("Error in Song.volumeChange()");
					e.printStackTrace();
					reset();
				}
			}
		}
	}

	private static class Fade extends AsyncTask<Void, Void, Float> {
		private float mVolume;
		private float mTime;
		private boolean mPause;

		public Fade(float volume, float time, boolean pause) {
			mVolume = volume;
			mTime = time;
			mPause = pause;
		}
		
		/**
		 * Steps run every 10 ms, so fadeLength is the step count: 1.5 s gives 150 steps. Going
		 * from 1.0 to 0 then lowers the volume by about 0.0067 per step. A length under 0.01 s
		 * gives zero steps, so the final block sets the target directly. playChange(true) makes a
		 * paused song audible while it fades.
		 */
		protected Float doInBackground(Void... nothing) {
			// Step the current song's volume toward the target every 10ms

			final int fadeLength = (int) (mTime * 100);
			float ratio;
			synchronized (mSongLock) {
				if (mCurrentSong == null) {
					return mVolume;
				}
				ratio = (mCurrentSong.mVolume - mVolume) / fadeLength;
				mCurrentSong.playChange(true);
			}
			try {
				for (int i = 0; i < fadeLength && !isCancelled(); i++) {
					synchronized (mSongLock) {
						if (mCurrentSong == null) {
							break;
						}
						mCurrentSong.volumeChange(mCurrentSong.mVolume - ratio);
					}
					// The sleep is outside the lock, so other threads can change the song between
					// steps.
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				if (!isCancelled() && Logger.debugEnabled()) {
					e.printStackTrace();
				}
			} catch (IllegalStateException e) {
				if (!isCancelled() && Logger.debugEnabled()) {
					e.printStackTrace();
				}
			}
			// Setting the exact target removes rounding drift left by the steps, and the song
			// pauses after a fade to 0 when requested. This is skipped when cancelled, so a
			// replacing fade takes over.
			synchronized (mSongLock) {
				if (!isCancelled() && mCurrentSong != null) {
					mCurrentSong.volumeChange(mVolume);
					if (mVolume == 0 && mPause) {
						mCurrentSong.playChange(false);
					}
				}
				if (mCurrentSong != null) {
					return mCurrentSong.mVolume;
				}
			}
			return mVolume;
		}
	}
}
