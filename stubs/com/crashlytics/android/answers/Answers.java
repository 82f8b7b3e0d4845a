// Stand-in for the crash-reporting kit's Answers (not served here): a kit that does nothing.
package com.crashlytics.android.answers;

public class Answers {
}
