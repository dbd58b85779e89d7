/*
 * Stand-in for React Native's WritableNativeMap, on the test and example class path only: the real class is
 * backed by the JNI library of React Native, which does not load on a JVM. This one keeps its values in Java.
 */
package com.facebook.react.bridge;

/**
 * Extends JavaOnlyMap here, while React Native's WritableNativeMap extends ReadableNativeMap.
 */
public class WritableNativeMap extends JavaOnlyMap {
}
