// Stand-in for the Google Now authentication library (discontinued, not served). There is no
// Google Now on this device, so no auth code is ever issued: every request ends in
// DisabledException (no real sign-in).
package com.google.android.now;

import android.content.Context;

import java.io.IOException;

public class NowAuthService {

    public static String getAuthCode(Context context, String webClientId)
            throws IOException, TooManyRequestsException, DisabledException, UnauthorizedException,
            HaveTokenAlreadyException {
        if (webClientId == null || !webClientId.endsWith(".apps.googleusercontent.com")) {
            throw new UnauthorizedException("not a web client id: " + webClientId);
        }
        throw new DisabledException("Google Now is not available on this device");
    }

    public static class TooManyRequestsException extends Exception {
        public TooManyRequestsException(String message) {
            super(message);
        }
    }

    public static class DisabledException extends Exception {
        public DisabledException(String message) {
            super(message);
        }
    }

    public static class UnauthorizedException extends Exception {
        public UnauthorizedException(String message) {
            super(message);
        }
    }

    public static class HaveTokenAlreadyException extends Exception {
        private final String mAccessToken;

        public HaveTokenAlreadyException(String accessToken) {
            super("an access token was already issued");
            mAccessToken = accessToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }
    }
}
