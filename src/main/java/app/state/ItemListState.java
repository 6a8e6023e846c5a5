/*
 * Immutable-looking snapshot of a list of items with an unread count and a network flag, compared
 * by value so two states can be checked for equality.
 */
package app.state;

import java.util.ArrayList;
import java.util.List;

final class ItemListState {

    private final List<ListItem> itemList;
    private final int unreadCount;
    private final boolean hasNetwork;

    ItemListState(final List<ListItem> itemList, final int unreadCount, final boolean hasNetwork) {
        // Copies the caller's list, so later changes to that list do not affect this state.
        this.itemList = new ArrayList<>(itemList);
        this.unreadCount = unreadCount;
        this.hasNetwork = hasNetwork;
    }

    List<ListItem> getItems() {
        // Returns the internal list itself, not a copy.
        return itemList;
    }


    /**
     * Returns the unread count passed to the constructor.
     */
    int getSize() {
        return unreadCount;
    }

    boolean itemsEqual(final List<ListItem> other) {
        return itemList.equals(other);
    }

    /**
     * Equality compares the items and hasNetwork only; unreadCount is not compared.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemListState)) {
            return false;
        }
        final ItemListState o = (ItemListState) other;
        if (!itemList.equals(o.getItems())) {
            return false;
        }

        if (hasNetwork != o.hasNetwork) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal states hash alike.
        return itemList.hashCode() ^
                Boolean.valueOf(hasNetwork).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + itemList +
                " }";
    }
}
