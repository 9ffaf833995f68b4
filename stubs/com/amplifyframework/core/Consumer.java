// Stand-in for AWS Amplify (not served for a JVM build).
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
