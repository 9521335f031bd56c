/*
 * Shows one film-strip module as a card: the module name, the first item's title and image, and a
 * bar offering the remaining items when the module is not all videos. Tapping the card opens one
 * of three screens: a video playlist for all-video modules, the film strip activity for mixed
 * modules that start with a video, or the first item's default screen otherwise. Tapping the bar
 * opens the film strip activity. isVideosOnly both classifies the module and refills
 * videoRenditions from the rendition map supplied by the caller. mModule keeps the bound module
 * for listeners that run later.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Video;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.objects.MinimizedVideoRenditionHolder;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.FilmStripActivity;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;
import com.abc.abcnews.util.AbcNewsUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FilmStripViewHolder extends BaseModuleViewHolder
{
    /**
     * Refilled by each isVideosOnly call. It holds the renditions of the current module's videos,
     * in item order, and a copy of it is passed when the playlist is opened.
     */
    private List<VideoRendition> videoRenditions = new ArrayList<>();
    /**
     * Supplied by the caller and keyed by each item's long guid. This holder only reads it.
     */
    private LongSparseArray<VideoRendition> videoRenditionsMap;

    @Bind(R.id.film_strip_image) ImageView mImage;
    @Bind(R.id.film_strip_title) TextView mModuleTitle;
    @Bind(R.id.film_strip_title_artile) TextView mModuleTitleArticle;
    @Bind(R.id.film_strip_news_title) TextView mNewsTitle;
    @Bind(R.id.film_strip_number_of_missed) TextView mNumberMissed;
    @Bind(R.id.film_strip_content_container) View mainView;
    @Bind(R.id.film_strip_miss_bar) View missBarView;
    @Bind(R.id.film_strip_playbutton) View mPlayButton;
    @Bind(R.id.film_strip_image_credits) TextView mImageCredits;

    /**
     * Kept so that click listeners created in onBind can reach the module when they run.
     */
    private Module mModule;

    public FilmStripViewHolder(Context context,
                               View itemView,
                               List<Module> moduleList,
                               Section section,
                               LongSparseArray<VideoRendition> videoRenditionsMap)
    {
        super(context, itemView, moduleList, section);

        this.mContext = context;
        this.mModulesList = moduleList;
        this.mSection = section;
        this.videoRenditionsMap = videoRenditionsMap;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Returns the first item's image URL, or an empty string when the module has no items. onBind
     * passes the result straight to Uri.parse.
     */
    private String getFirstArticleImageUrl(Module module)
    {
        if (AbcNewsUtil.isNotEmpty(module.getNewsItems()))
        {
            return module.getNewsItems().get(0).getImageUrl();
        }
        else
        {
            return "";
        }
    }

    private String getFirstArticleTitle(Module module)
    {
        if (AbcNewsUtil.isNotEmpty(module.getNewsItems()))
        {
            return module.getNewsItems().get(0).getTitle();
        }
        else
        {
            return "";
        }
    }

    private NewsItem getFirstNewsItem(Module module)
    {
        if (AbcNewsUtil.isNotEmpty(module.getNewsItems()))
        {
            return module.getNewsItems().get(0);
        }
        return null;
    }

    /**
     * Gives the number of items beyond the first one, for the bar's text. For example, 5 items
     * give 4, and an empty module gives 0.
     */
    private int getItemCountMinusOne(Module module)
    {
        if (AbcNewsUtil.isNotEmpty(module.getNewsItems()))
        {
            return module.getNewsItems().size() - 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * The rendition is looked up when tapped, so a guid that is missing from the map passes null.
     * The rendition list is copied, so later refills of videoRenditions do not change the list the
     * playlist received.
     */
    private View.OnClickListener getVideoPlaylistClickListener(final NewsItem newsItem)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VideoRendition rendition = videoRenditionsMap.get(newsItem.getGuidLong());
                VideoPlaylistActivity.startActivity(mContext, rendition, newsItem.getNewsItemGuid(), VideoPlaylistActivity.PlaylistType.PLAYLIST_TYPE_RELATED_ITEMS, null, mImage, 0,
                                                    new MinimizedVideoRenditionHolder(new ArrayList<>(videoRenditions)), false,
                                                    mModule != null ? mModule.getDisplayName() : null, false);
            }
        };
    }

    /**
     * Returns true only when the module is not null, has items, and its first item is a Video.
     */
    private boolean isFirstVideo(Module module)
    {
        boolean result = false;

        if (module != null && AbcNewsUtil.isNotEmpty(module.getNewsItems()) && module.getNewsItems().get(0) instanceof Video)
            result = true;

        return result;
    }

    // Also refills videoRenditions with the renditions of the module's videos.
    private boolean isVideosOnly(Module module)
    {
        // An empty item list returns false and leaves videoRenditions untouched. At the first item
        // that is not a video it returns false, and the list then holds only the renditions seen
        // before that item. The module must not be null.
        if (!AbcNewsUtil.isEmpty(module.getNewsItems()))
        {
            videoRenditions.clear();

            for (NewsItem newsItem : module.getNewsItems())
            {
                if (newsItem instanceof Video)
                {
                    videoRenditions.add(videoRenditionsMap.get(newsItem.getGuidLong()));
                }
                else
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * An all-video module opens with the module alone. A mixed module also passes the section.
     */
    private void openFilmStripActivity()
    {
        if (isVideosOnly(mModule))
            FilmStripActivity.openActivity(mContext, mModule);
        else
            FilmStripActivity.openActivity(mContext, mModule, mSection);
    }

    /**
     * Reads the miss bar visibility, so onBind calls it after setting that visibility.
     */
    private void setOnClickListeners(final NewsItem newsItem)
    {
        // A hidden bar gets no new listener here, so it keeps any listener set on an earlier bind.
        if (missBarView.getVisibility() != View.GONE)
            missBarView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mModule != null)
                    {
                        openFilmStripActivity();
                        OmnitureTracking.fireFilmStripReadMore(mModule.getDisplayName());
                    }
                }
            });

        if (newsItem != null)
        {
            // Runs isVideosOnly again. Besides choosing the branch, this refills videoRenditions
            // for the module now bound.
            if (!isVideosOnly(mModule))
            {
                if (isFirstVideo(mModule))
                    mainView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            openFilmStripActivity();
                        }
                    });
                else
                    mainView.setOnClickListener(getDefaultItemOnClickListener(mSection, newsItem));
            }
            else
            {
                // Only all-video modules open the playlist straight from the card, starting at the
                // first item.
                mainView.setOnClickListener(getVideoPlaylistClickListener(newsItem));
            }
        }
    }

    @Override
    public void onBind(Module module)
    {
        mModule = module;
        NewsItem newsItem = getFirstNewsItem(module);

        // The module must not be null, since its name is read here before any other check.
        mModuleTitle.setText(module.getDisplayName());
        mModuleTitleArticle.setText(module.getDisplayName());
        mNewsTitle.setText(getFirstArticleTitle(module));

        // Example: a module with 5 items that is not all videos shows the bar, and film_strip_more
        // is formatted with 4.
        if (isVideosOnly(module))
            missBarView.setVisibility(View.GONE);
        else
        {
            missBarView.setVisibility(View.VISIBLE);
            mNumberMissed.setText(String.format(mContext.getString(R.string.film_strip_more), getItemCountMinusOne(module)));
        }

        // Runs after the miss bar visibility is set for this module, which it reads. It also runs
        // isVideosOnly, which refills videoRenditions before the playlist listener can use it.
        setOnClickListeners(newsItem);

        // Loads the first item's image into the card. For an empty module the URL is the empty
        // string from getFirstArticleImageUrl.
        Picasso.with(mContext).load(Uri.parse(getFirstArticleImageUrl(module))).into(mImage);

        // A leading video shows the play button and hides the credits. Otherwise the credits show
        // only when a first item exists, and with no item they keep their previous visibility.
        if (isFirstVideo(module))
        {
            mPlayButton.setVisibility(View.VISIBLE);
            mImageCredits.setVisibility(View.GONE);
        }
        else
        {
            mPlayButton.setVisibility(View.GONE);

            if (newsItem != null)
            {
                mImageCredits.setText(newsItem.getImageCredit());
                mImageCredits.setVisibility(View.VISIBLE);
            }
        }

        // The follow/save bar is set up for the first item, which is null when the module has no
        // items.
        setupFollowSaveBar(mContext, this, newsItem);
    }
}
