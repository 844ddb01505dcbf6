/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.lorvavio.callback;

public interface LoadMoreCallback {
}
