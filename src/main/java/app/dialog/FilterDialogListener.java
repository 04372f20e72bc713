package app.dialog;

/**
 * Callbacks of a RouterDialog. onPrepareItems comes each time the dialog's views are made: the
 * caller sets the title and the items then. onItemSelected gives the index the item was set with.
 */
public interface FilterDialogListener {
    void onPrepareItems();

    void onItemSelected(int index);
}
