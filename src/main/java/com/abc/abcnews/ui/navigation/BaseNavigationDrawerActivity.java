/*
 * Wraps the activity's layout in a DrawerLayout when the layout has none, and builds the drawer in
 * onPostCreate, once setContentView has run. The drawer list shows the main config's
 * user-preferred list for the active tab. It is reloaded on resume, on a tab click and when the
 * drawer starts to open. A click goes to the toggle's listener, else to the activity itself when
 * it implements DrawerSelectionInterface, else to default navigation. A drag swaps entries inside
 * the config's list, and releasing it writes the order to preferences.
 */
package com.abc.abcnews.ui.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.data.MainConfig;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.ui.SettingsActivity;
import com.abc.abcnews.ui.originalsAndShows.OriginalsShowsPagerActivity;
import com.abc.abcnews.ui.views.AnimateReorderRecyclerListView;
import com.abc.abcnews.util.AbcPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A navigation activity with the navigation drawer: a search box, a tab for the sections and one
 * for the originals and shows, the list of the chosen tab (drag an entry to reorder it) and the
 * settings entry. Choosing an entry is passed to the {@link DrawerSelectionInterface} set on the
 * toggle; a finished drag saves the order the main config reads and calls its
 * {@code onListDragComplete}.
 */
public class BaseNavigationDrawerActivity extends BaseNavigationActivity {

    protected DrawerLayout mDrawerLayout;
    protected boolean mDrawerOpen;
    /**
     * Chooses both the list the drawer shows and the preference key that a saved order goes under.
     */
    protected ActiveCalvinTab mActiveCalvinTab = ActiveCalvinTab.SECTIONS;

    private ActionBarDrawerToggleWrapper mDrawerToggle;
    private DrawerListAdapter mDrawerListAdapter;
    private TextView mSectionsTab;
    private TextView mShowsTab;

    private final DrawerLayout.DrawerListener mDrawerStateListener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerOpen = true;
            // Records that the drawer has been opened at least once. commit writes it
            // synchronously.
            getSharedPreferences(AbcPreferences.ABC_NEWS_PREFS, MODE_PRIVATE).edit()
                    .putBoolean(AbcPreferences.DRAWER_EVER_USED, true).commit();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerOpen = false;
            // Clears the clicked position that onDrawerItemClicked set just before closing.
            mDrawerToggle.setClickedPosition(ActionBarDrawerToggleWrapper.DRAWER_INACTIVE);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // The list is read again each time the drawer starts to open.
            if (newState != DrawerLayout.STATE_IDLE && !mDrawerOpen) {
                refreshDrawerList();
            }
        }
    };

    /**
     * Layouts that have no {@code drawer_container} are put into one, with the drawer beside them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts that already contain a drawer_container are left untouched.
        if (findViewById(R.id.drawer_container) == null) {
            ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
            // Assumes the inflated layout is the only child of the content frame.
            View content = contentParent.getChildAt(0);
            contentParent.removeView(content);

            DrawerLayout drawerLayout = new DrawerLayout(this);
            // This id lets setupNavigationDrawer find the DrawerLayout that was created here.
            drawerLayout.setId(R.id.drawer_container);
            // DrawerLayout needs the main content as its first child, so the content is added
            // before the drawer is inflated.
            drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getLayoutInflater().inflate(R.layout.navigation_drawer, drawerLayout, true);
            contentParent.addView(drawerLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is synced again after setup so its icon matches any drawer state restored
        // with the activity.
        setupNavigationDrawer();
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDrawerList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home button to open or close the drawer before the item
        // reaches the base class.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the drawer of the layout once; later calls only refresh its list.
     */
    protected void setupNavigationDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        // Layouts without a drawer leave every drawer field null.
        if (drawerLayout == null) {
            return;
        }
        // The same DrawerLayout with a toggle already in place only refreshes the list. A new
        // layout, after another setContentView, gets a fresh toggle and fresh listeners.
        if (drawerLayout == mDrawerLayout && mDrawerToggle != null) {
            refreshDrawerList();
            return;
        }
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggleWrapper(this, mDrawerLayout, R.string.drawer_open,
                R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.addDrawerListener(mDrawerStateListener);

        EditText searchBox = (EditText) mDrawerLayout.findViewById(R.id.drawer_search_box);
        // Editor actions of the search box are handled by this activity's own onEditorAction.
        searchBox.setOnEditorActionListener(this);

        mSectionsTab = (TextView) mDrawerLayout.findViewById(R.id.drawer_tab_sections);
        mShowsTab = (TextView) mDrawerLayout.findViewById(R.id.drawer_tab_shows);
        mSectionsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the tab first, so refreshDrawerList loads and highlights the matching
                // list.
                mActiveCalvinTab = ActiveCalvinTab.SECTIONS;
                refreshDrawerList();
            }
        });
        mShowsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiveCalvinTab = ActiveCalvinTab.ORIGINALS_SHOWS;
                refreshDrawerList();
            }
        });

        AnimateReorderRecyclerListView drawerList =
                (AnimateReorderRecyclerListView) mDrawerLayout.findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        mDrawerListAdapter = new DrawerListAdapter();
        drawerList.setAdapter(mDrawerListAdapter);
        // Dragging is wired in through ItemTouchHelper. DragReorderCallback reorders the adapter's
        // list and saves the order on release.
        new ItemTouchHelper(new DragReorderCallback()).attachToRecyclerView(drawerList);

        mDrawerLayout.findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer before starting settings, so it is closed when the user comes
                // back.
                closeDrawer();
                startActivity(new Intent(BaseNavigationDrawerActivity.this, SettingsActivity.class));
            }
        });

        refreshDrawerList();
        mDrawerToggle.syncState();
    }

    /**
     * The drawer toggle (an {@link ActionBarDrawerToggleWrapper}), set up on first use; null while
     * the layout has no drawer.
     */
    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        // Setup happens on first use. The result stays null if the layout has no drawer_container.
        if (mDrawerToggle == null) {
            setupNavigationDrawer();
        }
        return mDrawerToggle;
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        // Marked closed at once, although the close animates. onDrawerClosed sets it again when
        // the animation ends.
        mDrawerOpen = false;
    }

    /**
     * The screen that shows a drawer entry: the sections deck for a section, the originals and
     * shows pager for an original or show; null for an unknown ref.
     */
    protected Class getClassFromSectionRef(String ref) {
        MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(this);
        // With no ref or no main config loaded yet, there is no destination.
        if (ref == null || mainConfig == null) {
            return null;
        }
        // Sections are checked before originals and shows, so a ref in both lists opens the
        // sections pager.
        if (findRef(mainConfig.getUserPreferredSectionList(this), ref) != -1) {
            return SectionsPagerActivity.class;
        }
        if (findRef(mainConfig.getUserPreferredOriginalAndShowList(this), ref) != -1) {
            return OriginalsShowsPagerActivity.class;
        }
        return null;
    }

    /**
     * Opens the screen of the entry, which pages to it from the {@code extra_ref} extra.
     */
    protected void onDrawerSelectionDefault(String ref) {
        Class destination = getClassFromSectionRef(ref);
        if (destination != null) {
            Intent intent = new Intent(this, destination);
            intent.putExtra(EXTRA_REF_KEY, ref);
            startActivity(intent);
        }
    }

    private void onDrawerItemClicked(int position) {
        Section section = mDrawerListAdapter.getSection(position);
        // getAdapterPosition can be -1 while the list is laying out, and getSection turns that or
        // any other out-of-range position into null, so the click is ignored.
        if (section == null) {
            return;
        }
        // The position stays on the toggle until onDrawerClosed resets it to DRAWER_INACTIVE.
        mDrawerToggle.setClickedPosition(position);
        closeDrawer();

        DrawerSelectionInterface listener = getDrawerSelectionListener();
        if (listener != null) {
            listener.onDrawerSelection(section.getRef());
        } else {
            onDrawerSelectionDefault(section.getRef());
        }
    }

    private DrawerSelectionInterface getDrawerSelectionListener() {
        // The toggle holds its listener only weakly. When none is set or it has been collected,
        // the activity itself is used if it implements the interface.
        WeakReference<DrawerSelectionInterface> listenerRef = mDrawerToggle.getListener();
        DrawerSelectionInterface listener = listenerRef != null ? listenerRef.get() : null;
        if (listener == null && this instanceof DrawerSelectionInterface) {
            listener = (DrawerSelectionInterface) this;
        }
        return listener;
    }

    /**
     * Saves the drawer order as the main config reads it: each ref's position under the ref
     * itself, and the set of refs under the tab's reference key.
     */
    private void saveDrawerOrder(List<Section> sections) {
        SharedPreferences.Editor editor =
                getSharedPreferences(AbcPreferences.ABC_NEWS_PREFS, MODE_PRIVATE).edit();
        Set<String> refs = new HashSet<>();
        // Example: [a, b, c] stores a=0, b=1, c=2 and the set {a, b, c}. A null entry is skipped
        // but still takes up its index, so the stored positions can have gaps. The HashSet holds
        // no order; only the ints do.
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section != null) {
                editor.putInt(section.getRef(), i);
                refs.add(section.getRef());
            }
        }
        // The key is chosen by the tab that is active when the drag ends.
        editor.putStringSet(mActiveCalvinTab == ActiveCalvinTab.SECTIONS
                ? AbcPreferences.SECTION_REFERENCE_KEYS : AbcPreferences.SHOWS_REFERENCE_KEYS, refs);
        // Written synchronously, so the order is stored before onListDragComplete is called.
        editor.commit();
    }

    private void refreshDrawerList() {
        // Before setupNavigationDrawer has run, the adapter and both tabs are null.
        if (mDrawerListAdapter == null) {
            return;
        }
        mSectionsTab.setSelected(mActiveCalvinTab == ActiveCalvinTab.SECTIONS);
        mShowsTab.setSelected(mActiveCalvinTab == ActiveCalvinTab.ORIGINALS_SHOWS);

        List<Section> sections = null;
        MainConfig mainConfig = WebConfigurationManager.getInstance().getMainConfig(this);
        if (mainConfig != null) {
            sections = mActiveCalvinTab == ActiveCalvinTab.SECTIONS
                    ? mainConfig.getUserPreferredSectionList(this)
                    : mainConfig.getUserPreferredOriginalAndShowList(this);
        }
        // Passes the config's list without copying it, so drags reorder that same list. A null
        // list shows as empty.
        mDrawerListAdapter.setSections(sections);
    }

    private static int findRef(List<Section> sections, String ref) {
        // Searches linearly. ref must be non-null; getClassFromSectionRef checks that first.
        if (sections != null) {
            for (int i = 0; i < sections.size(); i++) {
                Section section = sections.get(i);
                if (section != null && ref.equals(section.getRef())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Rows of the drawer list. It holds the main config's own list, so a drag reorders that list.
     */
    private class DrawerListAdapter extends RecyclerView.Adapter<DrawerItemViewHolder> {

        private List<Section> mSections = new ArrayList<>();

        void setSections(List<Section> sections) {
            mSections = sections != null ? sections : new ArrayList<Section>();
            notifyDataSetChanged();
        }

        List<Section> getSections() {
            return mSections;
        }

        Section getSection(int position) {
            return position >= 0 && position < mSections.size() ? mSections.get(position) : null;
        }

        void moveItem(int from, int to) {
            // ItemTouchHelper calls onMove one neighbouring row at a time, so a swap acts as a
            // move. Dragging a down two rows in [a, b, c] gives [b, a, c], then [b, c, a].
            Collections.swap(mSections, from, to);
            notifyItemMoved(from, to);
        }

        @Override
        public DrawerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drawer_section, parent, false);
            return new DrawerItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DrawerItemViewHolder holder, int position) {
            Section section = mSections.get(position);
            // A null entry binds an empty title instead of failing.
            holder.mTitle.setText(section != null ? section.getTitle() : "");
        }

        @Override
        public int getItemCount() {
            return mSections.size();
        }
    }

    private class DrawerItemViewHolder extends RecyclerView.ViewHolder {

        final TextView mTitle;

        DrawerItemViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.drawer_item_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it stays right
                    // after drags have moved rows.
                    onDrawerItemClicked(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Long press an entry and drag it up or down; dropping it saves the new order.
     */
    private class DragReorderCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Set by onMove and cleared in clearView, so a long press that moves nothing saves
         * nothing.
         */
        private boolean mMoved;

        DragReorderCallback() {
            // Drag is allowed up and down only. Swipe directions are 0, so onSwiped is never
            // called.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target) {
            mDrawerListAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            mMoved = true;
            // Returning true tells ItemTouchHelper the move happened, so the drag keeps following
            // the finger.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // clearView runs when the dragged row is released. That is the point where one save
            // covers the whole drag.
            super.clearView(recyclerView, viewHolder);
            if (mMoved) {
                mMoved = false;
                saveDrawerOrder(mDrawerListAdapter.getSections());
                DrawerSelectionInterface listener = getDrawerSelectionListener();
                if (listener != null) {
                    listener.onListDragComplete();
                }
            }
        }
    }
}
