/*
 * Shows the navigation drawer's contents: a vertical list of side-menu entries with dividers, and
 * a close icon. Tapping an entry opens the Facebook page or the store listing for a package,
 * falling back from the store app to the web store. The host must call setUp with its
 * DrawerLayout, and the view must be created, before toggleDrawer, openDrawer, closeDrawer or
 * isDrawerOpen. Those methods act on drawerLayout and on drawerView, which is found in
 * onViewCreated.
 */
package com.dradara.televizyonrehberi.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.entity.SideMenu;
import com.dradara.televizyonrehberi.entity.SideMenuType;
import com.dradara.televizyonrehberi.lazyadapter.NavigationDrawerAdapter;
import com.dradara.televizyonrehberi.listener.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class NavigaitonDrawerFragment extends Fragment implements OnRecyclerViewItemClickListener<SideMenu>, View.OnClickListener {

    private RecyclerView recyclerViewNavigationDrawer;
    private NavigationDrawerAdapter navigationDrawerAdapter;

    /**
     * Null until setUp is called; every drawer method dereferences it.
     */
    private DrawerLayout drawerLayout;
    /**
     * The panel the DrawerLayout slides in and out; each drawer method passes it to say which
     * drawer to act on.
     */
    private View drawerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        drawerView = view.findViewById(R.id.drawer_view);

        recyclerViewNavigationDrawer = view.findViewById(R.id.recyclerview_navigation_drawer);
        // Must run after recyclerViewNavigationDrawer is found, since fillSettings configures it.
        fillSettings();

        view.findViewById(R.id.imageview_close).setOnClickListener(this);
    }

    private void fillSettings() {
        // Entries appear in the order they are added here.
        List<SideMenu> list = new ArrayList<>();
        list.add(new SideMenu(SideMenuType.FACEBOOK, R.drawable.facebook_n, getString(R.string.side_menu_facebook)));
        list.add(new SideMenu(SideMenuType.RATE_US, R.drawable.ic_rate_us, getString(R.string.side_menu_rate_us)));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewNavigationDrawer.setLayoutManager(linearLayoutManager);

        // Uses the layout manager's orientation so the dividers fall between vertical rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewNavigationDrawer.getContext(), linearLayoutManager.getOrientation());
        recyclerViewNavigationDrawer.addItemDecoration(dividerItemDecoration);

        // This fragment is passed as the item listener, so onItemClick receives the tapped
        // SideMenu.
        navigationDrawerAdapter = new NavigationDrawerAdapter(list, getActivity(), this);
        recyclerViewNavigationDrawer.setAdapter(navigationDrawerAdapter);
    }

    public void setUp(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            drawerLayout.openDrawer(drawerView);
        }
    }

    public void openDrawer() {
        // Checking first makes the call do nothing when the drawer is already open.
        if (!drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.openDrawer(drawerView);
        }
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onItemClick(SideMenu sideMenu) {
        SideMenuType sideMenuType = sideMenu.getSideMenuType();

        if (sideMenuType == SideMenuType.CANLI_RADYO) {
            toPlayStore("com.example.radioapp");
        } else if (sideMenuType == SideMenuType.ITEM_FINDER) {
            toPlayStore("com.example.finderapp");
        } else if (sideMenuType == SideMenuType.FACEBOOK) {
            // Fragment.startActivity throws IllegalStateException when the fragment is not
            // attached, so a null context skips the launch.
            if (getContext() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/n/?examplepage")));
            }
        } else if (sideMenuType == SideMenuType.RATE_US) {
            Context context = getContext();
            if (context != null) {
                // Rating points the store at this app's own package name.
                toPlayStore(context.getPackageName());
            }
        }
    }

    /**
     * The market: URI needs a store app to handle it; if none does, the ActivityNotFoundException
     * branch opens the same listing on the web store instead.
     */
    private void toPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this listener, so other ids are ignored.
        if (v.getId() == R.id.imageview_close) {
            closeDrawer();
        }
    }
}
