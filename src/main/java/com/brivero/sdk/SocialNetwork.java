package com.brivero.sdk;

/**
 * A social network and whether the account is paired with it.
 */
public class SocialNetwork {
    public String name;
    public boolean paired;
}
