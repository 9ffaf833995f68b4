// Stand-in for AWS Amplify (not served for a JVM build).
package com.amplifyframework.storage.s3;

public class AWSS3StoragePlugin {
}
