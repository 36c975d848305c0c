/*
 * Stand-in for Google+ sign-in (not served, and its service cannot be had here). No account is
 * signed in until a test's own call signs one in; revoking access signs it out and disconnects.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Object API = new Object();
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    private static Person account = null;

    /** A test's own call: this account is signed in on the device (null: none is). */
    public static void signIn(final String id) {
        account = id == null ? null : new Person() {
            public String getId() {
                return id;
            }
        };
    }

    public static Person signedInAccount() {
        return account;
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? account : null;
        }
    }

    public static class Account {
        /**
         * Does nothing here, while the library removes the default account set in Google Play
         * services for the app.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        /**
         * Returns nothing here; the library returns a pending result.
         */
        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            account = null;
            client.disconnect();
        }
    }

    public static class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
