package com.abc.abcnews.util;

import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.model.ModuleType;

/**
 * Decisions shared by the module screens: which section is which, and how the rows of a section
 * feed are grouped into modules and drawn.
 */
public class SectionModuleHelper {

    private static final String SAVED_ARTICLES_REF = "savedArticles";

    public static Section getTopStoriesSection(MainConfig config) {
        return config != null ? config.getTopStoriesSection() : null;
    }

    public static boolean isSectionTopStoriesModule(Section section) {
        return section != null && MainConfig.TOP_STORIES_REF.equalsIgnoreCase(section.getRef());
    }

    public static boolean isSectionSavedArticle(Section section) {
        return section != null && SAVED_ARTICLES_REF.equals(section.getRef());
    }

    /**
     * A row starts a new module when there is none yet, when it belongs to another channel group,
     * or when its module shows one item per row (headline lists and the daypart lists). The other
     * modules (featured content, cinematic, film strips, daily rewind, weekend playlist, ...) take
     * all the rows of their group.
     */
    public static boolean shouldCreateNewModule(Module module, int channelGroupNumber, CurrentNewsItem currentNewsItem) {
        if (module == null || module.getGroupNumber() != channelGroupNumber) {
            return true;
        }
        ModuleType type = module.getType();
        return type == ModuleType.HEADLINE_LIST
                || type == ModuleType.DAYPART_MORNING
                || type == ModuleType.DAYPART_THE_LATEST
                || type == ModuleType.UNKNOWN;
    }

    /**
     * The view type of a module, from its channel type and its first item. The daypart lists draw
     * the first module of their group as the main one.
     */
    public static ModuleRecyclerViewType getModuleRecyclerViewType(ModuleType moduleType, NewsItem newsItem, boolean isNewGroup) {
        if (moduleType == null) {
            return ModuleRecyclerViewType.UNKNOWN;
        }
        switch (moduleType) {
            case FEATURED_CONTENT:
                if (newsItem instanceof Slideshow) {
                    return ModuleRecyclerViewType.FEATURED_CONTENT_SLIDE_SHOW;
                } else if (NewsItem.isVideo(newsItem)) {
                    return ModuleRecyclerViewType.FEATURED_CONTENT_VIDEO;
                }
                return ModuleRecyclerViewType.FEATURED_CONTENT_ARTICLE;
            case HEADLINE_LIST:
                return newsItem instanceof Slideshow ? ModuleRecyclerViewType.HEADLINE_LIST_SLIDESHOW
                        : ModuleRecyclerViewType.HEADLINE_LIST_ARTICLE_VIDEO;
            case DAYPART_MORNING:
                return isNewGroup ? ModuleRecyclerViewType.DAYPART_MORNING_MAIN_ALL
                        : ModuleRecyclerViewType.DAYPART_MORNING_ITEM_ALL;
            case DAYPART_THE_LATEST:
                return isNewGroup ? ModuleRecyclerViewType.DAYPART_THE_LATEST_MAIN_ALL
                        : ModuleRecyclerViewType.DAYPART_THE_LATEST_ITEM_ALL;
            case DAYPART_WEEKEND_PLAYLIST:
                return ModuleRecyclerViewType.DAYPART_WEEKEND_PLAYLIST_ALL;
            case FEATURED_ORIGINAL:
                return ModuleRecyclerViewType.FEATURED_ORIGINAL_ALL;
            case CINEMATIC_ARTICLE:
                return ModuleRecyclerViewType.CINEMATIC_ALL;
            case LIVE_BLOG:
                return ModuleRecyclerViewType.LIVE_BLOG;
            case DAILY_REWIND:
                return ModuleRecyclerViewType.DAYPART_DAILY_REWIND_ALL;
            case BRITEVEX_AD:
                return ModuleRecyclerViewType.BRITEVEX_AD;
            case RECYCLER_SPACING:
                return ModuleRecyclerViewType.MODULE_SPACING;
            case TAKEOVER:
                return ModuleRecyclerViewType.TAKEOVER;
            case ALERT_SIGNUP_WIDGET:
                return ModuleRecyclerViewType.ALERT_SIGNUP_WIDGET;
            case FILM_STRIP:
                return ModuleRecyclerViewType.FILM_STRIP;
            case FILM_STRIP_FEATURED_CONTENT:
                return ModuleRecyclerViewType.FILM_STRIP_FEATURED_CONTENT;
            case FILM_STRIP_HEADLINE:
                return ModuleRecyclerViewType.FILM_STRIP_HEADLINE;
            default:
                return ModuleRecyclerViewType.UNKNOWN;
        }
    }
}
