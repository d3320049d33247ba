/*
 * Feeds a ListView with SavedLocation rows from the list given to setItems, recycling row views
 * through a LocationViewHolder kept in each view's tag. Every accessor copes with a missing list.
 * Because setItems keeps the caller's list object itself, removeLocation shrinks the caller's list
 * too.
 */
package de.prinomex.delayedlock.plugins.location2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter showing the saved locations
 */
public class LocationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * List of SavedLocation objects. It is null until setItems is called.
     */
    private List<SavedLocation> items;

    public LocationAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    void setItems(final List<SavedLocation> items) {
        this.items = items;
        // Notifying here redraws the list at once. removeLocation does not notify.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public SavedLocation getLocation(final int pos) {
        return items.get(pos);
    }

    @Override
    public Object getItem(final int position) {
        // With no list, this returns the Integer 0 rather than null.
        return items == null ? 0 : items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        if (items == null) return 0;
        // The id is the item's hashCode, so it follows whatever SavedLocation.hashCode returns.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // For a missing list or an out-of-range position, convertView is returned as given,
        // without binding.
        if (items != null && position < items.size()) {
            SavedLocation location = items.get(position);
            LocationViewHolder viewHolder;

            // A new row is inflated and its four views are looked up once. Recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.locationentry, null);
                viewHolder = new LocationViewHolder();
                viewHolder.lonView = (TextView) convertView.findViewById(R.id.lon);
                viewHolder.latView = (TextView) convertView.findViewById(R.id.lat);
                viewHolder.radiusView = (TextView) convertView.findViewById(R.id.radius);
                viewHolder.layoutView = convertView.findViewById(R.id.layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LocationViewHolder) convertView.getTag();
            }

            viewHolder.latView.setText(String.valueOf(location.latitude));
            viewHolder.lonView.setText(String.valueOf(location.longitude));
            viewHolder.radiusView.setText(String.valueOf(location.radius));
            // The background is opaque red when disableDelay is set and opaque green otherwise.
            viewHolder.layoutView.setBackgroundColor(location.disableDelay ? Color.RED
                    : Color.GREEN);
        }
        return convertView;
    }

    public void removeLocation(final SavedLocation l) {
        if (items != null) items.remove(l);
    }
}
