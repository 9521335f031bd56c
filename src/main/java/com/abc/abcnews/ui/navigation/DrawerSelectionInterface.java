package com.abc.abcnews.ui.navigation;

/**
 * Told by the navigation drawer what the user did in it.
 */
public interface DrawerSelectionInterface {

    /**
     * An entry of the drawer was chosen.
     *
     * @param sectionRef the ref of the chosen section (or other drawer entry)
     */
    void onDrawerSelection(String sectionRef);

    /**
     * The user finished dragging entries into a new order.
     */
    void onListDragComplete();
}
