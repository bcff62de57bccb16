// Stand-in for Google ID's GetGoogleIdOption and its Builder: what a Google sign-in request asks for.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    private final String serverClientId;
    private final boolean filterByAuthorizedAccounts;

    private GetGoogleIdOption(String serverClientId, boolean filterByAuthorizedAccounts) {
        this.serverClientId = serverClientId;
        this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
    }

    public String getServerClientId() { return serverClientId; }

    public boolean getFilterByAuthorizedAccounts() { return filterByAuthorizedAccounts; }

    public static class Builder {
        private String serverClientId;
        private boolean filterByAuthorizedAccounts = true;

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            filterByAuthorizedAccounts = filter;
            return this;
        }

        public Builder setServerClientId(String clientId) {
            serverClientId = clientId;
            return this;
        }

        /**
         * This setting is ignored here. The Google ID library's builder keeps the flag for
         * auto-selecting a single returning account.
         */
        public Builder setAutoSelectEnabled(boolean autoSelect) { return this; }

        public GetGoogleIdOption build() { return new GetGoogleIdOption(serverClientId, filterByAuthorizedAccounts); }
    }
}
