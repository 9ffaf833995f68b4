// Stand-in for AWS Amplify (not served for a JVM build).
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {
    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
