/*
 * Replacement for Hawk's builder (see Hawk.java): the storage it is given is where Hawk keeps its
 * values. Encryption and log level are accepted and not used; the app asks for no encryption.
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

public class HawkBuilder {

    public enum EncryptionMethod {NO_ENCRYPTION}

    private SharedPreferences storage;

    HawkBuilder(Context context) {
        storage = newSharedPrefStorage(context);
    }

    public static SharedPreferences newSharedPrefStorage(Context context) {
        return context.getSharedPreferences("Hawk", Context.MODE_PRIVATE);
    }

    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        return this;
    }

    public HawkBuilder setStorage(SharedPreferences storage) {
        this.storage = storage;
        return this;
    }

    public HawkBuilder setLogLevel(LogLevel logLevel) {
        return this;
    }

    public void build() {
        Hawk.storage = storage;
    }
}
