/*
 * Stand-in for React Native's Promise: the JavaScript engine is native code that can't run on the JVM; only the
 * members this app calls. The caller of a module method implements it to receive the answer.
 */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
