/*
 * Renders a block of recommended stories from an OutbrainModule: a title, one inflated row per
 * distinct recommendation, and a powered-by label that links to a privacy policy. onBind passes
 * the module's items and sdk value to populateOutbrainRelatedItems, which rebuilds the rows or
 * hides the block when there are no items. Row clicks read the tag on the row to choose between
 * opening a related story by guid and opening a recommendation's url in a web view. They then
 * notify the optional selection listener. getOutbrainUrl takes the url for the powered-by
 * registration from the last module in the holder's list.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.RelatedItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.ui.NewsItemActivity;
import com.abc.abcnews.ui.modules.OutbrainModule;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.ui.brfont.BRFontTextView;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.Viewability.OBTextView;

import java.util.ArrayList;
import java.util.List;

public class OutbrainViewHolder extends BaseModuleViewHolder {

    @Bind(R.id.story_related_heading_top)
    RelativeLayout outbrainTitleContainer;
    @Bind(R.id.story_related_title_top)
    BRFontTextView outbrainRelatedTitle;
    @Bind(R.id.story_related_outbrain_powered_top)
    RelativeLayout outbrainLogoContainer;
    @Bind(R.id.outbrain_logo_top)
    ImageView outbrainLogo;
    @Bind(R.id.outbrain_powered_by_text_view)
    OBTextView poweredBy;
    @Bind(R.id.story_related_root_top)
    LinearLayout outbrainRelatedRoot;

    /**
     * Optional; it is checked for null before each notification.
     */
    OutbrainStorySelectionListener listener;

    public OutbrainViewHolder(Context context, View view, List<Module> modules, Section section, OutbrainStorySelectionListener listener) {
        super(context, view, modules, section);
        // Binding is not wrapped in a try here, so a missing or mistyped view makes construction
        // fail.
        ButterKnife.bind(this, view);
        this.listener = listener;
    }

    private void populateOutbrainRelatedItems(List<OBRecommendation> items, String sdk) {
        if (AbcNewsUtil.isNotEmpty(items)) {
            outbrainRelatedTitle.setText(R.string.outbrain_index_page_title);

            // addedItems stops a recommendation repeated in items from producing a second row;
            // uniqueItems is built first only to know how many rows will be added, so the last row
            // can get the bottom background.
            ArrayList<OBRecommendation> addedItems = new ArrayList<>();
            // Rows from an earlier bind are removed before new ones are added, so rebinding does
            // not stack rows.
            outbrainRelatedRoot.removeAllViews();
            int i = 0;
            ArrayList<OBRecommendation> uniqueItems = new ArrayList<>();
            for (OBRecommendation item : items) {
                if (!uniqueItems.contains(item)) {
                    uniqueItems.add(item);
                }
            }
            for (OBRecommendation item : items) {
                if (!addedItems.contains(item)) {
                    RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.include_related_item, null);
                    TextView textView = (TextView) rowView.findViewById(R.id.related_title);

                    // Worked example: items A, B, A, C give three unique items and rows A, B, C
                    // with i at 0, 1 and 2, so only C gets the bottom style; i counts rows added,
                    // not positions in items.
                    setRelatedItemStyle(i, uniqueItems.size(), rowView, textView);
                    i++;

                    SpannableString content = new SpannableString(item.getContent() + "  " + item.getSourceName());
                    // The span runs from one character before the source name to the end. For
                    // content Hi and source Src the text is Hi  Src, of length 7, so the span
                    // covers indices 3 to 7: the second space plus Src.
                    content.setSpan(new TextAppearanceSpan(mContext, R.style.Outbrain_Author), content.length() - item.getSourceName().length() - 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(content, TextView.BufferType.SPANNABLE);
                    rowView.setVisibility(View.VISIBLE);
                    // mRelatedItemClickListener inspects this tag to decide what to open.
                    rowView.setTag(item);
                    rowView.setOnClickListener(mRelatedItemClickListener);
                    outbrainRelatedRoot.addView(rowView);
                    addedItems.add(item);
                }
            }

            outbrainTitleContainer.setVisibility(View.VISIBLE);
            outbrainRelatedRoot.setVisibility(View.VISIBLE);
            outbrainLogo.setVisibility(View.VISIBLE);

            // The powered-by view is registered with the module's sdk value and the url from
            // getOutbrainUrl, which is empty when the last module in the list is not an
            // OutbrainModule.
            Outbrain.registerOBTextView(poweredBy, sdk, getOutbrainUrl());

            outbrainLogoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsItemActivity.showOutbrainPrivacyPolicy(mContext);
                }
            });
        } else {
            // On this path the powered-by view is not registered and no logo click is set, and the
            // rows from an earlier bind stay in the hidden root.
            outbrainTitleContainer.setVisibility(View.GONE);
            outbrainRelatedRoot.setVisibility(View.GONE);
            outbrainLogo.setVisibility(View.GONE);
        }
    }

    private void setRelatedItemStyle(int i, int size, RelativeLayout rl, TextView title) {

        // A single row never counts as last, so it keeps the normal background; with size 3 only i
        // equal to 2 does.
        boolean isLast = size > 1 && i == size - 1;
        if (AbcNewsUtil.isDarkThemeEnabled(mContext)) {
            title.setTextColor(Color.WHITE);
            rl.setBackground(ContextCompat.getDrawable(mContext, isLast ? R.drawable.related_background_bottom_dark : R.drawable.related_background_dark));
        } else {
            title.setTextColor(ContextCompat.getColor(mContext, R.color.related_item_text_color));
            rl.setBackground(ContextCompat.getDrawable(mContext, isLast ? R.drawable.related_background_bottom : R.drawable.related_background));
        }
    }

    /**
     * Both branches start the activity through mContext. The listener is notified after either
     * branch, and also when the tag is of neither type.
     */
    private OnClickListener mRelatedItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Open related item
            if (v.getTag() instanceof RelatedItem) {
                RelatedItem item = (RelatedItem) v.getTag();
                Intent intent = new Intent(v.getContext(), NewsItemActivity.class);
                intent.putExtra("extraNewsItemGuid", item.guid);
                mContext.startActivity(intent);
            }
            // Open Outbrain recommendation
            else if (v.getTag() instanceof OBRecommendation) {
                OBRecommendation item = (OBRecommendation) v.getTag();
                String url = Outbrain.getUrl(item);
                openOutbrainInWebView(url);
            }

            // let the listener know that the user has selected content to read
            if (listener != null) {
                listener.onOutbrainStorySelected();
            }
        }
    };

    /**
     * Only the last entry of mModulesList is examined; an empty list or a last module of another
     * type yields an empty string.
     */
    public String getOutbrainUrl() {
        if (AbcNewsUtil.isNotEmpty(mModulesList)) {
            Object lastModule = mModulesList.get(mModulesList.size() - 1);
            if (lastModule instanceof OutbrainModule) {
                OutbrainModule outbrainModule = (OutbrainModule) lastModule;

                return outbrainModule.getOutbrainLink();
            }
        }
        return "";
    }

    @Override
    public void onBind(Module module) {
        // Other module types leave the rows as they were.
        if (module instanceof OutbrainModule) {
            OutbrainModule outbrainModule = (OutbrainModule) module;
            populateOutbrainRelatedItems(outbrainModule.getOutbrainItems(), outbrainModule.getOutbrainSdk());
        }
    }

    public void openOutbrainInWebView(String url) {
        Intent intent = new Intent(mContext, NewsItemActivity.class);
        // The url is set as the intent's data rather than as an extra, with IsOutbrainWebView set
        // to true alongside it.
        intent.setData(Uri.parse(url));
        intent.putExtra("IsOutbrainWebView", true);
        mContext.startActivity(intent);
    }

    /**
     * The owner implements this to learn that a reader opened a row from this block.
     */
    public interface OutbrainStorySelectionListener {
        void onOutbrainStorySelected();
    }
}
