// Stand-in for the Facebook SDK's AccessToken: a user's token for an app with its granted, declined and
// expired permissions; one of them is current.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Set<String> expiredPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;
    private final Date dataAccessExpirationTime;

    /**
     * Unlike the SDK, which rejects an empty token, application id or user id, this constructor
     * checks nothing.
     */
    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions, Collection<String> expiredPermissions, AccessTokenSource source,
            Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = set(permissions);
        this.declinedPermissions = set(declinedPermissions);
        this.expiredPermissions = set(expiredPermissions);
        this.source = source;
        // A null expiration or refresh date stays null here, while the SDK puts a default date in
        // its place.
        this.expires = expirationTime;
        this.lastRefresh = lastRefreshTime;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
    }

    private static Set<String> set(Collection<String> values) {
        return Collections.unmodifiableSet(values == null ? new HashSet<>() : new HashSet<>(values));
    }

    public static synchronized AccessToken getCurrentAccessToken() { return current; }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) { current = accessToken; }

    public String getToken() { return token; }

    public String getApplicationId() { return applicationId; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    public Set<String> getDeclinedPermissions() { return declinedPermissions; }

    public Set<String> getExpiredPermissions() { return expiredPermissions; }

    public AccessTokenSource getSource() { return source; }

    public Date getExpires() { return expires; }

    public Date getLastRefresh() { return lastRefresh; }

    public Date getDataAccessExpirationTime() { return dataAccessExpirationTime; }
}
