/*
 * A Serializable group for one feed module that holds either news items or weekend playlist
 * channels, along with its view type, read-more state, display name, title and two grouping
 * numbers. The news item list exists from construction. The playlist channel list is only created
 * on the first add, so getWeekendPlaylistChannelList returns null until then. getType works out
 * the ModuleType from the title on every call instead of storing it. addNewsItem,
 * setModuleRecyclerViewType and setTitle return this, so calls can be chained.
 */
package com.abc.abcnews.model;

import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.WeekendPlaylistChannel;
import com.abc.abcnews.ui.listen.ReadMoreState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Module implements Serializable {
	private List<NewsItem> mNewsItems;
	private List<WeekendPlaylistChannel> weekendPlaylistChannelList;
	private ModuleRecyclerViewType mModuleRecyclerViewType;
	private ReadMoreState mReadMoreState;
	/**
	 * This is an empty string, not null, until setDisplayName is called.
	 */
	private String mDisplayName = "";
	private String mTitle;
	private int mGroupNumber;
	/**
	 * It starts at 1, while the group number starts at 0.
	 */
	private int innerGroupingNumber = 1;

	public Module() {
		this.mNewsItems = new ArrayList<>();
	}

	/**
	 * Null entries are accepted here; toString skips them when it lists the items.
	 */
	public Module addNewsItem(NewsItem newsItem) {
		mNewsItems.add(newsItem);
		return this;
	}

	/**
	 * Adds a weekend playlist channel, creating the list on first use
	 *
	 * @param weekendPlaylistChannel
	 */
	public void addWeekendPlaylistChannel(WeekendPlaylistChannel weekendPlaylistChannel) {
		if (this.weekendPlaylistChannelList == null) {
			this.weekendPlaylistChannelList = new ArrayList<>();
		}
		this.weekendPlaylistChannelList.add(weekendPlaylistChannel);
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public int getGroupNumber() {
		return mGroupNumber;
	}

	public int getInnerGroupingNumber() {
		return innerGroupingNumber;
	}

	public ModuleRecyclerViewType getModuleRecyclerViewType() {
		return mModuleRecyclerViewType;
	}

	public List<NewsItem> getNewsItems() {
		return mNewsItems;
	}

	public ReadMoreState getReadMoreState() {
		return mReadMoreState;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Uses string comparison to return proper enum
	 */
	public ModuleType getType() {
		// A null or empty title gives UNKNOWN, and the match ignores case, so a title of "headline
		// list" gives HEADLINE_LIST.
		return ModuleType.getModuleType(mTitle);
	}

	public List<WeekendPlaylistChannel> getWeekendPlaylistChannelList() {
		return weekendPlaylistChannelList;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public void setGroupNumber(int mGroupNumber) {
		this.mGroupNumber = mGroupNumber;
	}

	public void setInnerGroupingNumber(int innerGroupingNumber) {
		this.innerGroupingNumber = innerGroupingNumber;
	}

	public Module setModuleRecyclerViewType(ModuleRecyclerViewType moduleRecyclerViewType) {
		this.mModuleRecyclerViewType = moduleRecyclerViewType;
		return this;
	}

	public void setReadMoreState(ReadMoreState readMoreState) {
		this.mReadMoreState = readMoreState;
	}

	public Module setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("---Module Info---");
		sb.append("\nModuleType=").append(getType());
		sb.append("\nModuleRecycleViewType=").append(getModuleRecyclerViewType());

		if (getNewsItems() != null) {
			sb.append("\nNewsItemCount=").append(getNewsItems().size());
			int pos = 0;
			for (NewsItem newsItem : getNewsItems()) {
				if (newsItem != null) {
					sb.append("NewsItem @ Pos=").append(pos).append(" Guid=").append(newsItem.getGuidString());
					sb.append("\nNewsItem @ Pos=").append(pos).append(" Title=").append(newsItem.getTitle());
				}
				// The position also counts null entries, so each printed Pos equals the item's
				// index in the list.
				pos++;
			}
		}

		sb.append("---Module Info End---\n");
		return sb.toString();
	}
}
