/*
 * Binds a holder's four takeover views, which are the content container, the title, the subtitle
 * and the background image, to their fields by looking each one up by resource id in the source
 * view through ButterKnife's finder. The unbind method clears the same four fields, so the holder
 * stops holding those views.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class TakeoverViewHolder$$ViewBinder<T extends TakeoverViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup passes the field name as a description, so if the id is absent the failure
        // names the field that could not be bound.
        target.mTakeoverMainModuleContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.takeover_content_container, "field 'mTakeoverMainModuleContainer'"), R.id.takeover_content_container, "field 'mTakeoverMainModuleContainer'");
        target.mTakeoverTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.takeover_title, "field 'mTakeoverTitleView'"), R.id.takeover_title, "field 'mTakeoverTitleView'");
        target.mTakeoverSubtitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.takeover_subtitle, "field 'mTakeoverSubtitleView'"), R.id.takeover_subtitle, "field 'mTakeoverSubtitleView'");
        target.mTakeoverBackgroundView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.takeover_background_image, "field 'mTakeoverBackgroundView'"), R.id.takeover_background_image, "field 'mTakeoverBackgroundView'");
    }

    @Override
    public void unbind(T target) {
        // The fields set to null are exactly the four that bind assigned, so bind and unbind must
        // change together when a bound view is added.
        target.mTakeoverMainModuleContainer = null;
        target.mTakeoverTitleView = null;
        target.mTakeoverSubtitleView = null;
        target.mTakeoverBackgroundView = null;
    }
}
