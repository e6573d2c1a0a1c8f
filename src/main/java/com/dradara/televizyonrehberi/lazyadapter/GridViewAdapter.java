package com.dradara.televizyonrehberi.lazyadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradara.televizyonrehberi.R;

import java.util.List;

/**
 * Grid cells come from two parallel lists indexed by the same position, so both must stay aligned.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> listChannelName;           // This contains names of the channels.
    private List<Integer> listChannelImage;         // This contains drawable ids of the channels.

    public GridViewAdapter(Context context, List<String> listChannelName,
                           List<Integer> listChannelImage) {
        this.context = context;
        this.listChannelName = listChannelName;
        this.listChannelImage = listChannelImage;
    }

    @Override
    public int getCount() {
        // The count comes from the image list, so the name list must be at least as long or
        // getItem and getView throw.
        return listChannelImage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the channel name, not the drawable id.
        return listChannelName.get(position);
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

        if(convertView == null) {

            rowView = LayoutInflater.from(context).inflate(R.layout.gridview_cell, parent, false);

            // Configure view holder.
            imgChannelIcon = rowView.findViewById(R.id.imgChannelIcon);
            txtChannelName = rowView.findViewById(R.id.txtChannelName);

            ViewHolder viewHolder = new ViewHolder(imgChannelIcon, txtChannelName);
            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;

            // Get the view holder and get fields.
            ViewHolder holder = (ViewHolder) rowView.getTag();
            imgChannelIcon = holder.imgChannelIcon;
            txtChannelName = holder.txtChannelName;
        }

        // Set fields of item.
        txtChannelName.setText(listChannelName.get(position));
        imgChannelIcon.setImageResource(listChannelImage.get(position));

        return rowView;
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
