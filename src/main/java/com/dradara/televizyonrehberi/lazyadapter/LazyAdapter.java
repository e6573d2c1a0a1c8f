/*
 * Binds a list of programs to list_program_item rows. Each row shows the title, duration,
 * category, summary and program image, and in category lists also the channel emblem. The activity
 * and the program list are kept exactly as passed in. Rows are recycled through a ViewHolder kept
 * in each row's tag, so findViewById runs only when a row is first inflated. Every program image
 * goes through one ImageLoader built in the constructor, and DateUtil formats the duration from
 * the program and the activity.
 */
package com.dradara.televizyonrehberi.lazyadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.utils.DateUtil;
import com.dradara.televizyonrehberi.utils.Utilities;

import java.util.List;

public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private List<Program> programList;
    /**
     * Built once per adapter and used for every row's image.
     */
    public ImageLoader imageLoader;
    /**
     * Decides whether rows also get the channel emblem. It is fixed for the adapter's lifetime.
     */
    private boolean isCategoryList;

    public LazyAdapter(Activity activity, List<Program> programList, boolean isCategoryList) {
        this.activity = activity;
        this.programList = programList;
        // The loader is given the application context, not the activity.
        this.imageLoader = new ImageLoader(activity.getApplicationContext());
        this.isCategoryList = isCategoryList;
    }

    @Override
    public int getCount() {
        return programList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int i) {
        // Row ids are plain positions, so an id follows the slot, not the program, when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        TextView txtTitleProgram;
        TextView txtDurationProgram;
        TextView txtGenreProgram;
        TextView txtSummaryProgram;
        ImageView imgProgramImageProgram;
        ImageView imgChannelIcon;

        /*
         * Implementing ViewHolder pattern for the list items.
         */
        if(convertView == null) {

            // Initialize list item view.
            rowView = LayoutInflater.from(activity).inflate(R.layout.list_program_item, parent, false);

            // Initialize view.
            txtTitleProgram = rowView.findViewById(R.id.txtTitleProgram);
            txtDurationProgram = rowView.findViewById(R.id.txtDurationProgram);
            txtGenreProgram = rowView.findViewById(R.id.txtGenreProgram);
            txtSummaryProgram = rowView.findViewById(R.id.txtSummaryProgram);
            imgProgramImageProgram = rowView.findViewById(R.id.imgProgramImageProgram);
            imgChannelIcon = rowView.findViewById(R.id.imgChannelIcon);

            ViewHolder viewHolder = new ViewHolder(txtTitleProgram, txtDurationProgram, txtGenreProgram,
                    txtSummaryProgram, imgProgramImageProgram, imgChannelIcon);
            rowView.setTag(viewHolder);
        } else {

            // Get list item view from convert view.
            rowView = convertView;

            // Get the view holder and get fields.
            ViewHolder holder = (ViewHolder)rowView.getTag();
            txtTitleProgram = holder.txtTitleProgram;
            txtDurationProgram = holder.txtDurationProgram;
            txtGenreProgram = holder.txtGenreProgram;
            txtSummaryProgram = holder.txtSummaryProgram;
            imgProgramImageProgram = holder.imgProgramImageProgram;
            imgChannelIcon = holder.imgChannelIcon;

        }

        // Set fields of list item.
        txtTitleProgram.setText(programList.get(position).getName());
        txtDurationProgram.setText(DateUtil.getDurationOfProgram(programList.get(position), activity));
        txtGenreProgram.setText(programList.get(position).getCategory());
        txtSummaryProgram.setText(programList.get(position).getSummary());
        // The image URL is stored as the view's tag before the load is requested, so the view
        // carries the URL it was last bound to.
        imgProgramImageProgram.setTag(programList.get(position).getImg());
        imageLoader.DisplayImage(programList.get(position).getImg(), imgProgramImageProgram);
        // Set on every bind, so a recycled row also stretches its image to fill the view.
        imgProgramImageProgram.setScaleType(ImageView.ScaleType.FIT_XY);

        // When this is false, neither the emblem image nor its visibility is set here.
        if(isCategoryList) {  // Check whether this list loaded from category list or channel list.
            imgChannelIcon.setImageResource(
                    Utilities.getChannelAmblemByID(programList.get(position).getChannel().getId(), true ,activity));
            imgChannelIcon.setVisibility(View.VISIBLE);
        }

        return rowView;

    }


    /**
     * This view holder class is used to hold the fields of the view.
     * This class should hold component type objects.
     * <br>
     * When the view is recreated, we should reuse the component.
     * This is necessary when the user scrolls the list.
     */
    private static class ViewHolder {
        public TextView txtTitleProgram;
        public TextView txtDurationProgram;
        public TextView txtGenreProgram;
        public TextView txtSummaryProgram;
        public ImageView imgProgramImageProgram;
        public ImageView imgChannelIcon;

        public ViewHolder(TextView txtTitleProgram, TextView txtDurationProgram,
                          TextView txtGenreProgram, TextView txtSummaryProgram,
                          ImageView imgProgramImageProgram, ImageView imgChannelIcon) {
            this.txtTitleProgram = txtTitleProgram;
            this.txtDurationProgram = txtDurationProgram;
            this.txtGenreProgram = txtGenreProgram;
            this.txtSummaryProgram = txtSummaryProgram;
            this.imgProgramImageProgram = imgProgramImageProgram;
            this.imgChannelIcon = imgChannelIcon;
        }
    }
}
