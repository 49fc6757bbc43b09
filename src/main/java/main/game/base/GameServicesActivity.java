/*
 * Starts Google's games sign-in flow and logs its outcome. signIn launches the sign-in intent
 * under request code 9001. onActivityResult acts only on that code with RESULT_OK, then resolves
 * the returned account asynchronously and logs either the account or the failure.
 */
package main.game.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * An activity that signs in to the game services.
 */
public class GameServicesActivity extends Activity {

    private static final int RC_SIGN_IN = 9001;

    public boolean isSignedIn() {
        // Signed in means Google Sign-In still remembers an account for this app.
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    public void signIn() {
        startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(account -> Log.i("GameServices", "signed in as " + account))
                    .addOnFailureListener(e -> Log.w("GameServices", "sign-in failed", e));
        }
    }
}
