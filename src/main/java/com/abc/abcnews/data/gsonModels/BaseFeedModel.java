package com.abc.abcnews.data.gsonModels;

import java.io.Serializable;
import java.util.List;

/**
 * Shared by feed models so callers read analytics, channels and build date without the concrete
 * type.
 */
public interface BaseFeedModel extends Serializable {

    String getAnalytics();

    List<ChannelModel> getChannels();

    String getLastBuildDate();
}
