// Stand-in for the crash-reporting kit's Crashlytics (not served here): a kit that does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
