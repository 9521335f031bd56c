/*
 * Binds each WeekendPlaylistChannel of a WeekendPlaylist to a row showing its title and image,
 * with background and text colour chosen by the dark-theme setting. Tapping a row opens
 * NewsItemActivity with the channel's playlist URL and ad csid. One ImageManager, built in the
 * constructor on the application's decoded bitmap cache, loads every row image. getCount uses
 * WeekendPlaylist.size(), while rows are read from its weekendPlaylists list, so the two must
 * agree or get fails for a position.
 */
package com.abc.abcnews.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.R;
import com.abc.abcnews.data.table.WeekendPlaylist;
import com.abc.abcnews.data.table.WeekendPlaylistChannel;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.images.ImageManager;
import com.torlator.images.ir.BRProgressImageRunnable;

import java.lang.ref.WeakReference;

/**
 * Adapter to display Weekend Playlist Channels.
 *
 */
@Deprecated
public class WeekendPlaylistAdapter extends BaseAdapter {

    /**
     * Play List Data.
     */
    private WeekendPlaylist mWeekendPlaylist;

    /**
     * Built once per adapter and shared by every row's image request.
     */
    private ImageManager mImageManager;
    
    
    private Activity activity;

    /**
     * Constructor.
     *
     * @param weekendPlaylist Weekend Playlist
     * @param activity hosting activity
     */
    public WeekendPlaylistAdapter(final WeekendPlaylist weekendPlaylist, Activity activity) {
        mWeekendPlaylist = weekendPlaylist;
    	// The application object is cast to AbcNewsApplication, so a host with another Application
    	// class throws ClassCastException here.
    	mImageManager = new ImageManager(activity, ((AbcNewsApplication) new WeakReference<Activity>(activity).get().getApplication()).getDecodedBitmapCache());
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mWeekendPlaylist.size();
    }

    @Override
    public Object getItem(final int position) {
        return mWeekendPlaylist.weekendPlaylists.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id, so an id names a row slot and not a particular channel.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = new View(activity);
            // The row is inflated only when no convertView is passed in; it is bound and given its
            // click handler every time.
            convertView = inflater.inflate(R.layout.item_weekend_playlist, null);
        }
            final LinearLayout item = (LinearLayout) convertView.findViewById(R.id.weekend_playlist_item);
            final WeekendPlaylistChannel channel = mWeekendPlaylist.weekendPlaylists.get(position);
            final String adCsid = channel.getAdCsid();
            // The listener is attached on every bind, so a recycled row always opens the channel
            // now at its position.
            item.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(final View v) {
                            final Intent intent = new Intent(activity, NewsItemActivity.class);
                            intent.putExtra("UrlFromPlaylist", channel.playlistUrl);
                            intent.putExtra("extraAdCsid", adCsid);
                            activity.startActivity(intent);
            	}
            });
            
            // The same dark-theme check picks both the background drawable and the text colour:
            // white text in the dark theme, R.color.black otherwise.
            final int resId = (AbcNewsUtil.isDarkThemeEnabled(activity))
                              ? R.drawable.btn_dark_weekend_playlist : R.drawable.btn_weekend_playlist;
            item.setBackgroundResource(resId);

            final TextView label = (TextView) convertView.findViewById(R.id.weekend_playlist_grid_item_label);
            label.setText(channel.title);

            final int textColor = (AbcNewsUtil.isDarkThemeEnabled(activity))
                                  ? android.graphics.Color.WHITE : activity.getResources().getColor(R.color.black);
            label.setTextColor(textColor);

            final ImageView imageView = (ImageView) convertView.findViewById(R.id.weekend_playlist_grid_item_image);
            // Each bind passes the row's ImageView and a newly created ProgressBar to the image
            // request for the channel's imageUrl.
            mImageManager.getImage(channel.imageUrl, new BRProgressImageRunnable(imageView, new ProgressBar(activity)));

        return convertView;
    }
}
