package com.dradara.televizyonrehberi.lazyadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for the ActSearch.
 * This adapter is used at ActSearch as suggestions.
 */
public class ActSearchAdapter extends BaseAdapter implements Filterable {

    private Filter filter;    // Filter for the searched channel.

    private List<Channel> suggestions;
    /**
     * suggestions is the filtered subset the adapter shows. originalList is the full list, held by
     * reference.
     */
    private List<Channel> originalList;

    private Context context;

    /**
     * suggestions start empty, so nothing is shown until a filter has run.
     */
    public ActSearchAdapter(Context context, List<Channel> channelList) {
        this.suggestions = new ArrayList<>();
        this.filter = new CustomFilter();
        this.context = context;
        this.originalList = channelList;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        ImageView imgChannelIcon;
        TextView txtChannelName;

        // Implementing ViewHolder pattern.
        if (convertView == null) {

            // Passing the parent with false gives correct layout params without attaching. The
            // list view attaches the row itself.
            rowView = LayoutInflater.from(context).inflate(R.layout.item_actsearch, parent, false);

            // Configure view holder.
            imgChannelIcon = rowView.findViewById(R.id.imgChannelIcon);
            txtChannelName = rowView.findViewById(R.id.txtChannelName);

            ViewHolder viewHolder = new ViewHolder(imgChannelIcon, txtChannelName);
            // The holder is kept in the tag so that recycled rows skip the findViewById lookups.
            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;

            // Get the view holder and get fields.
            ViewHolder holder = (ViewHolder) rowView.getTag();
            imgChannelIcon = holder.imgChannelIcon;
            txtChannelName = holder.txtChannelName;
        }

        // Set fields of item.
        imgChannelIcon.setImageResource(Utilities.getChannelAmblemByID(suggestions.get(position).getId(),true, context));
        // Long names stay on one line and are cut with a trailing ellipsis instead of wrapping.
        txtChannelName.setEllipsize(TextUtils.TruncateAt.END);
        txtChannelName.setLines(1);
        txtChannelName.setHorizontallyScrolling(true);
        txtChannelName.setText(suggestions.get(position).getName());

        return rowView;

    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * This class is a filter for the search text.
     */
    private class CustomFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread, so the matches go into a new list and the shown one is
            // only swapped in publishResults, on the UI thread.
            List<Channel> matches = new ArrayList<>();
            // A null constraint yields no suggestions. An empty one matches every name, because
            // contains("") is true.
            if (originalList != null && constraint != null) { // Check if the Original List and Constraint aren't null.
                for (int i = 0; i < originalList.size(); i++) {
                    // Case-insensitive substring match kept in originalList order, e.g. "ab"
                    // matches "Kabal".
                    if (originalList.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())) { // Compare item in original list if it contains constraints.
                        matches.add(originalList.get(i)); // If TRUE add item in Suggestions.
                    }
                }
            }
            Filter.FilterResults filterResults = new Filter.FilterResults(); // Create new Filter Results and return this to publishResults;
            filterResults.values = matches;
            filterResults.count = matches.size();
            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            suggestions = (List<Channel>) results.values;
            // With matches, rows are refreshed. With none, observers are told the data is no
            // longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * This view holder class is used to hold the fields of the view.
     * This class should hold component type objects.
     *
     * When the view is recreated, we should reuse the component.
     * This is necessary when the user scrolls the list.
     */
    private static class ViewHolder {
        public ImageView imgChannelIcon;
        public TextView txtChannelName;

        public ViewHolder(ImageView imgChannelIcon, TextView txtChannelName) {
            this.imgChannelIcon = imgChannelIcon;
            this.txtChannelName = txtChannelName;
        }
    }
}
