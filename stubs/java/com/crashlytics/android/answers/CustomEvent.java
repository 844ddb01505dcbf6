/* Plain stand-in for an Answers event (see Answers.java): just its name. */
package com.crashlytics.android.answers;

public class CustomEvent {

    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
