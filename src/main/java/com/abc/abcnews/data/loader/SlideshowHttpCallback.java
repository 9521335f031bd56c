/*
 * Handles the OkHttp result for one slideshow's data link: parses it as a NewsItemModel and adds
 * each item of each channel that has items to that slideshow as an ImageItem tagged with the
 * slideshow's guid. On failure and after a response it counts down the shared
 * SlideshowHttpCallbackRunner, whose callback fires after the last request.
 */
package com.abc.abcnews.data.loader;

import android.util.Log;

import com.abc.abcnews.data.gsonModels.ChannelModel;
import com.abc.abcnews.data.gsonModels.ItemsModel;
import com.abc.abcnews.data.gsonModels.NewsItemModel;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.util.AbcNewsUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SlideshowHttpCallback implements Callback {
	private Slideshow mSlideshow;
	private SlideshowHttpCallbackRunner mRunner;

	public SlideshowHttpCallback(Slideshow slideshow, SlideshowHttpCallbackRunner runner) {
		super();
		this.mSlideshow = slideshow;
		this.mRunner = runner;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		if (mRunner != null) {
			mRunner.tryToRun();
		}
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		NewsItemModel gsonNewsItem;
		try {
			gsonNewsItem = AbcNewsUtil.fromJson(response.body().charStream(), NewsItemModel.class);
		}
		finally {
			// The body is closed once parsing ends, so the response is released even when parsing
			// throws.
			response.close();
		}
		if (gsonNewsItem != null && AbcNewsUtil.isNotEmpty(gsonNewsItem.getChannels())) {
			for (ChannelModel channel : gsonNewsItem.getChannels()) {
				if (channel.getItems() == null) {
					continue;
				}
				for (ItemsModel item : channel.getItems()) {
					ImageItem imageItem;
					if (item instanceof ImageItem) {
						imageItem = (ImageItem) item;
					}
					else {
						imageItem = new ImageItem();
						ImageItem.cloneNewsItem(imageItem, (NewsItem) item);
						Log.w("SlideshowHttpCallback", "onResponse - title: " + item.getItemModelTitle() + " type: "
								+ item.getContentType());
					}
					imageItem.parentItemGuid = mSlideshow.longGuid;
					mSlideshow.addImage(imageItem);
				}
			}
		}

		if (mRunner != null) {
			mRunner.tryToRun();
		}
	}
}
