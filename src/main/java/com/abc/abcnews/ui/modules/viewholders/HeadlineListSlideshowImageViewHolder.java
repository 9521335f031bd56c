/*
 * Shows one image in a horizontal slideshow strip and, when tapped, opens the slideshow screen at
 * that image. The constructor binds the views through ButterKnife, onBindViewHolder loads the
 * image with Picasso and installs the click listener, and onDestroy unbinds. convertDpToPixel is a
 * standalone helper that reads no holder state.
 */
package com.abc.abcnews.ui.modules.viewholders;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.ui.SlideshowViewingActivity;
import com.squareup.picasso.Picasso;

public class HeadlineListSlideshowImageViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.headline_list_slideshow_image_view)
    ImageView headlineListSlideshowImage;

    @Bind(R.id.headline_list_slideshow_image_on_click)
    View imageOnClick;

    public HeadlineListSlideshowImageViewHolder(View itemView) {
        super(itemView);
        // Binding here means both view fields are set before onBindViewHolder runs.
        ButterKnife.bind(this, itemView);
    }

    public void onDestroy() {
        ButterKnife.unbind(this);
    }

    /**
     * Each call replaces the earlier click listener, so a recycled holder opens the position and
     * slideshow from its latest binding.
     */
    public void onBindViewHolder(final Context context, String downloadUri, final int position, final Slideshow slideshow, final String sectionRef) {
        // A null or empty uri skips the load entirely, and no placeholder is set in that case.
        if (!TextUtils.isEmpty(downloadUri)) {
            // fit() sizes the request to the ImageView's measured bounds and centerCrop fills them
            // by cropping the overflow. The placeholder shows until the download finishes.
            Picasso.with(context)
                    .load(downloadUri)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_imageplaceholder_lg)
                    .into(headlineListSlideshowImage);
        }

        imageOnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the tapped index, the slideshow's guid as a long and the
                // section ref, all captured when the row was bound.
                Intent modalIntent = new Intent(context, SlideshowViewingActivity.class);
                modalIntent.putExtra("extraPosition", position);
                modalIntent.putExtra("extraSlideshowGuid", slideshow.getGuidLong());
                modalIntent.putExtra("extra_ref", sectionRef);
                if (context != null) {
                    context.startActivity(modalIntent);
                }
            }
        });
    }

    /**
     * Scales dp by densityDpi / 160, the default density. For example, 30 dp at 480 dpi gives 30 *
     * 3.0 = 90 px, and 10 dp at 200 dpi gives 12.5, which the int cast truncates to 12.
     */
    public static int convertDpToPixel(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
