// Stand-in for AWS Amplify (not served for a JVM build).
package com.amplifyframework.auth.result;

public class AuthSignInResult {
    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }
}
