/*
 * Fetches a Google Now auth code through NowAuthService and broadcasts the result back inside this
 * app. The incoming extras, including any "params" map, are copied onto the outgoing intent so
 * receivers get their own values back. Once the try block is entered, the finally block sends
 * exactly one broadcast. It carries authCode on success, accessToken when a token already exists,
 * or neither when a failure was logged.
 */
package com.abc.abcnews.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.now.NowAuthService;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

public class GoogleNowAuthorizationService extends IntentService {

    private static final String TAG = GoogleNowAuthorizationService.class.getCanonicalName();

    public GoogleNowAuthorizationService() {
        super("GoogleNowAuthorizationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Receivers inside the app must listen for this action string to get the result.
        Intent intentToBroadcast = new Intent("com.abc.abcnews.BROADCAST");

        // Bundle may include the callback params
        Bundle bundle = intent.getExtras();
        HashMap<String, String> callbackParams = new HashMap<>();

        // add the callback params to the intent for the broadcast message
        if (bundle != null) {
            // All incoming extras are echoed, so receivers can match the reply to their request.
            intentToBroadcast.putExtras(bundle);
            Serializable params = bundle.getSerializable("params");
            if (params != null) {
                callbackParams.putAll((HashMap<String, String>) params);
            }
        }

        try {
            // The call runs on the service's worker thread, so it can wait on the network without
            // blocking the UI.
            String authCode = NowAuthService.getAuthCode(this, "YOUR_CLIENT_ID.apps.googleusercontent.com");

            // put auth code in intentToBroadcast
            intentToBroadcast.putExtra("authCode", authCode);
        } catch (IOException e) {
            // This failure and the next three are only logged, so the broadcast then carries
            // neither authCode nor accessToken.
            Log.i(TAG, Log.getStackTraceString(e));
        } catch (NowAuthService.TooManyRequestsException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        } catch (NowAuthService.DisabledException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        } catch (NowAuthService.UnauthorizedException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        } catch (NowAuthService.HaveTokenAlreadyException e) {
            // we have the token so we can add it to the intent
            intentToBroadcast.putExtra("accessToken", e.getAccessToken());
        } finally {
            // set the package & broadcast the intent
            intentToBroadcast.setPackage(getPackageName());

            // setPackage just above keeps the broadcast inside this app's own package.
            sendBroadcast(intentToBroadcast);
        }
    }
}
