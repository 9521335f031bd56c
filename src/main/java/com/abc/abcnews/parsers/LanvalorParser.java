/*
 * Inserts two ad placement views into a story's article markup after set paragraph counts. parse
 * picks the story section's placement id from each of two static maps, falling back to the
 * "default" entry, and builds one YMPlacementView per id before scanning. Each String item is
 * split on <p> and re-emitted piece by piece with the tag restored. A paragraph counter shared
 * across all String items of the call decides where the views go, and non-String items pass
 * through in order.
 */
package com.abc.abcnews.parsers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.util.StringUtils;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class places 2 native ads into the story belonging to a specified section. In order to do so, a HashMap is
 * maintained containing sectionIds and placementIds (#'s obtained from lanvaLor). This has to be done because lanvalor
 * needs placement ids upon instantiating the view.
 *
 * Stories whose section is not mapped use the placement ids under the "default" key.
 */
public class LanvalorParser implements ItemParser {

    /**
     * Maps a section name to the placement id for the first ad view; the "default" key covers
     * sections not listed. Double-brace initialization builds an anonymous HashMap subclass filled
     * once when the class loads.
     */
    private static final HashMap<String, String> placementIds1 = new HashMap<String, String>() {{
        put("us", "LANVALOR_PLACEMENT_ID_US_1");
        put("international", "LANVALOR_PLACEMENT_ID_INTERNATIONAL_1");
        put("politics", "LANVALOR_PLACEMENT_ID_POLITICS_1");
        put("entertainment", "LANVALOR_PLACEMENT_ID_ENTERTAINMENT_1");
        put("health", "LANVALOR_PLACEMENT_ID_HEALTH_1");
        put("technology", "LANVALOR_PLACEMENT_ID_TECHNOLOGY_1");
        put("business", "LANVALOR_PLACEMENT_ID_BUSINESS_1");
        put("lifestyle", "LANVALOR_PLACEMENT_ID_LIFESTYLE_1");
        put("default", "LANVALOR_PLACEMENT_ID_DEFAULT_1");
    }};

    /**
     * Same section keys, giving the ids for the second ad view.
     */
    private static final HashMap<String, String> placementIds2 = new HashMap<String, String>() {{
        put("us", "LANVALOR_PLACEMENT_ID_US_2");
        put("international", "LANVALOR_PLACEMENT_ID_INTERNATIONAL_2");
        put("politics", "LANVALOR_PLACEMENT_ID_POLITICS_2");
        put("entertainment", "LANVALOR_PLACEMENT_ID_ENTERTAINMENT_2");
        put("health", "LANVALOR_PLACEMENT_ID_HEALTH_2");
        put("technology", "LANVALOR_PLACEMENT_ID_TECHNOLOGY_2");
        put("business", "LANVALOR_PLACEMENT_ID_BUSINESS_2");
        put("lifestyle", "LANVALOR_PLACEMENT_ID_LIFESTYLE_2");
        put("default", "LANVALOR_PLACEMENT_ID_DEFAULT_2");
    }};

    private static final String PLACEMENT_KEY_US = "us";
    private static final String PLACEMENT_KEY_INTERNATIONAL = "international";
    private static final String PLACEMENT_KEY_POLITICS = "politics";
    private static final String PLACEMENT_KEY_ENTERTAINMENT = "entertainment";
    private static final String PLACEMENT_KEY_HEALTH = "health";
    private static final String PLACEMENT_KEY_TECHNOLOGY = "technology";
    private static final String PLACEMENT_KEY_BUSINESS = "business";
    private static final String PLACEMENT_KEY_LIFESTYLE = "lifestyle";
    private static final String PLACEMENT_KEY_DEFAULT = "default";
    /**
     * Serves both as the split delimiter and as the prefix put back on each piece; String.split
     * reads it as a regex, but it has no special characters, so it matches literally.
     */
    private static final String P_TAG = "<p>";
    /**
     * These are counter values, not list indexes. After the first view the counter skips one, so
     * the second view lands after the seventh counted paragraph: paragraphs 1 and 2, view, then
     * paragraphs counted 4 through 8.
     */
    private static final int LANVALOR_PLACEMENT_POSITION_1 = 2;
    private static final int LANVALOR_PLACEMENT_POSITION_2 = 8;

    @Override
    public ArrayList<Object> parse(ArrayList<Object> objects, Context context, Story story) {
        ArrayList<Object> finalParsedArticleMarkup = new ArrayList<Object>();

        int paragraphNum = 0;

        YMPlacementView viewOne;
        YMPlacementView viewTwo;

        String storyPlacementId1;
        String storyPlacementId2;
        String section = story.section;

        // HashMap.get returns null for an unmapped section, and the two checks below then
        // substitute the default ids.
        storyPlacementId1 = placementIds1.get(section);
        storyPlacementId2 = placementIds2.get(section);

        if (storyPlacementId1 == null) {
            storyPlacementId1 = placementIds1.get(PLACEMENT_KEY_DEFAULT);
        }

        if (storyPlacementId2 == null) {
            storyPlacementId2 = placementIds2.get(PLACEMENT_KEY_DEFAULT);
        }


        // Both views are built before scanning, each with its own title-logging listener, so a
        // story with fewer counted paragraphs still creates views that never get added.
        viewOne = new YMPlacementView.Builder(context)
                .placementId(storyPlacementId1)
                .listener(new LanvalorListener(story.getTitle()))
                .build();
        viewTwo = new YMPlacementView.Builder(context)
                .placementId(storyPlacementId2)
                .listener(new LanvalorListener(story.getTitle()))
                .build();




        for (Object obj : objects) {
            if (obj instanceof String) {
                StringBuilder sb;
                boolean hasEmptyParaAtStart = false;
                // Splitting "<p>a<p>b" gives ["", "a", "b"]. A leading <p> yields an empty first
                // piece, which is dropped and remembered so the tag is put back on every remaining
                // piece.
                ArrayList<String> paragraphs = new ArrayList<String> (Arrays.asList(((String) obj).split(P_TAG)));

                if((paragraphs.size() > 0) && StringUtils.isEmptyOrNull(paragraphs.get(0))) {
                    hasEmptyParaAtStart = true;
                    paragraphs.remove(0);
                }

                for (int i = 0; i < paragraphs.size(); i++) {
                    sb = new StringBuilder();

                    // When the string did not start with <p>, its first piece is text before any
                    // paragraph, so it gets no tag and is not counted.
                    if(hasEmptyParaAtStart || i != 0) {
                        sb.append(P_TAG);
                        paragraphNum++;
                    }

                    sb.append(paragraphs.get(i));

                    finalParsedArticleMarkup.add(sb.toString());

                    // Bumping the counter after an insert stops a later uncounted first piece,
                    // which leaves the counter unchanged, from adding the same view twice.
                    if (paragraphNum == LANVALOR_PLACEMENT_POSITION_1) {
                        finalParsedArticleMarkup.add(viewOne);
                        paragraphNum++;
                    } else if (paragraphNum == LANVALOR_PLACEMENT_POSITION_2) {
                        finalParsedArticleMarkup.add(viewTwo);
                        paragraphNum++;
                    }
                }
                // String.split returns an empty array for a lone "<p>", so without this the tag
                // would vanish from the output.
                if(paragraphs.size() == 0 && P_TAG.equals(obj)) {
                    finalParsedArticleMarkup.add(P_TAG);
                }

            } else {
                finalParsedArticleMarkup.add(obj);
            }
        }

        return finalParsedArticleMarkup;
    }

    /**
     * Placement callbacks that log to Logcat under the "ymsdk" tag, naming the story title.
     */
    private static class LanvalorListener implements YMPlacementListener {
        private String mTitle;
        public LanvalorListener(@NonNull String title) {
            mTitle = title;
        }
        @Override
        public void adDisplayed() {
            Log.v("ymsdk", "Lanvalor Ad Displayed for: " + mTitle);
        }

        @Override
        public void adLeavesApplication() {
            Log.v("ymsdk", "Lanvalor Ad leaves app for: " + mTitle);
        }

        @Override
        public void adDisplayFailed(YMException e) {
            Log.e("ymsdk", "Lanvalor Ad Failed for: " + mTitle);
        }

        @Override
        public void adClicked() {

        }
    }
}
