package com.mirevo.engine.facebook;

/**
 * Provides functions for the developer to inteface with Facebook.
 * This interface is designed so multiple implementations can be written, not tied to a specific SDK version.
 *
 */
public interface PhobicFacebookManager {

    /**
     * Track the login state of the user.
     *
     * @return True if the user is currently logged in.
     */
    public abstract boolean valid();

    /**
     * Allows the user to post to their Facebook wall.
     *
     * @param message The message to display on the user's wall.
     */
    public abstract void postToWall(String message);

    /**
     * Allows the user to customize a post to their Facebook wall.
     *
     * @param message The message to prefill in the post.
     * @param name    The name of the post.
     * @param caption Short description.
     * @param desc    Longer description.
     * @param link    The destination link for the post.
     * @param picture A small image to display in the post.
     * @param prompt  Prompt the user if the post should be made.
     */
    public void postToWall(String message, String name, String caption, String desc, String link, String picture,
                           boolean prompt);

    /**
     * Allows the user to invite friends to play
     *
     * @param link    The destination link for the post.
     * @param name    The name of the post.
     * @param caption Short description.
     * @param desc    Longer description.
     * @param picture A small image to display in the post.
     */
    public void inviteFriend(String link, String name, String caption, String desc, String picture);

    /**
     * Allows to sand App Requests.
     *
     * @param message The request message.
     * @param title   Add custom title.
     * @param to      Specify recipients.
     */
    public void appRequest(String message, String title, String to);

    /**
     * Get the users authentication token.  You must call this function from the game thread!
     *
     * @return The user's authentication token.
     */
    public String token();

    /**
     * Force the token associated with the facebook for testing purposes.
     */
    public void testUser();

    /**
     * Run the login sequence or refresh the users login state.
     *
     * @param force Force the facebook dialog
     */
    public void login(boolean force);

    /**
     * Log the user out of Facebook.
     *
     * @param clear Clear the token from the phone, making a new token request.
     */
    public void logout(boolean clear);
}
