/*
 * Satisfies the platform's account-authenticator contract with minimal behaviour so that a
 * placeholder account can exist. Adding an account hands back an intent to SettingsActivity, and a
 * request for the one accepted token type gets a fixed placeholder token. Feature checks always
 * answer false. The remaining callbacks either return null or throw.
 */
package com.abc.abcnews.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.abc.abcnews.ui.SettingsActivity;

/**
 * An Authenticator Service for our mock app. Used by the SyncAdapter. We are using a mock/dummy
 * authentication type and don't actually support real user accounts in our app, and the Android SDK
 * requires accounts to be used for the sync adapter.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    /**
     * Same string as ACCOUNT_TYPE; getAuthToken accepts only this token type.
     */
    public static final String AUTH_TOKEN = "com.abc.abcnews.accounttype";
    public static final String ACCOUNT_NAME = "ABCNewsAccount";
    public static final String ACCOUNT_TYPE = "com.abc.abcnews.accounttype";
    private static final String TAG = "Authenticator";
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        android.util.Log.v(TAG, "addAccount()");
        // Returning KEY_INTENT instead of account details tells AccountManager to start
        // SettingsActivity. The response object travels in the intent so that screen can report
        // back through it.
        final Intent intent = new Intent(mContext, SettingsActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        android.util.Log.v(TAG, "confirmCredentials()");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        android.util.Log.v(TAG, "editProperties()");
        // Property editing is not supported: callers get an UnsupportedOperationException rather
        // than a bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        android.util.Log.v(TAG, "getAuthToken()");
        // Any other token type gets a bundle holding only KEY_ERROR_MESSAGE. A null authTokenType
        // throws a NullPointerException here instead.
        if (!authTokenType.equals(AUTH_TOKEN)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        // Dummy token, since no real user accounts are supported
        String authToken = "authToken";

        // Create a Bundle that contains the Authtoken, AccountName and AccountType

        final Bundle result = new Bundle();
        // The success bundle echoes the account name from the request, alongside the fixed type
        // string and the fixed token.
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, AUTH_TOKEN);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        android.util.Log.v(TAG, "getAuthTokenLabel()");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        android.util.Log.v(TAG, "hasFeatures()");
        final Bundle result = new Bundle();
        // Reports no features, whichever ones are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        android.util.Log.v(TAG, "updateCredentials()");
        return null;
    }
}
