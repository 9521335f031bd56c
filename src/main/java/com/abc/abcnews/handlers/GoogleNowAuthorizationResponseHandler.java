/*
 * Handles the results of a multi-step authorization flow as broadcasts, using each intent's method
 * extra to tell which step just finished and its user extra to say for whom. A credentials check
 * that returns 200 marks the user active, while 404 removes the user and requests a new auth code
 * from GoogleNowAuthorizationService. A returned auth code is posted to the add-credentials URL
 * through GoogleNowCredentialsService. If the result also carries an access token, that token is
 * revoked first, and a successful revoke requests a fresh auth code. The add-credentials reply
 * marks the user active on 200 and removes the user otherwise.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.abc.abcnews.R;
import com.abc.abcnews.service.GoogleNowAuthorizationService;
import com.abc.abcnews.service.GoogleNowCredentialsService;
import com.abc.abcnews.util.AbcPreferences;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class GoogleNowAuthorizationResponseHandler extends BroadcastReceiver {
    private static final String TAG =
            GoogleNowAuthorizationResponseHandler.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast must carry method, since it is dereferenced for each comparison below.
        final String method = intent.getStringExtra("method");
        final String user = intent.getStringExtra("user");

        final String addCredentialsMethod = context.getString(R.string.google_now_add_credentials_url);
        final String checkCredentialsMethod = context.getString(R.string.google_now_check_credentials_url);

        if (method.equals(checkCredentialsMethod)) {
            final String responseText = intent.getStringExtra("responseText");
            // A missing status code reads as 0, matches no case and only logs an error.
            final int statusCode = intent.getIntExtra("statusCode", 0);
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK:
                    Log.d(TAG, "Server has valid credentials.");
                    AbcPreferences.addGoogleNowActiveUser(context, user);
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    Log.e(TAG, "Server credentials invalid. Getting new auth code...");
                    // The user is removed before the new code is requested, so they stay inactive
                    // until an add-credentials reply returns 200.
                    AbcPreferences.removeGoogleNowActiveUser(context, user);
                    getAuthCode(context, user);
                    break;
                default:
                    Log.e(TAG, "Error occurred while checking credentials.");
                    break;
            }
        } else if (method.equals("GetAuthCode")) {
            final String authCode = intent.getStringExtra("authCode");
            final String accessToken = intent.getStringExtra("accessToken");
            // A token in the result takes precedence over any auth code, which is dropped; the
            // revoke reply's branch below then asks for a new code.
            if (accessToken != null) {
                Log.d(TAG, "Already have existing token. " +
                        "Revoking existing access token.");
                revokeAndRetry(context, accessToken, user);
                return;
            }
            if (authCode != null) {
                sendAuthCodeToServer(context, authCode, user);
            } else {
                Log.e(TAG, "Unexpected error occurred while getting the auth code.");
            }
        } else if (method.equals(addCredentialsMethod)) {
            switch (intent.getIntExtra("statusCode", 0)) {
                case HttpURLConnection.HTTP_OK:
                    Log.d(TAG, "Successfully posted credentials to the server.");
                    AbcPreferences.addGoogleNowActiveUser(context, user);
                    break;
                default:
                    Log.e(TAG, "An error occurred posting user credentials.");
                    AbcPreferences.removeGoogleNowActiveUser(context, user);
                    break;
            }
        } else if (method.startsWith("https://accounts.google.com/o/oauth2/revoke")) {
            switch (intent.getIntExtra("statusCode", 0)) {
                case HttpURLConnection.HTTP_OK:
                    Log.d(TAG, "Token revoked successfully. Getting new auth code...");
                    getAuthCode(context, user);
                    break;
                // A failed revoke only logs: no new auth code is requested and the active users
                // are left as they are.
                default:
                    Log.e(TAG, "There was an error revoking the token.");
                    break;
            }
        }
    }

    /**
     * Requests an auth code with method GetAuthCode, the value the second branch of onReceive
     * matches.
     */
    private void getAuthCode(final Context context, final String user) {
        final Intent intent = new Intent(context, GoogleNowAuthorizationService.class);
        intent.putExtra("method", "GetAuthCode");
        intent.putExtra("user", user);

        context.startService(intent);
    }

    /**
     * Sends the revocation to GoogleNowCredentialsService with the token embedded in the method
     * string itself, which is why onReceive matches revoke replies with startsWith rather than
     * equals.
     */
    private void revokeAndRetry(final Context context, final String token, final String user) {
        final Intent intent = new Intent(context, GoogleNowCredentialsService.class);
        intent.putExtra("method", "https://accounts.google.com/o/oauth2/revoke?token=" + token);
        intent.putExtra("user", user);

        context.startService(intent);
    }

    private void sendAuthCodeToServer(final Context context, final String authCode, final String user) {
        // Pass the auth code to the server.
        final Bundle extras = new Bundle();

        // user and authCode travel in a HashMap under the params extra, and method is the
        // add-credentials URL, so a reply tagged with it takes the third branch of onReceive.
        final Map<String, String> postParams = new HashMap<>();
        postParams.put("user", user);
        postParams.put("authCode", authCode);

        extras.putSerializable("params", (Serializable) postParams);

        final Intent intent = new Intent(context, GoogleNowCredentialsService.class);
        intent.putExtra("method", context.getString(R.string.google_now_add_credentials_url));
        intent.putExtra("user", user);
        intent.putExtras(extras);

        context.startService(intent);
    }
}
