package com.dradara.televizyonrehberi.lazyadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.utils.Utilities;

import java.util.List;

/**
 * Adapter class for the search history list.
 * Since this adapter is used for the custom list view,
 * we cannot use default adapters of the Android. So,
 * implementing custom list adapter is necessary.
 * <p>
 * View holder pattern is used at all the custom adapters.
 */
public class LvSearchHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<Channel> channelList;

    public LvSearchHistoryAdapter(Context context, List<Channel> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return channelList.get(position);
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

        // Implementing view holder pattern.
        if (convertView == null) {
            // Reuses the search suggestion row layout, so the view ids must exist in
            // item_actsearch.
            rowView = LayoutInflater.from(context).inflate(R.layout.item_actsearch, parent, false);

            // Initialize fields.
            imgChannelIcon = rowView.findViewById(R.id.imgChannelIcon);
            txtChannelName = rowView.findViewById(R.id.txtChannelName);

            // Save holding fields to the holder.
            ViewHolder viewHolder = new ViewHolder(imgChannelIcon, txtChannelName);
            // Storing the holder lets recycled rows skip the findViewById lookups.
            rowView.setTag(viewHolder);  // Set holder as tag.
        } else {
            rowView = convertView;

            // Get fields from holder.
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();
            imgChannelIcon = viewHolder.imgChannelIcon;
            txtChannelName = viewHolder.txtChannelName;
        }

        // For an empty list, or a null channel at this position, nothing is bound and a recycled
        // row keeps its earlier content.
        if (channelList != null && channelList.size() > 0) {  // Check if there is a channel to show.

            Channel channel = channelList.get(position);   // Get the right item.
            if (channel != null) {  // Check channel is null.

                // Load selected item.
                imgChannelIcon.setImageResource(Utilities.getChannelAmblemByID(channel.getId(), true, context));
                txtChannelName.setText(channel.getName());
            }
        }

        return rowView;
    }

    /**
     * This class is the holder for the view holder
     * pattern and it should contain views of the
     * list item.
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
