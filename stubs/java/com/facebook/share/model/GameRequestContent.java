// Stand-in for the Facebook SDK's GameRequestContent and its Builder: a game request's message, data,
// recipients and audience filter.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class GameRequestContent {
    public enum Filters {
        APP_USERS,
        APP_NON_USERS,
    }

    private final String message;
    private final String data;
    private final List<String> recipients;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        data = builder.data;
        recipients = builder.recipients;
        filters = builder.filters;
    }

    public String getMessage() { return message; }

    public String getData() { return data; }

    public List<String> getRecipients() { return recipients; }

    public Filters getFilters() { return filters; }

    public static final class Builder {
        private String message;
        private String data;
        private List<String> recipients = new ArrayList<>();
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        /**
         * Here the whole string becomes the only recipient, and a null throws
         * NullPointerException; the Facebook SDK instead splits the string at commas and ignores
         * null.
         */
        public Builder setTo(String to) {
            recipients = new ArrayList<>(List.of(to));
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() { return new GameRequestContent(this); }
    }
}
