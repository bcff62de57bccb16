/*
 * Connects the Facebook Android SDK to native code: each public call takes a native handle, runs a
 * login, Graph API request, permission prompt, dialog or App Events log, and reports back through
 * one of the static native callbacks with a PlatformError (null on success) and that same handle.
 * enable() must run first, because it initializes the SDK, registers the single LoginManager
 * callback, creates the App Events logger and starts activation tracking. Login, profile refresh,
 * app requests and link sharing park their handle in the shared m_handle slot, so only one of them
 * can be pending at a time; friend, photo and score calls carry their handle in their closures
 * instead. Calls needing extra permissions go through PermissionAction, whose result comes back
 * through the shared LoginManager callback, fed by onActivityResult. The logged-in user's profile
 * is cached on login or refresh and dropped on logout or when the token is gone.
 */
package com.eltanix.bf_facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.Url;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_core.utility.BundleToJson;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps the whole SDK; the constructor hands it to the lifecycle provider, which
 * later delivers activity results, resumes and stops to the overrides near the end of the class.
 */
@SuppressLint("unused")
public class Facebook extends LifecycleListener
{
    private static final String ManifestAppIdKey = "com.facebook.sdk.ApplicationId";
    /**
     * Manifest meta-data key read by canConstructFacebookInstance; a missing entry is read as
     * true, so the manifest has to set it explicitly to false for construction to be allowed.
     */
    private static final String ManifestEnableAutoLoggingKey = "com.facebook.sdk.AutoLogAppEventsEnabled";
    
    // Public readable permissions.
    public static final String UserFriendsPermission = "user_friends";

    // Extra Readable permissions to be added when "Query Birthdays" is set to true.
    private static final String UserBirthdayPermission = "user_birthday";

    // Public publishable permissions.
    private static final String PublishPermission = "publish_actions";

    // Image sizes.
    public static final String PhotoSizeSquare = "square";
    /**
     * Size names accepted by the string overload of loadFriendPhoto; any other string, including
     * null, is sent as small.
     */
    public static final String PhotoSizeSmall = "small";
    public static final String PhotoSizeNormal = "normal";
    public static final String PhotoSizeLarge = "large";

    // Graph path fields.
    private static final String FieldsKey = "fields";
    /**
     * Profile fields requested by loadMe on every login and refresh; Person and PersonExtended are
     * both built from the one JSON object this returns.
     */
    private static final String MeFieldsValue = "first_name,last_name,name,id,gender,token_for_business";
    /**
     * Appended after a comma only when m_queryBirthday is true, matching the user_birthday read
     * permission that login() requests in that case.
     */
    private static final String MeFieldsValueBirthday = "birthday";

    // Graph requests
    private static final String MeScoresGraphEndpoint = "/me/scores";

    // App Request Filters
    public static final int AppRequestFilterNone = 0;
    /**
     * Values for the filter argument of sendAppRequest; anything other than 1 or 2, including
     * AppRequestFilterNone, adds no filters entry and leaves the dialog unfiltered.
     */
    public static final int AppRequestFilterUsers = 1;
    public static final int AppRequestFilterNonUsers = 2;

    // ShareDialog Share Modes
    public static final int ShareLinkContentMode_ShareDialog = 0;
    /**
     * Values for shareMode in shareLinkContent: ShareDialog picks a display mode from
     * m_shareDialogPriorityList, MessageDialog is answered with error 4, and NoUI posts through
     * ShareApi after obtaining publish_actions.
     */
    public static final int ShareLinkContentMode_MessageDialog = 1;
    public static final int ShareLinkContentMode_NoUI = 2;

    // Requests any missing permissions, then reports the outcome through onComplete.
    private abstract class PermissionAction
    {
        /**
         * The set compared with the current token's permissions and handed to LoginManager;
         * updateAccessToken also reads it through m_permissionAction after a cancel, so it must
         * not change while the action is pending.
         */
        public Set<String> RequestedPermissions;
        
        public PermissionAction(Set<String> requestedPermissions)
        {
            RequestedPermissions = requestedPermissions;
        }

        /**
         * With no access token the answer is false, so an unauthenticated caller always enters the
         * request path, where the logged-in check then reports the code-0 error.
         */
        private boolean hasPermissions(Set<String> requestedPermissions)
        {
            if (AccessToken.getCurrentAccessToken() == null)
            {
                return false;
            }
            
            return AccessToken.getCurrentAccessToken().getPermissions().containsAll(requestedPermissions);
        }
    
        public void getPermissions()
        {
            // Locks the outer Facebook instance, the same monitor as its synchronized methods such
            // as finishPermissionAction, so testing and claiming m_permissionAction happen as one
            // step.
            synchronized(Facebook.this)
            {
                if (!hasPermissions(RequestedPermissions)) // Don't ask for what you already got!
                {
                    // Logged-in here means a cached profile as well as a token, so a token whose
                    // profile has not been fetched yet still fails with the code-0 error.
                    final PlatformError e = Facebook.this.getLoggedInPerson() == null
                        ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
                        : null;
                    if (e != null)
                    {
                        onComplete(e);
                    }
                    else
                    {
                        // Only one action may wait on the login UI, because the shared
                        // LoginManager callback routes its result to whichever action sits in
                        // m_permissionAction; a second caller gets error 6 at once and the first
                        // keeps the slot.
                        if (m_permissionAction != null)
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "PermissionAction already asking for permission.");
                            onComplete(error);
                            return;
                        }
            
                        // Claimed before launching the UI so the LoginManager callback sees a
                        // non-null action and treats the result as a permission answer rather than
                        // a login; finishPermissionAction releases it.
                        m_permissionAction = this;
                        // Any set that contains publish_actions goes through the publish flow as a
                        // whole, so a mixed set is never split between the two login calls.
                        if (RequestedPermissions.contains(PublishPermission))
                        {
                            LoginManager.getInstance().logInWithPublishPermissions(ApplicationContext.getMainActivityInstance(), RequestedPermissions);
                        }
                        else
                        {
                            LoginManager.getInstance().logInWithReadPermissions(ApplicationContext.getMainActivityInstance(), RequestedPermissions);
                        }
                    }
                }
                else
                {
                    // Everything requested is already granted: onComplete runs synchronously on
                    // the current thread, which for every caller here is the main handler.
                    onComplete(null);
                }
            }
        }
        
        /**
         * Receives null on success or a PlatformError; each anonymous subclass forwards failures
         * to the native callback of its own operation and continues with its Graph request on
         * success.
         */
        public abstract void onComplete(PlatformError error);
    }
    
    /**
     * The action currently waiting on the LoginManager UI, or null; the callbacks in
     * setUpCallbacks use its nullness to tell a permission prompt from a login.
     */
    protected PermissionAction m_permissionAction = null;
    
    /**
     * Set by the constructor and used for SDK initialization, deferred app links, app activation
     * and the /<appId>/scores endpoint in loadFriendScores.
     */
    private String m_appId = "";
    /**
     * Created once by setUpCallbacks during enable(); while it is null onActivityResult ignores
     * every result.
     */
    private CallbackManager m_callbackManager = null;
    /**
     * When true, login asks for user_birthday and loadMe adds the birthday field to the /me
     * request.
     */
    private boolean m_queryBirthday = false;
    /**
     * Holds the handle of the one pending login, refresh, app request or share; as the comment in
     * login() notes, set() fails while an earlier call has not finished, and the finishing paths
     * read the handle back through swap().
     */
    private NativeHandle m_handle = new NativeHandle();
    /**
     * Created in enable(); flushEvents and every log* method dereference it without a check, so
     * they all require enable() to have run.
     */
    private AppEventsLogger m_appEventsLogger = null;
    /**
     * Makes enable() run its setup only once and keeps onActivityResume from activating the app
     * before enable().
     */
    private boolean m_enabled = false;
    
    // You should use the helper function below to configure the Share Dialog, instead of setting this variable directly.
    private ArrayList<ShareDialog.Mode> m_shareDialogPriorityList = new ArrayList<ShareDialog.Mode>();
    
    /**
     * Profile cached on login or refresh; getLoggedInPerson returns it only while a token exists,
     * and that result serves as the logged-in check throughout this class.
     */
    private Person m_cachedMe = null;
    /**
     * Extended profile built from the same /me response as m_cachedMe and cleared together with
     * it.
     */
    private PersonExtended m_cachedMeExtended = null;

    // Constructor.
    public Facebook(String appId, boolean queryBirthday)
    {
        // The constructor only stores settings and registers for lifecycle events; no SDK call is
        // made until enable().
        m_appId = appId;
        m_queryBirthday = queryBirthday;
        ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
    }

    /**
     * Returns false, after logging an error, unless automatic App Events logging is explicitly
     * disabled in the manifest; a missing flag defaults to true and fails. Throws if the app's own
     * package cannot be looked up.
     */
    public static boolean canConstructFacebookInstance () throws PackageManager.NameNotFoundException
    {
        Context context = ApplicationContext.getMainApplicationInstance();
        // GET_META_DATA is what makes appInfo.metaData carry the manifest entries read on the next
        // line.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        boolean autoLogAppEvents = appInfo.metaData.getBoolean(ManifestEnableAutoLoggingKey, true);
        if (autoLogAppEvents)
        {
            BFSDebug.e(ManifestEnableAutoLoggingKey + " must be set to false in the Android manifest");
            return false;
        }

        return true;
    }

    /**
     * Stores the new profile only when personGraph is non-null; the extended profile is replaced
     * only alongside it, so a null extended graph keeps the earlier one.
     */
    synchronized private void CacheMeData(Person personGraph, PersonExtended extendedPersonGraph)
    {
        if (personGraph != null)
        {
            m_cachedMe = personGraph;
            
            if (extendedPersonGraph != null)
            {
                m_cachedMeExtended = extendedPersonGraph;
            }
        }
    }

    /**
     * Shared body of both loadFriendPhoto overloads: requires a logged-in person, obtains
     * user_friends through PermissionAction, asks the Graph API for the picture URL, then hands
     * that URL to downloadPhotoData, which delivers the bytes. Every failure ends in
     * nativeLoadFriendPhotoCallback with a null byte array and the caller's handle.
     */
    private void _loadFriendPhotoAuthenticated(final String facebookId, Bundle parameters, final long handle)
    {
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e != null)
        {
            nativeLoadFriendPhotoCallback(e, null, handle);
            return;
        }

        PermissionAction permissionAction = new PermissionAction(new HashSet<String>(Arrays.asList(UserFriendsPermission)))
        {
            public void onComplete(PlatformError error)
            {
                if (error != null)
                {
                    nativeLoadFriendPhotoCallback(error, null, handle);
                }
                else
                {
                    // For the id 1234 the path is /1234/picture.
                    final String graphPath = "/" + facebookId + "/picture";
                    final GraphRequest request = GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        graphPath,
                        new GraphRequest.Callback()
                        {
                            @Override
                            public void onCompleted(GraphResponse response)
                            {
                                if (response.getError() == null)
                                {
                                    try
                                    {
                                        JSONObject jsonObject = response.getJSONObject();
                                        // Because redirect is set to false below, the endpoint
                                        // answers with JSON whose data object holds the url,
                                        // instead of redirecting to the image itself.
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        if (data != null)
                                        {
                                            String photoUrl = data.getString("url");
                                            // A missing data object or url makes getJSONObject or
                                            // getString throw and lands in the catch as error 6
                                            // with a message; an empty url becomes error 6 without
                                            // one.
                                            if (photoUrl != null && photoUrl.length() > 0)
                                            {
                                                downloadPhotoData(photoUrl, handle);
                                            }
                                            else
                                            {
                                                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR);
                                                nativeLoadFriendPhotoCallback(error, null, handle);
                                            }
                                        }
                                    }
                                    catch (JSONException jsonException)
                                    {
                                        final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + jsonException.getMessage());
                                        nativeLoadFriendPhotoCallback(error, null, handle);
                                    }
                                }
                                else
                                {
                                    final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                                    nativeLoadFriendPhotoCallback(error, null, handle);
                                }
                            }
                        }
                    );

                    // Copies the caller's bundle, holding either type or width and height, so
                    // adding redirect and fields leaves the original untouched.
                    Bundle requestParameters = new Bundle(parameters);
                    requestParameters.putString("redirect", "false");
                    if (requestParameters.getString(FieldsKey, null) == null)
                    {
                        requestParameters.putString(FieldsKey, "");
                    }
                    request.setParameters(requestParameters);
                    // The request runs in the background; the callback above fires when its
                    // response arrives, and a successful one starts the download.
                    GraphRequest.executeBatchAsync(request);
                }
            }
        };

        // getPermissions is posted to the main handler because it may open the login UI on the
        // main activity.
        ApplicationContext.getMainHandlerInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                permissionAction.getPermissions();
            }
        });
    }

    /**
     * Fetches the image bytes on an AsyncTask worker and calls nativeLoadFriendPhotoCallback from
     * that worker thread, not from the main thread. Only HTTP 200 counts as success; any other
     * status becomes error 6 carrying the code, and any exception becomes error 6 carrying its
     * message.
     */
    private static void downloadPhotoData(final String url, final long handle)
    {
        AsyncTask<Void, Void, Void> asyncTask =
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        URL connectionUrl = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection)connectionUrl.openConnection();
                        final int responseCode = connection.getResponseCode();
                        if (HttpURLConnection.HTTP_OK == responseCode)
                        {
                            final InputStream inputStream = connection.getInputStream();
                            final byte[] data = readAll(inputStream);
                            // readAll returns null only for a null stream; an empty body yields a
                            // zero-length array, which is passed on as a success.
                            if (data != null)
                            {
                                nativeLoadFriendPhotoCallback(null, data, handle);
                            }
                            else
                            {
                                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "Facebook: Download photo data failed -- Unable to download data");
                                nativeLoadFriendPhotoCallback(error, null, handle);
                            }
                        }
                        else
                        {
                            // Error!
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "HTTP response code: " + responseCode);
                            nativeLoadFriendPhotoCallback(error, null, handle);
                        }
                    }
                    catch (Exception e)
                    {
                        final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "URL connection failed: " + e.getMessage());
                        nativeLoadFriendPhotoCallback(error, null, handle);
                    }
                    return null;
                }
            };

        asyncTask.execute();
    }
    
    // This forces cached data to be nil so the next login will be forced to refresh the information from Facebook.
    synchronized private void clearCachedMe()
    {
        // Because getLoggedInPerson reads m_cachedMe, clearing it also makes every logged-in check
        // in this class fail until the next successful login or refresh.
        m_cachedMe = null;
        m_cachedMeExtended = null;
    }
    
    /**
     * Releases the slot before calling onComplete, so completion code may start another
     * PermissionAction without hitting the already-asking error. Reached only from the
     * LoginManager callback, which checks first that an action is pending.
     */
    synchronized private void finishPermissionAction(PlatformError error)
    {
        PermissionAction queuedPermissionAction = m_permissionAction;
        m_permissionAction = null;
        queuedPermissionAction.onComplete(error);
    }

    /**
     * Shared by login, the interactive-login callback and refreshLoggedInPerson; each supplies the
     * callback that decides what success and failure mean. With birthdays enabled the fields value
     * is first_name,last_name,name,id,gender,token_for_business,birthday.
     */
    private void loadMe(GraphRequest.GraphJSONObjectCallback callback)
    {
        GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback);

        Bundle params = new Bundle();
        params.putString(FieldsKey, true == m_queryBirthday ? MeFieldsValue + "," + MeFieldsValueBirthday : MeFieldsValue);
        graphRequest.setParameters(params);
        GraphRequest.executeBatchAsync(graphRequest);
    }

    /**
     * Walks a paged friends response: appends every entry of data to friends, then either requests
     * the next page with itself as the callback, keeping the same list and handle, or on the last
     * page hands the whole list to native code. With 3 friends on the first page and 2 on the
     * second, native code gets one array of 5; no friends at all arrive as a null array, not an
     * empty one.
     */
    private void processLoadFriendsResponse(
        GraphResponse response,
        final List<Person> friends,
        final long handle)
    {
        try
        {
            JSONObject jsonObject = response.getJSONObject();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int index = 0; index < jsonArray.length(); index++)
            {
                JSONObject friend = jsonArray.getJSONObject(index);
                Person person = new Person(friend);
                friends.add(person);
            }
        }
        catch (JSONException jsonException)
        {
            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + jsonException.getMessage());
            nativeLoadFriendsCallback(error, null, handle);
            return;
        }

        // Null when the response has no further page, which ends the recursion and triggers the
        // final native callback.
        GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        if (nextRequest != null)
        {
            nextRequest.setCallback(
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        if (response.getError() == null)
                        {
                            processLoadFriendsResponse(response, friends, handle);
                        }
                        else
                        {
                            // Error - call the callback right away.
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                            nativeLoadFriendsCallback(error, null, handle);
                        }
                    }
                });
            // Each page is fetched asynchronously, so the recursion returns between pages instead
            // of deepening the stack.
            nextRequest.executeAsync();
        }
        else
        {
            final Person[] nativeFriends = friends.size() > 0 ? new Person[friends.size()] : null;
            if (nativeFriends != null)
            {
                friends.toArray(nativeFriends);
            }
            nativeLoadFriendsCallback(null, nativeFriends, handle);
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and always closes it, swallowing close failures;
     * returns null only for a null stream. A read failure still propagates as IOException, after
     * the close.
     */
    private static byte[] readAll(final InputStream inputStream) throws IOException
    {
        if (null != inputStream)
        {
            try
            {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int result = 0;
                // read returns -1 at end of stream, which ends the loop; a zero return would also
                // end it, but needs a zero-length buffer, which never occurs here.
                while (0 < (result = inputStream.read(buffer)))
                {
                    stream.write(buffer, 0, result);
                }

                return stream.toByteArray();
            }
            finally
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e)
                {
                    // Do nothing on purpose.
                }
            }
        }

        return null;
    }

    /**
     * Creates the CallbackManager and registers the single LoginManager callback for the instance;
     * the null check keeps it to one registration even if called again. Each handler serves two
     * cases: a plain login when m_permissionAction is null, and a pending PermissionAction
     * otherwise.
     */
    private void setUpCallbacks()
    {
        if (m_callbackManager == null)
        {
            m_callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(m_callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onCancel()
                    {
                        // A cancelled login reports error 2 to the handle held in m_handle; a
                        // cancelled permission prompt records the refused permissions as declined
                        // and reports error 1 to the action.
                        if (m_permissionAction == null)
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.CANCELED);
                            nativeLoginCallback(error, m_handle.swap().get());
                        }
                        else
                        {
                            // Must run before finishPermissionAction, which clears the
                            // m_permissionAction that updateAccessToken reads; afterwards a
                            // loadFriends call with retryIfDeclined false sees user_friends as
                            // declined and stops without prompting.
                            updateAccessToken();
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PERMISSION_DENIED);
                            finishPermissionAction(error);
                        }
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        // Both branches report error 7 with the SDK's message; only the prefix
                        // differs, so native code can tell a login failure from a permission
                        // failure only by the text.
                        if (m_permissionAction == null)
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "Failed to log in: " + exception.getMessage());
                            nativeLoginCallback(error, m_handle.swap().get());
                        }
                        else
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "Failed to get permission: " + exception.getMessage());
                            finishPermissionAction(error);
                        }
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        // A fresh login fetches the profile before reporting success, so
                        // getLoggedInPerson is already non-null when native code hears of it; a
                        // permission grant needs no fetch and completes at once.
                        if (m_permissionAction == null)
                        {
                            GraphRequest.GraphJSONObjectCallback callback = new GraphRequest.GraphJSONObjectCallback()
                            {
                                @Override
                                public void onCompleted(JSONObject jsonObject, GraphResponse response)
                                {
                                    if (response.getError() == null)
                                    {
                                        try
                                        {
                                            Person person = new Person(jsonObject);
                                            PersonExtended extendedPerson = new PersonExtended(jsonObject);
                                            CacheMeData(person, extendedPerson);
                                            nativeLoginCallback(null, m_handle.swap().get());
                                        }
                                        catch (JSONException e)
                                        {
                                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + e.getMessage());
                                            nativeLoginCallback(error, m_handle.swap().get());
                                        }
                                    }
                                    else
                                    {
                                        final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                                        nativeLoginCallback(error, m_handle.swap().get());
                                    }
                                }
                            };
                            loadMe(callback);
                        }
                        else
                        {
                            finishPermissionAction(null);
                        }
                    }
                });
        }
    }

    // Marks every requested permission that wasn't granted as declined on the current access token.
    synchronized private void updateAccessToken()
    {
        // Must run while m_permissionAction is set. The current token is replaced by a new one
        // with every value carried over except the declined set: with requested {user_friends},
        // granted {public_profile} and declined {}, the new declined set is {user_friends}.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Set<String> declinedPermissions = accessToken.getDeclinedPermissions();
        // Skipped when everything requested is already declined; a null declined set always leads
        // to the rebuild, starting from an empty set.
        if (declinedPermissions == null || !declinedPermissions.containsAll(m_permissionAction.RequestedPermissions))
        {
            Set<String> updatedDeclinedPermissions = (declinedPermissions != null && declinedPermissions.size() != 0)
                ? new HashSet<String>(declinedPermissions)
                : new HashSet<String>();
            Set<String> grantedPermissions = accessToken.getPermissions();
            for (String permission : m_permissionAction.RequestedPermissions)
            {
                if (!grantedPermissions.contains(permission))
                {
                    updatedDeclinedPermissions.add(permission);
                }
            }

            AccessToken.setCurrentAccessToken(new AccessToken(
                accessToken.getToken(),
                accessToken.getApplicationId(),
                accessToken.getUserId(),
                grantedPermissions,
                updatedDeclinedPermissions,
                accessToken.getExpiredPermissions(),
                accessToken.getSource(),
                accessToken.getExpires(),
                accessToken.getLastRefresh(),
                accessToken.getDataAccessExpirationTime()));
        }
    }

    /**
     * The first call initializes the SDK with m_appId, reports completion through
     * nativeSDKInitializedCallback, registers the login callback, creates the App Events logger,
     * starts a deferred app link fetch and activates event tracking; later calls do nothing.
     * Everything that uses m_appEventsLogger or m_callbackManager depends on this having run.
     */
    public synchronized void enable()
    {
        if (!m_enabled)
        {
            m_enabled = true;
            Activity activity = ApplicationContext.getMainActivityInstance();
            // The id is set before sdkInitialize so initialization uses the id given to the
            // constructor.
            FacebookSdk.setApplicationId(m_appId);
            FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback()
            {
                @Override
                public void onInitialized()
                {
                    nativeSDKInitializedCallback();
                }
            });
            setUpCallbacks();
            
            m_appEventsLogger = AppEventsLogger.newLogger(activity);

            // When a deferred link arrives, its argument bundle is turned into JSON, encoded and
            // added to the target URI as the al_applink_data query parameter, then passed to the
            // lifecycle provider as an incoming URL. A null result means there is no deferred
            // link; any failure on the way is only logged.
            AppLinkData.fetchDeferredAppLinkData(
                activity,
                m_appId,
                new AppLinkData.CompletionHandler()
                {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
                    {
                        if (null != appLinkData)
                        {
                            try
                            {
                                // Put al_applink_data in Uri
                                JSONObject jsonObject = BundleToJson.parseBundle(appLinkData.getArgumentBundle());
                                String argumentsJson = jsonObject.toString();
                            
                                // Add it to the Uri.
                                final Uri targetUri = appLinkData.getTargetUri();
                                final Uri.Builder builder = targetUri.buildUpon();
                                final String dataString = Uri.encode(argumentsJson);
                                final Uri modifiedUri = builder.appendQueryParameter("al_applink_data", dataString).build();
                            
                                // Now handle the Url.
                                ApplicationContext.getLifecycleProvider().onHandleUrl(new Url(modifiedUri));
                            }
                            catch (Exception e)
                            {
                                BFSDebug.e(e.toString());
                            }
                        }
                    }
                }
            );
            // Starts session tracking; onActivityResume repeats this on later resumes once
            // m_enabled is true.
            AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);
            
            // Resets the limit flag to false on every first enable, overriding a
            // setLimitEventAndDataUsage call made earlier.
            FacebookSdk.setLimitEventAndDataUsage(activity, false);
        }
    }
    
    public void flushEvents()
    {
        // Relies on the logger created in enable().
        m_appEventsLogger.flush();
    }
    
    // Returns the current access token, or null when nobody is logged in.
    public String getAccessToken()
    {
        // A token without a cached profile also yields null here, since the check goes through
        // getLoggedInPerson.
        if (getLoggedInPerson() == null)
        {
            return null;
        }

        return AccessToken.getCurrentAccessToken().getToken();
    }
    
    public boolean getLimitEventAndDataUsage()
    {
        return FacebookSdk.getLimitEventAndDataUsage(ApplicationContext.getMainActivityInstance());
    }

    public Person getLoggedInPerson()
    {
        // Both the SDK's current token and a cached profile are needed: after the token is cleared
        // a stale profile is hidden, and a token alone gives null until login or refresh caches a
        // profile.
        return (AccessToken.getCurrentAccessToken() == null) ? null : m_cachedMe;
    }
    
    // Just returns the cached data because it requested the data on login/refresh after login.
    synchronized public PersonExtended getMeExtended()
    {
        // Follows the same token rule as getLoggedInPerson, hiding a stale cached value once the
        // token is gone.
        return (AccessToken.getCurrentAccessToken() == null) ? null : m_cachedMeExtended;
    }
    
    // Check if a specific permission has been declined by the current logged in user.
    synchronized public boolean hasPermissionBeenDeclined(String permission)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no token this answers false; with a token it reads the declined set, including
        // entries added by updateAccessToken after a cancelled prompt.
        return accessToken != null && accessToken.getDeclinedPermissions().contains(permission);
    }

    // Check if a specific permission has been granted by the current logged in user.
    synchronized public boolean hasPermissionBeenGiven(String permission)
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(permission);
    }

    public void loadFriendPhoto(String facebookId, String size, long handle)
    {
        Bundle parameters = new Bundle();

        // Comparing from the constant side means a null size falls through to small instead of
        // throwing.
        if (PhotoSizeSquare.equals(size))
        {
            parameters.putString("type", PhotoSizeSquare);
        }
        else if(PhotoSizeNormal.equals(size))
        {
            parameters.putString("type", PhotoSizeNormal);
        }
        else if (PhotoSizeLarge.equals(size))
        {
            parameters.putString("type", PhotoSizeLarge);
        }
        else
        {
            parameters.putString("type", PhotoSizeSmall);
        }
        
        _loadFriendPhotoAuthenticated(facebookId, parameters, handle);
    }

    /**
     * Sends explicit pixel dimensions instead of a named size; 100 by 100 becomes width "100" and
     * height "100" as string parameters.
     */
    public void loadFriendPhoto (String facebookId, int width, int height, long handle)
    {
        Bundle parameters = new Bundle();
        parameters.putString("width", Integer.toString(width));
        parameters.putString("height", Integer.toString(height));
        _loadFriendPhotoAuthenticated(facebookId, parameters, handle);
    }

    /**
     * Requires a logged-in person; reads /<appId>/scores once and turns each entry's user id, user
     * name and score into a Score, keeping response order. Unlike loadFriends it asks for no
     * permission and follows no further pages.
     */
    public void loadFriendScores(final long handle)
    {
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e != null)
        {
            nativeLoadFriendScoresCallback(e, null, handle);
        }
        else
        {
            final GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + m_appId + "/scores",
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        if (response.getError() == null)
                        {
                            try
                            {
                                JSONObject jsonObject = response.getJSONObject();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int jsonArrayLength = jsonArray.length();
                                Score[] scores = new Score[jsonArrayLength];
                                for (int i = 0; i < jsonArrayLength; i++)
                                {
                                    JSONObject score = jsonArray.getJSONObject(i);
                                    JSONObject userData = score.getJSONObject("user");
                                    // An entry lacking user, id, name or score aborts the whole
                                    // list with error 6, so native code gets no partial results.
                                    scores[i] = new Score(userData.getString("id"), userData.getString("name"), score.getInt("score"));
                                }
                                
                                nativeLoadFriendScoresCallback(null, scores, handle);
                            }
                            catch (JSONException jsonException)
                            {
                                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + jsonException.getMessage());
                                nativeLoadFriendScoresCallback(error, null, handle);
                            }
                        }
                        else
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                            nativeLoadFriendScoresCallback(error, null, handle);
                        }
                    }
                });

            GraphRequest.executeBatchAsync(request);
        }
    }

    /**
     * Requires a logged-in person. If user_friends was declined earlier and retryIfDeclined is
     * false, it fails with error 1 without prompting; otherwise it obtains user_friends, prompting
     * only when missing, then pages through the friends list with processLoadFriendsResponse.
     */
    public void loadFriends(final boolean retryIfDeclined, final long handle)
    {
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e == null)
        {
            if (hasPermissionBeenDeclined(UserFriendsPermission) && !retryIfDeclined)
            {
                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PERMISSION_DENIED);
                nativeLoadFriendsCallback(error, null, handle);
            }
            else
            {
                PermissionAction permissionAction =
                    new PermissionAction(new HashSet<String>(Arrays.asList(UserFriendsPermission)))
                    {
                        public void onComplete(PlatformError error)
                        {
                            if (error != null)
                            {
                                nativeLoadFriendsCallback(error, null, handle);
                            }
                            else
                            {
                                final GraphRequest request = GraphRequest.newMyFriendsRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONArrayCallback()
                                    {
                                        @Override
                                        public void onCompleted(JSONArray jsonArray, GraphResponse response)
                                        {
                                            if (response.getError() == null)
                                            {
                                                // A new list per request, shared by every page of
                                                // this one load through processLoadFriendsResponse.
                                                final List<Person> friends = new ArrayList<Person>();
                                                processLoadFriendsResponse(
                                                    response,
                                                    friends,
                                                    handle);
                                            }
                                            else
                                            {
                                                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                                                nativeLoadFriendsCallback(error, null, handle);
                                            }
                                        }
                                    });

                                Bundle params = new Bundle();
                                // Friend entries ask only for names and id, fewer fields than the
                                // /me request uses.
                                params.putString("fields", "first_name,last_name,name,id");
                                request.setParameters(params);
                                GraphRequest.executeBatchAsync(request);
                            }
                        }
                    };
                
                ApplicationContext.getMainHandlerInstance().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        permissionAction.getPermissions();
                    }
                });
            }
        }
        else
        {
            nativeLoadFriendsCallback(e, null, handle);
        }
    }

    /**
     * Reads the user's own score from /me/scores; an empty data array gives 0 with no error, so a
     * missing score and a score of 0 look the same to native code.
     */
    public void loadScore(final long handle)
    {
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e != null)
        {
            nativeLoadScoreCallback(e, 0, handle);
        }
        else
        {
            final GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                MeScoresGraphEndpoint,
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        if (response.getError() == null)
                        {
                            try
                            {
                                JSONObject jsonObject = response.getJSONObject();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first entry of data is read; any others are ignored.
                                int score = (jsonArray.length() > 0) ? jsonArray.getJSONObject(0).getInt("score") : 0;
                                nativeLoadScoreCallback(null, score, handle);
                            }
                            catch (JSONException jsonException)
                            {
                                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + jsonException.getMessage());
                                nativeLoadScoreCallback(error, 0, handle);
                            }
                        }
                        else
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                            nativeLoadScoreCallback(error, 0, handle);
                        }
                    }
                });

            GraphRequest.executeBatchAsync(request);
        }
    }
    
    // App Events.
    public void logAchievedLevelEvent(String levelName)
    {
        // Each log helper fills a bundle using the SDK's standard App Events parameter names and
        // hands it to m_appEventsLogger, so all of them need enable() to have run.
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, levelName);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
    }
    
    public void logActivatedAppEvent()
    {
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }
    
    public void logAddedPaymentInfoEvent(boolean success)
    {
        Bundle bundle = new Bundle();
        // Booleans are stored with putInt as 1 or 0.
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, bundle);
    }
    
    public void logAddedToCartEvent(String contentId, String contentType, String currency, double valueToSum)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        // valueToSum is passed as the event's numeric value, separate from the parameter bundle.
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, valueToSum, bundle);
    }
    
    public void logAddedToWishlistEvent(String contentId, String contentType, String currency, double valueToSum)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, valueToSum, bundle);
    }
    
    public void logCompletedRegistrationEvent(String method)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
    }
    
    public void logCompletedTutorialEvent(String contentId, boolean success)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, bundle);
    }
    
    /**
     * Pairs paramsKey[i] with paramsValue[i] as string parameters, so paramsValue must be at least
     * as long as paramsKey; an empty key array logs the bare event, and a null one throws on
     * length.
     */
    public void logEvent(String eventName, String[] paramsKey, String[] paramsValue)
    {
        if (paramsKey.length > 0)
        {
            final Bundle eventTokens = new Bundle();
            for (int i = 0; i < paramsKey.length; i++)
            {
                eventTokens.putString(paramsKey[i], paramsValue[i]);
            }
            m_appEventsLogger.logEvent(eventName, eventTokens);
        }
        else
        {
            m_appEventsLogger.logEvent(eventName);
        }
    }
    
    /**
     * Same key and value pairing as the other overload, with valueToSum attached as the event's
     * numeric value.
     */
    public void logEvent(String eventName, double valueToSum, String[] paramsKey, String[] paramsValue)
    {
        if (paramsKey.length > 0)
        {
            final Bundle eventTokens = new Bundle();
            for (int i = 0; i < paramsKey.length; i++)
            {
                eventTokens.putString(paramsKey[i], paramsValue[i]);
            }
            m_appEventsLogger.logEvent(eventName, valueToSum, eventTokens);
        }
        else
        {
            m_appEventsLogger.logEvent(eventName, valueToSum);
        }
    }
    
    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems, boolean paymentInfoAvailable, String currency, double totalPrice)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, paymentInfoAvailable ? 1 : 0);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, bundle);
    }
    
    /**
     * Same key and value pairing as logEvent; currencyCode must be a code Currency.getInstance
     * accepts, otherwise it throws IllegalArgumentException before anything is logged.
     */
    public void logPurchase(double subtotal, String currencyCode, String[] paramsKey, String[] paramsValue)
    {
        if (paramsKey.length > 0)
        {
            final Bundle eventTokens = new Bundle();
            for (int i = 0; i < paramsKey.length; i++)
            {
                eventTokens.putString(paramsKey[i], paramsValue[i]);
            }
            m_appEventsLogger.logPurchase(new BigDecimal(subtotal), Currency.getInstance(currencyCode), eventTokens);
        }
        else
        {
            m_appEventsLogger.logPurchase(new BigDecimal(subtotal), Currency.getInstance(currencyCode));
        }
    }
    
    public void logRatedEvent(String contentType, String contentId, int maxRatingValue, double valueToSum)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, maxRatingValue);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED, valueToSum, bundle);
    }
    
    public void logSearchedEvent(String contentType, String searchString, boolean success)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchString);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success ? 1 : 0);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, bundle);
    }
    
    public void logSpentCreditsEvent(String contentId, String contentType, double valueToSum)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, valueToSum, bundle);
    }
    
    public void logUnlockedAchievementEvent(String description)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, bundle);
    }
    
    public void logViewedContentEvent(String contentType, String contentId, String currency, double valueToSum)
    {
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        m_appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, valueToSum, bundle);
    }
    
    /**
     * Claims m_handle, fails fast without a network, then either refetches the profile with the
     * existing token or starts the interactive login. A silent call never shows UI: without a
     * token it clears the cache and reports the code-0 error. Interactive results come back
     * through the LoginManager callback in setUpCallbacks, which fetches the profile and reports
     * through the same slot.
     */
    public void login(final boolean silent, final long handle)
    {
        // Make sure this function hasn't been called twice in a row before finishing the first one.
        if (!m_handle.set(handle))
        {
            // Reported with the raw handle, because the slot still belongs to the earlier call and
            // must not be released here.
            nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT), handle);
            return;
        }
        
        if (!Information.isConnectedToNetwork())
        {
            // The slot claimed a moment ago is read back through swap(), the same way every later
            // exit reports.
            nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.NO_NETWORK_CONNECTION), m_handle.swap().get());
            return;
        }
        
        // Run only on the main handler, from the no-token path below or from the Graph error path,
        // because it opens the login UI on the main activity.
        final Runnable doLogin = new Runnable()
        {
            @Override
            public void run()
            {
                Set<String> requiredPermissions = null;
                if (true == m_queryBirthday)
                {
                    requiredPermissions = new HashSet<String>(Arrays.asList(UserBirthdayPermission));
                }
                LoginManager.getInstance().logInWithReadPermissions(ApplicationContext.getMainActivityInstance(), requiredPermissions);
            }
        };

        GraphRequest.GraphJSONObjectCallback graphCallback = new GraphRequest.GraphJSONObjectCallback()
        {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response)
            {
                if (response.getError() == null)
                {
                    try
                    {
                        Person person = new Person(jsonObject);
                        PersonExtended extendedPerson = new PersonExtended(jsonObject);
                        CacheMeData(person, extendedPerson);
                        nativeLoginCallback(null, m_handle.swap().get());
                    }
                    catch (JSONException e)
                    {
                        final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + e.getMessage());
                        nativeLoginCallback(error, m_handle.swap().get());
                    }
                }
                else
                {
                    // A Graph error counts as logged out only when the current token is now null;
                    // with a token still present it is a plain request failure, error 7.
                    if (AccessToken.getCurrentAccessToken() == null)
                    {
                        if (!silent)
                        {
                            final Handler handler = ApplicationContext.getMainHandlerInstance();
                            // Non-silent logins fall back to the interactive flow; its result in
                            // the LoginManager callback, not this callback, finishes the handle.
                            handler.post(doLogin);
                        }
                        else
                        {
                            // Make sure state is clear when calling back with user not logged in.
                            clearCachedMe();
                            
                            // If it's silent and you get here, it means you are not logged in so there is no AccessToken.
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN);
                            nativeLoginCallback(error, m_handle.swap().get());
                        }
                    }
                    else
                    {
                        final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                        nativeLoginCallback(error, m_handle.swap().get());
                    }
                }
            }
        };
        
        // With a token the profile fetch decides the outcome; without one, silent and interactive
        // logins part ways immediately.
        if (AccessToken.getCurrentAccessToken() != null)
        {
            loadMe(graphCallback);
        }
        else
        {
            if (silent)
            {
                // Make sure invalid cached data is clear when calling back with user not logged in.
                clearCachedMe();
                
                // If it's silent and you get here, it means you are not logged in so there is no AccessToken.
                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN);
                nativeLoginCallback(error, m_handle.swap().get());
            }
            else
            {
                final Handler handler = ApplicationContext.getMainHandlerInstance();
                handler.post(doLogin);
            }
        }
    }

    public void logout()
    {
        // Posted to the main handler and makes no native callback, so a getLoggedInPerson call
        // right after logout() returns may still see the old profile.
        final Handler handler = ApplicationContext.getMainHandlerInstance();
        handler.post(
            new Runnable()
            {
                @Override
                public void run()
                {
                    LoginManager.getInstance().logOut();
                    clearCachedMe(); // Important to clear out invalid data.
                }
            });
    }

    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results reach the SDK only once enable() has created the callback manager; this
        // forwarding is what completes logins, permission prompts and the share and request
        // dialogs.
        if (m_callbackManager != null)
        {
            m_callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public synchronized void onActivityResume(boolean hasBeenStopped)
    {
         // Activation is repeated only when hasBeenStopped is false and enable() has already run.
         if(!hasBeenStopped && m_enabled == true)
        {
            AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);
        }
    }
    
    // Notify FB to track activation and application session events.
    @Override
    synchronized public void onActivityStop()
    {
        // The logger only exists once enable() has run.
        if (m_appEventsLogger != null)
        {
            AppEventsLogger.onContextStop();
        }
    }

    /**
     * Needs publish_actions and a logged-in person, then posts {"score": n} to /me/scores. The
     * long score is cast to int, so large values wrap: 3000000000 is posted as -1294967296.
     */
    public void postScore(final long score, final long handle)
    {
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e != null)
        {
            nativeResponseCallback(e, handle);
        }
        else
        {
            PermissionAction permissionAction =
                new PermissionAction(new HashSet<String>(Arrays.asList(PublishPermission)))
                {
                    public void onComplete(PlatformError error)
                    {
                        if (error != null)
                        {
                            nativeResponseCallback(error, handle);
                        }
                        else
                        {
                            try
                            {
                                JSONObject scoreToPost = new JSONObject();
                                scoreToPost.put("score", new Integer((int) score));

                                GraphRequest request = GraphRequest.newPostRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    MeScoresGraphEndpoint,
                                    scoreToPost, new GraphRequest.Callback()
                                {
                                    @Override
                                    public void onCompleted(GraphResponse response)
                                    {
                                        if (response.getError() == null)
                                        {
                                            nativeResponseCallback(null, handle);
                                        }
                                        else
                                        {
                                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest failed: " + response.getError().getErrorMessage());
                                            nativeResponseCallback(error, handle);
                                        }
                                    }
                                });

                                GraphRequest.executeBatchAsync(request);
                            }
                            catch (JSONException jsonException)
                            {
                                final PlatformError jsonError = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + jsonException.getMessage());
                                nativeResponseCallback(jsonError, handle);
                            }
                        }
                    }
                };
            
            ApplicationContext.getMainHandlerInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    permissionAction.getPermissions();
                }
            });
        }
    }

    /**
     * Refetches the profile of an already logged-in user through m_handle; success replaces the
     * cache, and a failure with the token gone clears the cache and reports the code-0 error.
     */
    public void refreshLoggedInPerson(final long handle)
    {
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e != null)
        {
            nativeRefreshLoggedInPersonCallback(e, handle);
        }
        else if (!m_handle.set(handle))
        {
            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT), handle);
        }
        else if (!Information.isConnectedToNetwork())
        {
            nativeRefreshLoggedInPersonCallback(FacebookResponse.createPlatformError(FacebookResponse.NO_NETWORK_CONNECTION), m_handle.swap().get());
        }
        else
        {
            GraphRequest.GraphJSONObjectCallback graphCallback = new GraphRequest.GraphJSONObjectCallback()
            {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse response)
                {
                    if (response.getError() == null)
                    {
                        try
                        {
                            Person person = new Person(jsonObject);
                            PersonExtended extendedPerson = new PersonExtended(jsonObject);
                            CacheMeData(person, extendedPerson);
                        
                            nativeRefreshLoggedInPersonCallback(null, m_handle.swap().get());
                        }
                        catch (JSONException jsonException)
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "JSON parsing failed: " + jsonException.getMessage());
                            nativeRefreshLoggedInPersonCallback(error, m_handle.swap().get());
                        }
                    }
                    else
                    {
                        if (AccessToken.getCurrentAccessToken() == null)
                        {
                            clearCachedMe(); // Clear out invalid data.
                            
                            // Not logged in any more, so there is no AccessToken.
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN);
                            nativeRefreshLoggedInPersonCallback(error, m_handle.swap().get());
                        }
                        else
                        {
                            final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                            nativeRefreshLoggedInPersonCallback(error, m_handle.swap().get());
                        }
                    }
                }
            };
        
            loadMe(graphCallback);
        }
    }
    
    // Helper function so that the handle logic and everything can just be inside the base sendAppRequest() function.
    private void sendAppRequest(final Bundle filters, final String message, final String data, final long handle)
    {
        // Claims m_handle, then on the main thread builds GameRequestContent from the bundle keys
        // filters, to and recipients and shows the dialog; its outcome reports through
        // m_handle.swap(). When ShareDialog.canShow refuses link content, error 4 is reported
        // instead.
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e != null)
        {
            nativeResponseCallback(e, handle);
        }
        else if (!m_handle.set(handle))
        {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT), handle);
        }
        else
        {
            final Handler handler = ApplicationContext.getMainHandlerInstance();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    final Activity mainActivity = ApplicationContext.getMainActivityInstance();
                
                    if (ShareDialog.canShow(ShareLinkContent.class))
                    {
                        GameRequestDialog requestDialog = new GameRequestDialog(mainActivity);
                        // Registers on the shared m_callbackManager, so the dialog result returns
                        // through onActivityResult like a login.
                        requestDialog.registerCallback(
                            m_callbackManager,
                            new FacebookCallback<GameRequestDialog.Result>()
                            {
                                @Override
                                public void onCancel()
                                {
                                    final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.CANCELED);
                                    nativeResponseCallback(error, m_handle.swap().get());
                                }

                                @Override
                                public void onError(FacebookException exception)
                                {
                                    final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "App Request Failed: " + exception.getMessage());
                                    nativeResponseCallback(error, m_handle.swap().get());
                                }

                                @Override
                                public void onSuccess(GameRequestDialog.Result result)
                                {
                                    final PlatformError error = null; // No data to give back yet.
                                    nativeResponseCallback(error, m_handle.swap().get());
                                }
                            });

                        GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder().setMessage(message).setData(data);
                        if (filters.containsKey("filters"))
                        {
                            // Any filters value other than app_users selects non-users.
                            if(true == filters.getString("filters").equals("app_users"))
                            {
                                contentBuilder.setFilters(GameRequestContent.Filters.APP_USERS);
                            }
                            else
                            {
                                contentBuilder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                            }
                        }
                        
                        if (filters.containsKey("to"))
                        {
                            contentBuilder.setTo(filters.getString("to"));
                        }
                        
                        if (filters.containsKey("recipients"))
                        {
                            // The recipients string "11,22,33" becomes the list [11, 22, 33].
                            ArrayList<String> recipients = new ArrayList<String>(Arrays.asList(filters.getString("recipients").split(",")));
                            contentBuilder.setRecipients(recipients);
                        }
                    
                        GameRequestContent content = contentBuilder.build();
                        requestDialog.show(content);
                    }
                    else
                    {
                        final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Facebook app needs to be installed for sharing.");
                        nativeResponseCallback(error, m_handle.swap().get());
                    }
                }
            });
        }
    }
    
    public void sendAppRequest(String message, String data, int filter, long handle)
    {
        // AppRequestFilterNone and unknown values leave the bundle empty, so no filter is set on
        // the dialog.
        Bundle filters = new Bundle();
        if (AppRequestFilterUsers == filter)
        {
            filters.putString("filters", "app_users");
        }
        else if (AppRequestFilterNonUsers == filter)
        {
            filters.putString("filters", "app_non_users");
        }
        
        sendAppRequest(filters, message, data, handle);
    }
    
    public void sendAppRequestTo(String facebookId, String message, String data, long handle)
    {
        String[] FacebookIds;
        FacebookIds = new String[1];
        FacebookIds[0] = facebookId;
        // Goes through the multi-recipient path with one id, which lands in to rather than
        // recipients.
        sendAppRequestToMultiple(FacebookIds, message, data, handle);
    }
    
    public void sendAppRequestToMultiple(String[] facebookIds, String message, String data, long handle)
    {
        // Two or more ids are joined with commas into recipients, so {"11","22"} becomes "11,22";
        // exactly one id goes into to, and a null or empty array sends neither key.
        Bundle filters = new Bundle();
        if (facebookIds != null)
        {
            if (facebookIds.length > 1)
            {
                StringBuilder stringBuilder = new StringBuilder();
                
                int count = 0;
                // Loop through the string array, adding commas in the places they need to go.
                for (String facebookId : facebookIds)
                {
                    if (count > 0)
                    {
                        stringBuilder.append(",");
                    }
                    
                    stringBuilder.append(facebookId);
                    count++;
                }
            
                filters.putString("recipients", stringBuilder.toString());
            }
            else if (1 == facebookIds.length)
            {
                // Single user targeted. Pull the single user with array access.
                filters.putString("to", facebookIds[0]);
            }
            // empty string array for no targeted recipients.
        }
        
        sendAppRequest(filters, message, data, handle);
    }
    
    // Deletes the score for the logged-in user.
    public void deleteScore(final long handle)
    {
        // Same logged-in and publish_actions gate as postScore; the request is built as a post
        // with no body and then switched to DELETE.
        final PlatformError e = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        if (e != null)
        {
            nativeResponseCallback(e, handle);
        }
        else
        {
            PermissionAction permissionAction =
                new PermissionAction(new HashSet<String>(Arrays.asList(PublishPermission)))
                {
                    public void onComplete(PlatformError error)
                    {
                        if (error != null)
                        {
                            nativeResponseCallback(error, handle);
                        }
                        else
                        {
                            try
                            {
                                GraphRequest request = GraphRequest.newPostRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    MeScoresGraphEndpoint,
                                    null,
                                    new GraphRequest.Callback()
                                    {
                                        @Override
                                        public void onCompleted(GraphResponse response)
                                        {
                                            if (response.getError() == null)
                                            {
                                                nativeResponseCallback(null, handle);
                                            }
                                            else
                                            {
                                                final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + response.getError().getErrorMessage());
                                                nativeResponseCallback(error, handle);
                                            }
                                        }
                                    });

                                // The method must be changed before the request is executed,
                                // otherwise it goes out as a post.
                                request.setHttpMethod(HttpMethod.DELETE);
                                GraphRequest.executeBatchAsync(request);
                            }
                            catch (Exception exception)
                            {
                                final PlatformError requestError = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + exception.getMessage());
                                nativeResponseCallback(requestError, handle);
                            }
                        }
                    }
                };
            
            ApplicationContext.getMainHandlerInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    permissionAction.getPermissions();
                }
            });
        }
    }

    public void setLimitEventAndDataUsage(boolean limitEventAndDataUsage)
    {
        // enable() resets this to false, so a call made before enable() does not last.
        FacebookSdk.setLimitEventAndDataUsage(ApplicationContext.getMainActivityInstance(), limitEventAndDataUsage);
    }
    
    /**
     * Replaces the list on each call; every string must exactly match a ShareDialog.Mode constant
     * name such as AUTOMATIC, or valueOf throws and the list keeps only the modes parsed before
     * it. shareLinkContent iterates this list in ShareDialog mode, and finds no mode (error 6) until
     * this is called.
     */
    public void setShareDialogModePriorityList(String[] modeStrings)
    {
        m_shareDialogPriorityList = new ArrayList<ShareDialog.Mode>();
        
        for (String modeString : modeStrings)
        {
            ShareDialog.Mode mode = ShareDialog.Mode.valueOf(modeString);
            m_shareDialogPriorityList.add(mode);
        }
    }
    
    /**
     * Checks login and rejects a quote for silent sharing, claims m_handle, then builds
     * ShareLinkContent on the main thread and shows a dialog or posts silently. Only NoUI asks for
     * publish_actions; the dialog modes call onComplete(null) directly. Every outcome after the
     * claim reports through m_handle.swap().
     */
    public void shareLinkContent(final String contentMessage, final String contentUrl, final int shareMode, long handle)
    {
        PlatformError platformErrorCheck = getLoggedInPerson() == null
            ? FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN)
            : null;

        // contentMessage and contentUrl must both be non-null; an empty string means the quote or
        // URL is left out.
        if (platformErrorCheck == null && shareMode == ShareLinkContentMode_NoUI && !contentMessage.isEmpty())
        {
            platformErrorCheck = FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Quote text not supported for silent sharing.");
        }

        if (platformErrorCheck != null)
        {
            nativeResponseCallback(platformErrorCheck, handle);
        }
        else if (!m_handle.set(handle))
        {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT), handle);
        }
        else
        {
            PermissionAction permissionAction =
                new PermissionAction(new HashSet<String>(Arrays.asList(PublishPermission)))
                {
                    public void onComplete(PlatformError error)
                    {
                        if (error != null)
                        {
                            nativeResponseCallback(error, m_handle.swap().get());
                        }
                        else
                        {
                            final Handler handler = ApplicationContext.getMainHandlerInstance();
                            handler.post(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        final Activity mainActivity = ApplicationContext.getMainActivityInstance();

                                        // Build the content.
                                        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                                
                                        if (!contentUrl.isEmpty())
                                        {
                                            builder.setContentUrl(Uri.parse(contentUrl));
                                        }

                                        if (!contentMessage.isEmpty())
                                        {
                                            builder.setQuote(contentMessage);
                                        }

                                        ShareLinkContent content = builder.build();

                                        FacebookCallback<Sharer.Result> callback =
                                            new FacebookCallback<Sharer.Result>()
                                            {
                                                @Override
                                                public void onCancel()
                                                {
                                                    final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.CANCELED);
                                                    nativeResponseCallback(error, m_handle.swap().get());
                                                }

                                                @Override
                                                public void onError(FacebookException exception)
                                                {
                                                    final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "Sharing Failed: " + exception.getMessage());
                                                    nativeResponseCallback(error, m_handle.swap().get());
                                                }

                                                @Override
                                                public void onSuccess(Sharer.Result result)
                                                {
                                                    // A message dialog without a post id counts as cancelled.
                                                    final PlatformError error = (shareMode == ShareLinkContentMode_MessageDialog && result.getPostId() == null)
                                                    ? FacebookResponse.createPlatformError(FacebookResponse.CANCELED)
                                                    : null;
                                            
                                                    nativeResponseCallback(error, m_handle.swap().get());
                                                }
                                            };
                                
                                        switch (shareMode)
                                        {
                                            case (ShareLinkContentMode_ShareDialog):
                                            case (ShareLinkContentMode_MessageDialog):
                                            {
                                                ShareDialog dialog = null;
                                        
                                                // Share Dialog displays the Facebook activity overlay to post to your timeline (or whatever selection).
                                                if (ShareLinkContentMode_ShareDialog == shareMode)
                                                {
                                                    dialog = new ShareDialog(mainActivity);
                                                    dialog.registerCallback(m_callbackManager, callback);
                                                    ShareDialog.Mode mode = ShareDialog.Mode.AUTOMATIC;
                                                    // canShow keeps the result of the last test, so
                                                    // after the loop it is true only if some mode
                                                    // passed; an empty list leaves it false and reports
                                                    // error 6.
                                                    boolean canShow = false;
                                            
                                                    // Use the first mode in the priority list that can show the content.
                                                    for (ShareDialog.Mode currentMode : m_shareDialogPriorityList)
                                                    {
                                                        canShow = dialog.canShow(content, currentMode);
                                                    
                                                        if (true == canShow)
                                                        {
                                                            mode = currentMode;
                                                    
                                                            break; // We have a valid mode. Use it.
                                                        }
                                                    }

                                                    // Something has gone wrong because we could not find any valid share modes.
                                                    if (canShow == false)
                                                    {
                                                        final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "No valid share modes for Share Dialog could be found.");
                                                        nativeResponseCallback(error, m_handle.swap().get());
                                                        return;
                                                    }

                                                    dialog.show(content, mode);
                                                    return; // Finished!
                                                }
                                                else if (shareMode == ShareLinkContentMode_MessageDialog)
                                                {
                                                    // Message dialog mode is refused with error 4 after
                                                    // the content is built; no dialog is shown.
                                                    final PlatformError error = FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Messanger Sharing not supported.");
                                                    nativeResponseCallback(error, m_handle.swap().get());
                                                }
                                                break;
                                            }
                                            // Posts without UI through ShareApi with the same
                                            // callback, so success, error and cancel reach native
                                            // code exactly as they do from the dialog.
                                            case (ShareLinkContentMode_NoUI):
                                            {
                                                // Silent sharing.
                                                ShareApi.share(content, callback);
                                                break;
                                            }
                                        }
                                    }
                                });
                        }
                    }
                };
            
            ApplicationContext.getMainHandlerInstance().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only silent sharing needs publish_actions; the dialog modes skip the
                    // permission step and go straight to building the content.
                    if (shareMode == ShareLinkContentMode_NoUI)
                    {
                        permissionAction.getPermissions();
                    }
                    else
                    {
                        permissionAction.onComplete(null);
                    }
                }
            });
        }
    }
    
    // JNI functions.
    private static native void nativeExecuteGraphActionCallback(PlatformError error, long handle);
    /**
     * Implemented in native code; each receives a null error on success plus the caller's handle,
     * and is called from whichever thread finished the work: an SDK callback, an AsyncTask worker
     * or the main handler.
     */
    private static native void nativeLoadFriendPhotoCallback(PlatformError error, byte[] photoData, long handle);
    private static native void nativeLoadFriendScoresCallback(PlatformError error, Score[] scores, long handle);
    private static native void nativeLoadFriendsCallback(PlatformError error, Person[] friends, long handle);
    private static native void nativeLoadScoreCallback(PlatformError error, long score, long handle);
    private static native void nativeLoginCallback(PlatformError error, long handle);
    private static native void nativeRefreshLoggedInPersonCallback(PlatformError error, long handle);
    private static native void nativeResponseCallback(PlatformError error, long handle);
    /**
     * Called from the initialization callback that enable() passes to sdkInitialize.
     */
    private static native void nativeSDKInitializedCallback();
}
