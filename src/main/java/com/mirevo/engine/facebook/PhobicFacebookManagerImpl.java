/*
 * Connects the game engine to Facebook through the SDK's Session, and reports login changes and
 * user data back to native engine methods. The constructor registers for activity-result and
 * save-state callbacks, builds or restores a session, moves any legacy token from preferences into
 * it, and can start a login. Session status changes arrive in call(), which posts login, logout or
 * failure to the game thread, fetches the local user through User, and runs any queued login
 * callbacks. Posts and app requests are wrapped in Runnables and handed to authorize, which runs
 * them at once if the session is open, or queues them until it opens.
 */
package com.mirevo.engine.facebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.model.GraphUser;
import com.facebook.widget.UserSettingsFragment;
import com.facebook.widget.WebDialog;
import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.Logger;
import com.mirevo.engine.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides functions for the developer to inteface with Facebook.
 *
 */
public class PhobicFacebookManagerImpl implements PhobicFacebookManager, Session.StatusCallback, AndroidActivity.Result,
        AndroidActivity.SaveState {
    private UserSettingsFragment mFragment = null;
    /**
     * Current session, read at run time by every action and runner; authorize replaces it with a
     * fresh one when it finds it closed.
     */
    private Session mSession = null;
    private AndroidActivity mActivity;
    private SharedPreferences mPrefs;
    /**
     * Created on the first successful open by getLocalUserInfo and reused after that.
     */
    private User mLocalUser = null;
    /**
     * When true, login uses SUPPRESS_SSO instead of single sign-on; set by the constructor and
     * again by each login call.
     */
    private boolean mForceDialog = false;
    private int mRequestCode = -1;
    /**
     * Work waiting for the session to open; guarded by synchronizing on the list itself, filled by
     * authorize and drained once by call.
     */
    private List<Runnable> mLoginCallbacks = new LinkedList<Runnable>();

    /**
     * Register the factory then the Facebook manager can be resolved during instantiation of AndroidActivity.
     */
    static {
        // Runs once when the class is loaded, after which AndroidApp can build managers through
        // Factory.
        AndroidApp.registerFacebookFactory(new Factory());
    }

    /**
     * Create a new Facebook manager.
     *
     * @param activity The activity of the app.
     * @param prefs    The preferences the manager can use to store tokens.
     * @param connect  Automatically connect to facebook if true.
     */
    public PhobicFacebookManagerImpl(AndroidActivity activity, SharedPreferences prefs, boolean connect, boolean force) {
        mActivity = activity;
        // Registration lets onActivityResult pass login results to the session and
        // onSaveInstanceState keep an open session across recreation.
        mActivity.addResultCallback(this);
        mActivity.addSaveStateCallback(this);
        mPrefs = prefs;
        mForceDialog = force;

        // May hold the "facebooksession" bundle written by onSaveInstanceState, which
        // getNewSession restores.
        Bundle state = activity.savedBundle();
        mSession = getNewSession(state);

        // An app id of "NONE" skips token migration, auto-connect and install publishing, though a
        // session is still created above.
        if (mActivity.getString(R.string.facebook_id).compareTo("NONE") != 0) {
            String token = mPrefs.getString("fb_access_token", null);
            if (token != null) {
                Logger.v("Found legacy Facebook token");

                // migrate the legacy token into the session
                SharedPreferences.Editor editor = mPrefs.edit();
                // The keys are removed before the session opens, so the migration runs only once
                // even if opening fails.
                editor.remove("fb_access_token");
                editor.remove("fb_access_expires");
                editor.apply();

                // Only the token string is carried over; the stored fb_access_expires value is
                // dropped rather than passed on.
                AccessToken newToken = AccessToken.createFromExistingAccessToken(token, null, null, null, null);

                // Opening with this object as callback routes the resulting states into call().
                mSession.open(newToken, this);
            } else {
                // hook up to the session
                if (connect) {
                    // A null callback just starts login; nothing is queued.
                    authorize(null);
                }
            }

            // Runs on every construction while an app id is configured, whether or not the user
            // logs in.
            Settings.publishInstallAsync(mActivity, mActivity.getString(R.string.facebook_id));
        }
    }

    /**
     * Put quotes around an object.
     *
     * @param obj The object to quote.
     * @return A string representation of the object surrounded by quotes.
     */
    private String quote(Object obj) {
        return ((obj != null) ? "'" + obj + "'" : "");
    }

    /**
     * Get a new Facebook session, restoring from a state if needed.
     *
     * @param state The saved state.
     * @return The session.
     */
    private Session getNewSession(Bundle state) {
        Session session = null;

        // A session is restored only if a saved bundle exists and contains the session key.
        if (state != null && state.getBundle("facebooksession") != null) {
            Logger.v("Restoring Facebook session from Bundle");

            session = Session.restoreSession(
                    mActivity,
                    null,
                    this,
                    state.getBundle("facebooksession"));
        }

        // Covers both the no-state case and a restore that produced no session.
        if (session == null) {
            Logger.v("Making new Facebook session");

            // The preference-backed caching strategy lets a cached token put a new session in
            // CREATED_TOKEN_LOADED, which authorize opens without asking again.
            session = new Session.Builder(mActivity.getApplicationContext())
                    .setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(mActivity))
                    .build();
        }

        return session;
    }

    @Override
    public boolean valid() {
        // Both conditions are required: an opened session with a null token still counts as
        // invalid.
        return mSession.isOpened() && mSession.getAccessToken() != null;
    }

    /**
     * Callback when the status of the session changes.
     *
     * @param session   The session that changed.
     * @param state     The state of the session.
     * @param exception The exception, if any.
     */
    @Override
    public void call(Session session, SessionState state, final Exception exception) {
        Logger.v("Facebook State: " + state);
        if (exception != null) {
            Logger.v("Facebook Exception: " + exception);
        }
        switch (state) {
            case CLOSED_LOGIN_FAILED:
                // Native methods are only called on the game thread, so each state is forwarded by
                // posting a Runnable.
                mActivity.runOnGameThread(new Runnable() {
                    public void run() {
                        // A user cancel passes a null throwable, so the engine gets only the
                        // message, not an error.
                        userLoginFailed(exception.getMessage(), (exception instanceof FacebookOperationCanceledException) ? null : exception);
                    }
                });
                break;
            case CLOSED:
                mActivity.runOnGameThread(new Runnable() {
                    public void run() {
                        userLoggedOut();
                    }
                });
                break;
            case OPENED_TOKEN_UPDATED:
            case OPENED:
                // A refreshed token is reported the same way as a fresh login, so native code
                // always holds the latest token.
                mActivity.runOnGameThread(new Runnable() {
                    public void run() {
                        Logger.v("Facebook Cookies: " + (CookieManager.getInstance().getCookie("https://.facebook.com") != null ? "present" : "none"));
                        userLoggedIn(mSession.getAccessToken());
                    }
                });
                // Starts or replays the local user lookup on every open or token update.
                getLocalUserInfo();
                // Queued callbacks run here on the callback's thread, under the lock, and the list
                // is then cleared, so each callback runs once.
                synchronized (mLoginCallbacks) {
                    for (Runnable callback : mLoginCallbacks) {
                        callback.run();
                    }
                    mLoginCallbacks.clear();
                }
                break;
            default:
                break;
        }
    }

    private void authorize(Runnable callback) {
        // Plain authorize does not refetch user info for an already open session.
        authorize(callback, false);
    }

    /**
     * Call if you need/want to authenticate with Facebook before continuing.
     *
     * @param callback Run when the user is logged in.
     * @param force    Also request the local user's info if already logged in.
     */
    private void authorize(Runnable callback, boolean force) {
        // The cases fall through on purpose: a closed session is replaced, a created one is
        // opened, and both then reach OPENING to queue the callback. For example, CLOSED with a
        // PostRunner builds a new session, calls openForRead, and queues the runner until call
        // sees OPENED.
        switch (mSession.getState()) {
            case CLOSED:
            case CLOSED_LOGIN_FAILED:
                // A closed session cannot be reopened, so a fresh one is built before falling into
                // the open request.
                mSession = getNewSession(null);
            case CREATED_TOKEN_LOADED:
            case CREATED:
                Session.OpenRequest open = new Session.OpenRequest(mActivity).setCallback(this);
                // A forced dialog, or the facebook_dialog resource set to true, shows the web
                // login; otherwise the native app is tried first, with the web login as fallback.
                open.setLoginBehavior((mForceDialog || mActivity.getResources().getBoolean(R.bool.facebook_dialog)) ?
                        SessionLoginBehavior.SUPPRESS_SSO :
                        SessionLoginBehavior.SSO_WITH_FALLBACK
                );

                mSession.openForRead(open);
            // A login is already in progress, so the callback waits in the queue rather than
            // running now.
            case OPENING:
                if (callback != null) {
                    // Callbacks queued here run once, when the session reports it is opened.
                    synchronized (mLoginCallbacks) {
                        if (callback != null) {
                            mLoginCallbacks.add(callback);
                        }
                    }
                }
                break;

            // already authorized
            case OPENED_TOKEN_UPDATED:
            // Already open: the callback runs right away on the caller's thread, and userLoggedIn
            // is called directly here rather than posted to the game thread.
            case OPENED:
                Logger.v("Facebook Cookies: " + (CookieManager.getInstance().getCookie("https://.facebook.com") != null ? "present" : "none"));

                // Set by login(true), so an explicit login also refreshes the local user info.
                if (force) {
                    getLocalUserInfo();
                }
                if (callback != null) {
                    callback.run();
                }
                if (mActivity.isDebug()) {
                    for (String permission : mSession.getPermissions()) {
                        Logger.v("Facebook Permission: " + permission);
                    }
                }

                userLoggedIn(mSession.getAccessToken());
                break;
            default:
                break;
        }
    }

    @Override
    public void postToWall(String message) {
        // The short form sends empty strings for every other field and asks for a prompt.
        postToWall(message, "", "", "", "", "", true);
    }

    @Override
    public void postToWall(String message, String name, String caption, String desc, String link, String picture, boolean prompt) {
        // The post runs now if the session is open, or after login completes.
        authorize(new PostRunner(message, name, caption, desc, link, picture, prompt));
    }

    @Override
    public void inviteFriend(String link, String name, String caption, String description, String picture) {
        Bundle params = new Bundle();
        params.putString("link", link);
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("picture", picture);
    }

    @Override
    public void appRequest(String message, String title, String to) {
        Bundle params = new Bundle();
        // title and to must be non-null; an empty string leaves that key out of the request.
        if (title.length() != 0) {
            params.putString("title", title);
        }
        if (to.length() != 0) {
            params.putString("to", to);
        }
        params.putString("message", message);

        Logger.v("Posting request");

        // The request dialog appears only once authorize finds or reaches an open session.
        authorize(new RequestRunner(params));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login results come back through the activity, so without this forwarding the SDK's login
        // flow could not finish.
        mSession.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only open sessions are saved; otherwise nothing is written, and getNewSession builds a
        // fresh session on recreation.
        if (mSession != null && mSession.isOpened()) {
            Logger.v("Saving Facebook session to Bundle");

            Bundle bundle = new Bundle();
            Session.saveSession(mSession, bundle);

            outState.putBundle("facebooksession", bundle);
        }
    }

    @Override
    public String token() {
        // Returns an empty string instead of a token whenever the session is not opened.
        return (mSession.isOpened() ? mSession.getAccessToken() : "");
    }

    @Override
    public void login(boolean force) {
        // The dialog choice persists for later authorize calls, not just this one.
        mForceDialog = force;
        // force=true makes an already open session refetch the local user and report login again.
        authorize(null, true);
    }

    /**
     * Shows the "apprequests" web dialog with the given parameters once authorize has the session
     * open, and reports the outcome as a message.
     */
    private class RequestRunner implements Runnable, WebDialog.OnCompleteListener {

        private Bundle mParams;

        public RequestRunner(Bundle parameters) {
            mParams = parameters;
        }

        @Override
        public void run() {
            // Rechecked because a queued runner may run after the session has changed.
            if (mSession.isOpened()) {
                // Dialogs are built and shown on the UI thread, not the thread the runner was
                // called on.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        WebDialog dialog = new WebDialog
                                .Builder(mActivity, mSession, "apprequests", mParams)
                                .setOnCompleteListener(RequestRunner.this)
                                .build();
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public void onComplete(Bundle values, FacebookException error) {
            Logger.v(values);
            // Rethrowing the error lets the catch clauses split it by type; the cancel subclass is
            // caught before the general FacebookException.
            try {
                if (error != null) {
                    throw error;
                } else {
                    mActivity.showMessage("Facebook Request Successful");
                }
            } catch (FacebookOperationCanceledException e) {
                mActivity.showMessage("Facebook Request Canceled");
            } catch (FacebookException e) {
                Logger.e(e);
                e.printStackTrace();
                // An error without a message is only logged, so no empty dialog is shown.
                if (e.getMessage() != null) {
                    mActivity.showMessage("Facebook Error", e.getMessage(), R.drawable.exception_small, true);
                } else {
                    Logger.e("Ignoring error - no message to display");
                }
            }
        }
    }

    /**
     * Shows the feed dialog for a wall post once the session is open, and maps the dialog's result
     * to success, cancel or error messages.
     */
    private class PostRunner implements Runnable, WebDialog.OnCompleteListener {

        /**
         * This initializer runs before either constructor; the Bundle constructor then replaces it
         * with a copy.
         */
        private Bundle mParameters = new Bundle();
        private boolean mConfirm;

        public PostRunner(Bundle parameters, boolean prompt) {
            // Cloning keeps later changes to the caller's Bundle out of the queued post.
            mParameters = (Bundle) parameters.clone();
            mConfirm = prompt;
        }

        public PostRunner(String message, String name, String caption, String desc, String link, String picture, boolean prompt) {
            mParameters.putString("message", message);
            mParameters.putString("caption", caption);
            mParameters.putString("description", desc);
            mParameters.putString("name", name);
            mParameters.putString("link", link);
            mParameters.putString("picture", picture);

            mConfirm = prompt;
        }

        @Override
        public void run() {
            if (mSession.isOpened()) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        WebDialog dialog = (new WebDialog.FeedDialogBuilder(mActivity, mSession, mParameters))
                                .setOnCompleteListener(PostRunner.this)
                                .build();
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public void onComplete(Bundle values, FacebookException error) {
            Logger.v(values);
            try {
                if (error != null) {
                    throw error;
                } else {

                    String post_id = values.getString("post_id");
                    // A completed dialog with no post_id is reported as cancelled, the same as an
                    // explicit cancel.
                    if (post_id != null) {
                        mActivity.showMessage("Facebook Post Successful");
                    } else {
                        mActivity.showMessage("Facebook Post Canceled");
                    }
                }
            } catch (FacebookOperationCanceledException e) {
                mActivity.showMessage("Facebook Post Canceled");
            } catch (FacebookException e) {
                Logger.e(e);
                e.printStackTrace();
                // Unlike RequestRunner, a null message is still passed to the error dialog here.
                mActivity.showMessage("Facebook Error", e.getMessage(), R.drawable.exception_small, true);
            }
        }
    }

    /**
     * Triggered after login failure.
     *
     * @param message The message, if any.
     * @param ex      The exception, if any.
     */
    private native void userLoginFailed(String message, Throwable ex);

    /**
     * Called when the user is logged into facebook.
     *
     * @param token The user's access token.
     */
    private native void userLoggedIn(String token);

    /**
     * Called when the user is logged out of facebook.
     */
    private native void userLoggedOut();

    /**
     * Called when the user info is loaded from Facebook.
     *
     * @param user        The user the info belongs to.
     * @param id          The user id.
     * @param name        The user's real name.
     * @param userName    The user's display name.
     * @param userInfo    The JSON object list of user information.
     * @param localUser   Set if the user info comes from the current user.
     */
    private native void gotUserInfo(User user, String id, String name, String userName, String userInfo, boolean localUser);

    /**
     * Called when the requested users friends are loaded from Facebook.
     *
     * @param id      The user id.
     * @param friends The JSON object list of friend information.
     */
    private native void gotFriendsInfo(String id, String friends);

    /**
     * A simple interface that provides the state and the exception for a login failure.
     */
    private interface Failure {
        public void fail(String state, Throwable ex);
    }

    /**
     * Automatically call into the engine on the game thread for login failures.
     */
    private class LoginFailure implements Failure {
        public void fail(final String state, final Throwable ex) {
            mActivity.runOnGameThread(new Runnable() {
                public void run() {
                    userLoginFailed(state, ex);
                }
            });
        }
    }

    /**
     * Fetches a Graph user, either "me" for the local user or a named path, and caches the result.
     * It reports the user and, for the local user, the friends list to native code; an error
     * response closes the session.
     */
    private class User implements Request.Callback, Request.GraphUserCallback, Request.GraphUserListCallback {
        private Response mUserInfo;
        private GraphUser mGraphUser;
        private boolean mValid = false;
        private String mUserId;
        private String mName;
        private boolean mIsLocalUser;
        private String mUserName;

        public User() {
            // The "me" path makes this the local user, the only kind whose friends are fetched.
            this("me", true);
        }

        public User(String userName) {
            this(userName, false);
        }

        private User(String userName, final boolean localUser) {
            mIsLocalUser = localUser;
            mUserName = userName;

            // Constructing a User starts the lookup at once.
            getUserInfo();
        }

        private void getFriends() {
            if (mIsLocalUser) {
                // The response comes back in the list onCompleted overload.
                Request.newMyFriendsRequest(mSession, this).executeAsync();
            } else {
                Logger.w("Facebook friends not implemented for 'other' users");
            }
        }

        public void getUserInfo() {
            mActivity.runOnGameThread(new Runnable() {
                public void run() {
                    // Once a user has been loaded, later calls replay the cached result and make
                    // no new request.
                    if (mGraphUser != null) {
                        onCompleted(mGraphUser, mUserInfo);
                    } else {
                        if (mIsLocalUser) {
                            Request.newMeRequest(mSession, User.this).executeAsync();
                        } else {
                            Request.newGraphPathRequest(mSession, mUserName, User.this).executeAsync();
                        }
                    }
                }
            });
        }

        public boolean valid() {
            return (mGraphUser != null);
        }

        @Override
        public void onCompleted(Response response) {
            Logger.v("Generic Graph response");
        }

        @Override
        public void onCompleted(GraphUser user, Response response) {
            // The response is stored before the null check so the cached pair can be replayed by
            // getUserInfo.
            mUserInfo = response;
            if (user != null) {
                mGraphUser = user;
                mUserName = mGraphUser.getUsername();
                mName = mGraphUser.getName();
                mUserId = mGraphUser.getId();

                mActivity.runOnGameThread(new Runnable() {
                    public void run() {
                        // Sends the full JSON of the Graph response, not only the fields pulled
                        // out above.
                        gotUserInfo(User.this, mUserId, mName, mUserName, mUserInfo.getGraphObject().getInnerJSONObject().toString(), mIsLocalUser);
                    }
                });
                // Friends are requested only after the user itself loads.
                getFriends();
            } else {
                // An error occurred, so we need to log in
                FacebookRequestError error = response.getError();
                if (error.shouldNotifyUser()) {
                    mActivity.showMessage(error.getErrorType(), error.getErrorMessage(), true);
                }
                // Closing moves the session to CLOSED, which call() reports to the engine as a
                // logout.
                if (!mSession.isClosed()) mSession.close();
            }
        }

        @Override
        public void onCompleted(List<GraphUser> users, final Response response) {
            // Success and failure are both handled on the game thread, so the native call and the
            // session close happen there.
            mActivity.runOnGameThread(new Runnable() {
                public void run() {
                    if (response.getError() == null) {
                        gotFriendsInfo(mUserId, response.getGraphObject().getInnerJSONObject().toString());
                    } else {
                        // An error occurred, so we need to log in
                        FacebookRequestError error = response.getError();
                        if (error.shouldNotifyUser()) {
                            mActivity.showMessage(error.getErrorType(), error.getErrorMessage(), true);
                        }
                        // As with the user lookup, a failed friends request closes the session and
                        // so triggers logout.
                        if (!mSession.isClosed()) mSession.close();
                    }
                }
            });
        }
    }

    private void getLocalUserInfo() {
        // The first call creates the User, and its constructor fetches the info; later calls go
        // through getUserInfo, which replays the cached result.
        if (mLocalUser == null) {
            mLocalUser = new User();
        } else {
            mLocalUser.getUserInfo();
        }
    }

    @Override
    public void testUser() {
        String token = mActivity.getString(R.string.facebook_testusertoken);
        Integer expires = mActivity.getResources().getInteger(R.integer.facebook_testuserexpires);

        // Logs only whether a test token is configured, not its value.
        Logger.v("Test user with token: " + (token.length() != 0 ? "<hidden>" : "<none>"));
    }

    /**
     * Logout the user and close the session.
     *
     * @param clear Clear the cached token if true.
     */
    @Override
    public void logout(boolean clear) {
        // Closing an open session leads call() to report a logout; clear also drops the cached
        // token, so the next login cannot reuse it.
        if (mSession.isOpened()) {
            if (clear) {
                mSession.closeAndClearTokenInformation();
            } else {
                mSession.close();
            }
        } else {
            // An unopened session only shows a message, and no logout is reported to the engine.
            mActivity.showMessage("Already Logged Out");
        }
    }

    /**
     * Provides instances of a Facebook manager for an AndoridApp.
     */
    private static class Factory implements PhobicFacebookFactory {
        @Override
        public PhobicFacebookManager getInstance(AndroidActivity activity, SharedPreferences prefs, boolean connect, boolean force) {
            // Each call builds a new manager, which registers its own activity callbacks.
            return new PhobicFacebookManagerImpl(activity, prefs, connect, force);
        }
    }
}
