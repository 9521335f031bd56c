/*
 * Copies the views of a film-strip card from an inflated layout into FilmStripViewHolder's fields,
 * and nulls them again. bind finds each view by id, where every view is required, and casts it to
 * the field's type. unbind clears the same fields.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import com.abc.abcnews.R;

public class FilmStripViewHolder$$ViewBinder<T extends FilmStripViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Fields are looked up in the order listed. The description string names the target field, so a
   * missing or mistyped view is reported against that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.film_strip_title, "field 'mModuleTitle'");
    target.mModuleTitle = finder.castView(view, R.id.film_strip_title, "field 'mModuleTitle'");
    view = finder.findRequiredView(source, R.id.film_strip_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.film_strip_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.film_strip_news_title, "field 'mNewsTitle'");
    target.mNewsTitle = finder.castView(view, R.id.film_strip_news_title, "field 'mNewsTitle'");
    view = finder.findRequiredView(source, R.id.film_strip_number_of_missed, "field 'mNumberMissed'");
    target.mNumberMissed = finder.castView(view, R.id.film_strip_number_of_missed, "field 'mNumberMissed'");
    view = finder.findRequiredView(source, R.id.film_strip_title_artile, "field 'mModuleTitleArticle'");
    target.mModuleTitleArticle = finder.castView(view, R.id.film_strip_title_artile, "field 'mModuleTitleArticle'");
    // mainView, missBarView and mPlayButton are plain Views, so they are assigned without a cast.
    // Their layout types do not matter here.
    view = finder.findRequiredView(source, R.id.film_strip_content_container, "field 'mainView'");
    target.mainView = view;
    view = finder.findRequiredView(source, R.id.film_strip_miss_bar, "field 'missBarView'");
    target.missBarView = view;
    view = finder.findRequiredView(source, R.id.film_strip_playbutton, "field 'mPlayButton'");
    target.mPlayButton = view;
    view = finder.findRequiredView(source, R.id.film_strip_image_credits, "field 'mImageCredits'");
    target.mImageCredits = finder.castView(view, R.id.film_strip_image_credits, "field 'mImageCredits'");
  }

  /**
   * Clears all nine fields set in bind. A new binding needs a matching null assignment here.
   */
  @Override public void unbind(T target) {
    target.mModuleTitle = null;
    target.mImage = null;
    target.mNewsTitle = null;
    target.mNumberMissed = null;
    target.mModuleTitleArticle = null;
    target.mainView = null;
    target.missBarView = null;
    target.mPlayButton = null;
    target.mImageCredits = null;
  }
}
