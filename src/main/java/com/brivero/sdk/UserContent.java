package com.brivero.sdk;

import com.brivero.sdk.playable.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's own content: its stations and the policy of its tier.
 */
public class UserContent {
    public UserPolicy mUserPolicy = new UserPolicy();
    public List<Station> mStations = new ArrayList<Station>();
}
