package com.abc.abcnews.data.loader;

import android.content.Context;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.ui.sections.SlideshowLoaderCallback;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.StringUtils;

import java.util.List;

public class SectionSlideshowLoader {
	private SectionSlideshowLoader() {

	}

	public static void getSlideshowData(Context context, List<Slideshow> mSlideshows, SlideshowLoaderCallback callback) {
		// One count per slideshow, or a single count for an empty list. Each count must be used by
		// exactly one call to tryToRun, through an HTTP callback or directly below, for the loader callback to fire.
		SlideshowHttpCallbackRunner runner = new SlideshowHttpCallbackRunner(Math.max(1, mSlideshows.size()), callback);
		if (mSlideshows.isEmpty()) {
			runner.tryToRun();
		}

		for (Slideshow slide : mSlideshows) {
			String slideshowDataLink = slide.getDatalink();
			// With no datalink and config loaded, the url is built from the base url and
			// path_news_item with the slide's longGuid.
			if (StringUtils.isEmptyOrNull(slideshowDataLink) && WebConfigurationManager.getInstance().getMainConfigData() != null) {
				slideshowDataLink = WebConfigurationManager.getInstance().getMainConfigData().getBaseUrl()
						+ context.getString(R.string.path_news_item, String.valueOf(slide.longGuid));
			}
			if (AbcNewsUtil.isValidUrl(slideshowDataLink)) {
				OkHttpRequestManager.enqueueRequest(slideshowDataLink, (new SlideshowHttpCallback(slide, runner)));
			}
			else {
				runner.tryToRun();
			}
		}
	}

}
