/*
 * Each tap builds a new ListPopupWindow over whatever target list is set at that moment, so the
 * list and the dark setting are read when the popup opens. A row's position is passed unchanged to
 * the provider as the target's index. Calling setTargetList while a popup is open closes it, since
 * that popup's adapter still holds the old list.
 */
package com.torlator.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * The share button of a {@link BRShareActionProvider}: a tap opens a list of the share targets
 * (icon and name), and choosing one is passed to the provider.
 */
public class BRShareChooserView extends ImageButton implements View.OnClickListener {

    private BRShareActionProvider mProvider;
    private BRShareTargetList mTargetList;
    private boolean mIsDark = false;
    private ListPopupWindow mPopup;

    public BRShareChooserView(Context context) {
        super(context);
        // The theme's selectable background gives the usual touch highlight; if the theme lacks
        // it, the button falls back to transparent.
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            setBackgroundResource(background.resourceId);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
        setOnClickListener(this);
    }

    public void setProvider(BRShareActionProvider provider) {
        mProvider = provider;
    }

    /**
     * The targets to offer; null (no list yet) makes a tap do nothing.
     */
    public void setTargetList(BRShareTargetList targetList) {
        mTargetList = targetList;
        // The open popup's adapter holds the previous list, so its positions may not match the new
        // one; dismissing it stops a pick from the stale list.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    public void setShareIcon(int drawableResId) {
        setImageResource(drawableResId);
    }

    /**
     * True when the button sits on a dark background: the list is then dark with light text.
     */
    public void setIsDark(boolean isDark) {
        mIsDark = isDark;
    }

    @Override
    public void onClick(View v) {
        // With no list or no targets the tap is ignored and no popup is shown.
        if (mTargetList == null || mTargetList.getTargetCount() == 0) {
            return;
        }
        // Only the most recent popup is kept in mPopup, and only so that setTargetList can close
        // it.
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        // The background is dark grey or white to match the text colour that getView sets for the
        // same mIsDark value.
        popup.setBackgroundDrawable(new ColorDrawable(mIsDark ? Color.rgb(0x30, 0x30, 0x30) : Color.WHITE));
        popup.setContentWidth(dp(240));
        popup.setAdapter(new TargetAdapter(mTargetList));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (mProvider != null) {
                    // position is the index into the list given to the adapter, which is the same
                    // list the provider should resolve it against.
                    mProvider.onShareTargetSelected(position);
                }
            }
        });
        mPopup = popup;
        popup.show();
    }

    private int dp(int value) {
        // Converts dp to pixels, truncating; at density 2.0, dp(240) gives 480 and dp(12) gives
        // 24.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class TargetAdapter extends BaseAdapter {
        private final BRShareTargetList mList;

        TargetAdapter(BRShareTargetList list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.getTargetCount();
        }

        @Override
        public Object getItem(int position) {
            return mList.getTarget(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter only ever creates TextView rows.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(48));
                row.setPadding(dp(12), 0, dp(12), 0);
                row.setCompoundDrawablePadding(dp(12));
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            BRShareTarget target = mList.getTarget(position);
            // Colour, text and icon are set on every bind because a reused row still shows its
            // previous target.
            row.setTextColor(mIsDark ? Color.WHITE : Color.BLACK);
            row.setText(target.getLabel(parent.getContext().getPackageManager()));
            Drawable icon = target.getIcon(parent.getContext());
            if (icon != null) {
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to 32dp
                // square here; a null icon leaves the row text-only.
                icon.setBounds(0, 0, dp(32), dp(32));
            }
            row.setCompoundDrawables(icon, null, null, null);
            return row;
        }
    }
}
