package belrerix.com.deleterecords;

/**
 * Receives the member id of a list entry whose delete button was pressed.
 */
public interface OnListFragmentInteractionListener {
    void onListFragmentInteraction(String member_id);
}
