/*
 * Shows the side menu entries in a RecyclerView, one row per SideMenu with its icon and name, and
 * passes the tapped entry to the listener given at construction. The adapter keeps the caller's
 * list by reference, so the click handler and updateText work on the same SideMenu objects that
 * onBindViewHolder draws. Each holder gets its click handler once, in onCreateViewHolder, and
 * reads its position only when tapped, so recycled rows report the entry they show at that moment.
 */
package com.dradara.televizyonrehberi.lazyadapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.SideMenu;
import com.dradara.televizyonrehberi.entity.SideMenuType;
import com.dradara.televizyonrehberi.listener.OnRecyclerViewItemClickListener;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: a later updateText changes these objects in place, and the caller's own
     * list sees the new names too.
     */
    private List<SideMenu> list;
    private Activity activity;
    private OnRecyclerViewItemClickListener<SideMenu> onRecyclerViewItemClickListener;

    public NavigationDrawerAdapter(List<SideMenu> list, Activity activity, OnRecyclerViewItemClickListener<SideMenu> onRecyclerViewItemClickListener){
        this.list = list;
        this.activity = activity;
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Passing false leaves attaching to the RecyclerView, which adds the row itself; the
        // parent is still used for the layout params.
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_recyclerview_navigation_drawer, parent, false);
        final NavigationDrawerViewHolder viewHolder = new NavigationDrawerViewHolder(view);
        viewHolder.relativeLayoutSideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be NO_POSITION while a change is being laid out, and the tap is
                // then dropped instead of reading a wrong index.
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    SideMenu sideMenu = list.get(position);
                    onRecyclerViewItemClickListener.onItemClick(sideMenu);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SideMenu sideMenu = list.get(position);
        NavigationDrawerViewHolder viewHolder = (NavigationDrawerViewHolder) holder;
        viewHolder.bindTo(sideMenu);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound.
        return list != null ? list.size() : 0;
    }

    /**
     * Renames only the first entry of the given type and redraws just that row; with no entry of
     * that type nothing changes.
     */
    public void updateText(String text, SideMenuType sideMenuType) {
        int size = list.size();
        for(int i = 0 ; i < size ; i ++){
            SideMenu sm = list.get(i);
            if(sm.getSideMenuType() == sideMenuType) {
                sm.setName(text);
                notifyItemChanged(i);
                break;
            }
        }
    }

    private class NavigationDrawerViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeLayoutSideMenu;
        ImageView imageViewSideMenu;
        TextView textViewSideMenuName;

        public NavigationDrawerViewHolder(View itemView) {
            super(itemView);
            relativeLayoutSideMenu = itemView.findViewById(R.id.relativelayout_sidemenu);
            imageViewSideMenu = itemView.findViewById(R.id.imageview_sidemenu);
            textViewSideMenuName = itemView.findViewById(R.id.textview_sidemenu_name);
        }

        private void bindTo(SideMenu sm){
            // getIcon is used as a drawable resource id, loaded through the activity.
            Drawable imageDrawable = ContextCompat.getDrawable(activity, sm.getIcon());
            imageViewSideMenu.setImageDrawable(imageDrawable);
            textViewSideMenuName.setText(sm.getName());
        }
    }
}
