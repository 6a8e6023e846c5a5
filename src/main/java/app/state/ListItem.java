package app.state;

/**
 * One item of the list that an ItemListState holds.
 */
final class ListItem {
}
