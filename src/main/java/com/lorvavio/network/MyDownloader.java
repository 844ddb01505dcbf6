/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorvavio.network;

public final class MyDownloader {
}
