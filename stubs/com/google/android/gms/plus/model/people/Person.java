/* Stand-in for a Google+ person: the account's id. */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
