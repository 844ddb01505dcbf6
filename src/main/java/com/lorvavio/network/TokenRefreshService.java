package com.lorvavio.network;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lorvavio.util.Util;

/**
 * The push client's token-refresh hook: each new push token is registered with the ad network.
 */
public class TokenRefreshService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Util.sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
    }
}
