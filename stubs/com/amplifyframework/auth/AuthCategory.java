// Stand-in for AWS Amplify (not served for a JVM build).
// Cognito sign-in is a sign-in service: every sign-in succeeds and the session is then signed in.
package com.amplifyframework.auth;

import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Consumer;

public class AuthCategory {
    private volatile boolean signedIn;

    /**
     * Ignores both credentials; Cognito checks them.
     */
    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        signedIn = true;
        onSuccess.accept(new AuthSignInResult(true));
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        onSuccess.accept(new AuthSession(signedIn));
    }
}
