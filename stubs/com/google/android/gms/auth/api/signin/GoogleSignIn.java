/*
 * Stand-in for Google sign-in, which cannot be had here. Nobody is signed in until the sign-in
 * screen (the host's) answers RESULT_OK with the account's name under
 * AccountManager.KEY_ACCOUNT_NAME; that account is then kept in the app's files as the last one
 * signed in.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    private static final String KEY_ACCOUNT = "account";

    private static Context signInContext;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        signInContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        // Fails when getClient was never called, which Google sign-in does not require.
        if (name == null || signInContext == null) {
            return Task.forException(new IllegalStateException("Sign-in was not completed"));
        }
        prefs(signInContext).edit().putString(KEY_ACCOUNT, name).apply();
        return Task.forResult(new GoogleSignInAccount(name));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }
}
