/*
 * Lists nearby schools for the school-picker fragment and marks at most one of them as selected.
 * refresh first checks the GPS agent. With GPS off it shows only the fragment's progress bar. With
 * GPS on it loads the nearby list from event data, toggles the "none" text and re-applies the last
 * chosen school name. select(int) and select(String) keep the selected index and name in step, and
 * getView draws the selector icon on the selected row only.
 */
package com.x.dauglas.atfirstsight.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.AFGPSAgent;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.views.setting.EventSchoolListFragment;

import java.util.ArrayList;
import java.util.List;

public class SchoolListAdapter extends BaseAdapter {

    private class ViewHolder {
        TextView name;
        ImageButton selector;
    }

    /**
     * Starts empty and is replaced by the event data's list each time refresh runs with GPS
     * enabled.
     */
    private List<String> _list;
    /**
     * Owns the progress bar, list, done button and empty-text views that refresh shows and hides.
     */
    private EventSchoolListFragment _fragment;
    private Context _context;
    /**
     * Index of the selected row in _list, or -1 when nothing is selected.
     */
    private int _selected;
    /**
     * Kept so the choice survives refresh: when a new list arrives, the name is searched again to
     * find its new index.
     */
    private String _selectedSchoolName;

    public SchoolListAdapter( Context context, EventSchoolListFragment fragment ) {
        super();
        _list = new ArrayList<>();
        _selected = -1;
        _selectedSchoolName = null;
        _fragment = fragment;
        _context = context;
        // Runs refresh during construction, so the fragment's getters must already return its
        // views at this point.
        refresh();
    }

    public void refresh() {

        AFGPSAgent proxy = AFFacade.getGPSAgent();
        // With GPS off, the list is left unchanged and notifyDataSetChanged is not called; only
        // the progress bar stays visible.
        if ( !proxy.checkEnable() ) {

            _fragment.get_progressBar().setVisibility( View.VISIBLE );
            _fragment.get_listSchool().setVisibility( View.GONE );
            _fragment.get_btnDone().setVisibility( View.GONE );
            _fragment.get_noneTextView().setVisibility( View.GONE );
        } else {

            _fragment.get_progressBar().setVisibility( View.GONE );
            _fragment.get_listSchool().setVisibility( View.VISIBLE );
            EventData proxyEvent = AFFacade.getEventData();

            _list = proxyEvent.getNearbySchoolList();
            // Shows the "none" text when the loaded list is empty and hides it otherwise.
            if ( _list.size() == 0 ) {

                _fragment.get_noneTextView().setVisibility(View.VISIBLE);
            } else {
                _fragment.get_noneTextView().setVisibility(View.GONE);
            }

            // The done button is hidden first and shown again only if the remembered name is still
            // in the new list. For example, with the name "B" and the list ["A","C"] it stays
            // hidden.
            _fragment.get_btnDone().setVisibility( View.GONE );
            if ( select( _selectedSchoolName ) ) {
                _fragment.get_btnDone().setVisibility( View.VISIBLE );
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Caller must pass a valid index; both the index and its name are updated so a later refresh
     * can find the school again.
     */
    public void select( int pos ) {
        _selected = pos;
        _selectedSchoolName = _list.get( pos );
    }

    public int getSelected() {
        return _selected;
    }

    /**
     * Clears the index first, so a null, empty or missing name leaves nothing selected and returns
     * false.
     */
    public boolean select ( String name ) {

        _selected = -1;

        if ( name == null || name.isEmpty() )
            return false;

        // The loop does not stop at the first match, so with duplicate names the last one wins;
        // for ["A","B","A"] and "A", _selected becomes 2.
        for ( int i = 0; i< _list.size(); i ++ ) {

            final String schoolName = _list.get( i );
            if ( schoolName.equals(name) ) {
                _selected = i;
                _selectedSchoolName = name;
            }
        }

        // Returns true only when some entry equal to the name was found.
        if ( _selected != -1 ) return true;
        return false;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItem(int position) {
        return _list.get( position );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates a new row and caches its views in a holder when no recycled row is given;
        // otherwise reuses the holder from the tag.
        if ( convertView == null ) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.fragment_event_school_list_item, parent, false );
            holder.name = (TextView)convertView.findViewById( R.id.event_school_list_item_name );
            holder.selector = (ImageButton)convertView.findViewById(
                    R.id.event_school_list_item_selector );
            convertView.setTag( holder );
        } else {

            holder = (ViewHolder)convertView.getTag();
        }

        // Only the row whose position equals _selected shows the selector icon; every other row
        // hides it, so recycled rows never keep a stale mark.
        boolean selected = false;
        if ( _selected == position ) {

            selected = true;
        }

        holder.name.setText( _list.get( position ) );
        holder.selector.setVisibility( selected ? View.VISIBLE : View.GONE );

        return convertView;
    }
}
