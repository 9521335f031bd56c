package com.abc.abcnews.data.loader;

import com.abc.abcnews.data.gsonModels.ChannelModel;
import com.abc.abcnews.model.ModuleType;

/**
 * Recognises the weekend playlist channel of a section feed.
 */
public class WeekendPlaylistLoaderData {

    private WeekendPlaylistLoaderData() {
    }

    /**
     * A channel is the weekend playlist when its title is the Weekend Playlist module's.
     */
    public static boolean isPlaylist(ChannelModel channelModel) {
        return channelModel != null
                && ModuleType.getModuleType(channelModel.getTitle()) == ModuleType.DAYPART_WEEKEND_PLAYLIST;
    }
}
