/* Replacement for Hawk's log level (see Hawk.java); the replacement logs nothing. */
package com.orhanobut.hawk;

public enum LogLevel {FULL, NONE}
