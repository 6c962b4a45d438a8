/*
 * Stand-in for Crashlytics, the crash-reporting kit handed to Fabric.with(). No registry here
 * serves it; this kit collects and reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
