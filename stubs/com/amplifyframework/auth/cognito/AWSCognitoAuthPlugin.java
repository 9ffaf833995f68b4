// Stand-in for AWS Amplify (not served for a JVM build).
package com.amplifyframework.auth.cognito;

public class AWSCognitoAuthPlugin {
}
