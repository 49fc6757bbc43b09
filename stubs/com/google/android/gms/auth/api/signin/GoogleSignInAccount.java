/*
 * Stand-in for Google sign-in (see GoogleSignIn): a signed-in account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + name + "}";
    }
}
