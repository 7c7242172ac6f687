// Stand-in for Play services' BeginSignInRequest, with its builders and options.
package com.google.android.gms.auth.api.identity;

/**
 * Gathers sign-in options into one request, and build returns the very object the builder fills,
 * so setters called after build still change it, whereas Play services builds a new object each
 * time. Options never set stay null or false.
 */
public class BeginSignInRequest {
    PasswordRequestOptions passwordRequestOptions;
    GoogleIdTokenRequestOptions googleIdTokenRequestOptions;
    boolean autoSelectEnabled;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final BeginSignInRequest request = new BeginSignInRequest();

        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            request.passwordRequestOptions = options;
            return this;
        }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            request.googleIdTokenRequestOptions = options;
            return this;
        }

        public Builder setAutoSelectEnabled(boolean enabled) {
            request.autoSelectEnabled = enabled;
            return this;
        }

        public BeginSignInRequest build() {
            return request;
        }
    }

    public static class PasswordRequestOptions {
        boolean supported;

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private final PasswordRequestOptions options = new PasswordRequestOptions();

            public Builder setSupported(boolean supported) {
                options.supported = supported;
                return this;
            }

            public PasswordRequestOptions build() {
                return options;
            }
        }
    }

    public static class GoogleIdTokenRequestOptions {
        boolean supported;
        String serverClientId;
        boolean filterByAuthorizedAccounts;

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private final GoogleIdTokenRequestOptions options = new GoogleIdTokenRequestOptions();

            public Builder setSupported(boolean supported) {
                options.supported = supported;
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                options.serverClientId = serverClientId;
                return this;
            }

            public Builder setFilterByAuthorizedAccounts(boolean filter) {
                options.filterByAuthorizedAccounts = filter;
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return options;
            }
        }
    }
}
