/*
 * Holds Outbrain recommendations for one article URL and SDK value. fetchOutbrainItems starts an
 * SDK request with this module as the listener. On success the item list is refilled with the
 * first few results, capped by the web configuration. On failure the list keeps whatever it held
 * before.
 */
package com.abc.abcnews.ui.modules;

import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;

import java.util.ArrayList;
import java.util.List;

public class OutbrainModule extends Module implements RecommendationsListener {

    private String mOutbrainUrl;
    private String mOutbrainSdk;
    /**
     * Always the same list instance. It is cleared and refilled in place, so a caller holding the
     * reference from getOutbrainItems sees each new result.
     */
    private List<OBRecommendation> mOutbrainItems = new ArrayList<>();

    public OutbrainModule(String outbrainUrl, String outbrainSdk) {
        mOutbrainUrl = outbrainUrl;
        mOutbrainSdk = outbrainSdk;
    }

    public void fetchOutbrainItems() {
        Outbrain.fetchRecommendations(new OBRequest(mOutbrainUrl, mOutbrainSdk), this);
    }

    @Override
    public ModuleRecyclerViewType getModuleRecyclerViewType() {
        return ModuleRecyclerViewType.MODULE_OUTBRAIN;
    }

    public List<OBRecommendation> getOutbrainItems() {
        return mOutbrainItems;
    }

    public String getOutbrainLink() {
        return mOutbrainUrl;
    }

    public String getOutbrainSdk() {
        return mOutbrainSdk;
    }

    @Override
    public void onOutbrainRecommendationsFailure(Exception e) {
    }

    @Override
    public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse obRecommendationsResponse) {
        ArrayList<OBRecommendation> outbrainItems = obRecommendationsResponse.getAll();
        mOutbrainItems.clear();
        // With a configured count of 3, a response of 5 copies items 0–2, and a response of 2
        // copies both.
        int numItemsToShow = Math.min(WebConfigurationManager.getShouldShowNumOutbrain(), outbrainItems.size());
        for (int i = 0; i < numItemsToShow; i++) {
            mOutbrainItems.add(outbrainItems.get(i));
        }
    }

}
