/*
 * Shows streamable channels as single-line rows with the channel emblem and name, reusing the
 * item_actsearch layout. The list passed in is kept as given and read on every call. Rows are
 * recycled through a ViewHolder stored in each row's tag.
 */
package com.dradara.televizyonrehberi.lazyadapter;

import android.content.Context;
import android.text.TextUtils;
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

public class LvStreamAdapter extends BaseAdapter {

    /**
     * No copy is made, so later changes to the caller's list appear at the next rebind.
     */
    private List<Channel> streamList;
    private Context context;

    public LvStreamAdapter(List<Channel> streamList, Context context) {
        this.streamList = streamList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return streamList.size();
    }

    @Override
    public Object getItem(int position) {
        return streamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the channel's own id, not its position, so it stays with the channel if
        // the list is reordered.
        return streamList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ImageView imgChannelIcon;
        TextView txtChannelName;

        if(convertView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.item_actsearch, parent, false);

            // Initialize fields.
            imgChannelIcon = rowView.findViewById(R.id.imgChannelIcon);
            txtChannelName = rowView.findViewById(R.id.txtChannelName);

            ViewHolder viewHolder = new ViewHolder(imgChannelIcon, txtChannelName);
            // The holder is attached once, when the row is inflated, so the cast in the other
            // branch finds it.
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;

            // Get list item view.
            ViewHolder viewHolder = (ViewHolder) rowView.getTag();
            imgChannelIcon = viewHolder.imgChannelIcon;
            txtChannelName = viewHolder.txtChannelName;
        }

        imgChannelIcon.setImageResource(Utilities.getChannelAmblemByID(streamList.get(position).getId(), true, context));
        // These settings are reapplied on every bind, so any row, fresh or recycled, shows the
        // name on one line, cut with an ellipsis at the end instead of wrapping.
        txtChannelName.setEllipsize(TextUtils.TruncateAt.END);
        txtChannelName.setLines(1);
        txtChannelName.setHorizontallyScrolling(true);
        txtChannelName.setText(streamList.get(position).getName());

        return rowView;
    }

    /**
     * This class is the view holder pattern for the stream
     * list and it should contain views of the list item.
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
