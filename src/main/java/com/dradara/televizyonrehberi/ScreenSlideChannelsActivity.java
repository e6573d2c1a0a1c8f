/*
 * Hosts the main channel screen: a three-tab TabHost kept in step with a ViewPager whose pages are
 * ScreenSlideChannelsPageFragment instances, plus a navigation drawer, a filter popup and buttons
 * that open other activities. onCreate wires these pieces in a fixed order, then starts a program
 * download, may open a stream passed in by the launching intent, and may add a banner ad. The
 * pager adapter records which page fragments are alive, so lifecycle callbacks and the filter menu
 * can refill page 0 (channel list) or refresh page 1 (current programs) only when those fragments
 * exist. isFavoritesEnabled records whether page 0 currently shows favorites, so onResume can
 * reload that list.
 */
package com.dradara.televizyonrehberi;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.fragment.NavigaitonDrawerFragment;
import com.dradara.televizyonrehberi.fragment.ScreenSlideChannelsPageFragment;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.ConnectionDetector;
import com.dradara.televizyonrehberi.utils.FetchPrograms;
import com.dradara.televizyonrehberi.utils.InterstitialUtil;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.PlayerActivityNavigator;
import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;
import com.dradara.televizyonrehberi.utils.Singleton;
import com.dradara.televizyonrehberi.utils.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenSlideChannelsActivity extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Must match the three tabs added in initializeTabHostChannels; the adapter reports this as
	 * its page count.
	 */
	private static final int NUM_PAGES = 3;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * True only after the favorites filter was chosen; every other filter item resets it to false.
	 */
	private boolean isFavoritesEnabled = false;
	private NavigaitonDrawerFragment navigationDrawerFragment;
	private DrawerLayout drawerLayout;
	public TabHost tabhostChannels;
	/**
	 * Created lazily, either after a successful stream navigation or when a result asks for an
	 * interstitial.
	 */
	private InterstitialUtil interstitialUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide_channels);
		// The alert appears at most once per install because the shown flag is persisted right
		// after it.
		if (Utilities.isUserAbroad(this) && !SharedPreferencesUtil.isAbroadRestrictionAlertShown(this))
		{
			Utilities.makeAlert(getString(R.string.abroad_restriction_message), getString(R.string.abroad_restriction_title), this);
			SharedPreferencesUtil.setAbroadRestrictionAlertShown(this);
		}
		// The order matters: the tab host must exist before fillViewPager's page listener can call
		// it, and the tab listener is attached only after mPager is set, so tab selections made
		// while adding tabs never reach a null pager.
		detectInternetConnection();
		fillNavigationDrawer();
		initializeTabHostChannels();
		fillViewPager();
		setOnTabHostChannelsChangedListener();
		controlNotification();
		
		// The banner view is built and added to the layout only when preventBots() returns false;
		// otherwise the ad container stays empty.
		if (!LogicForStreamObject.INSTANCE.preventBots())
		{
			RelativeLayout layout = findViewById(R.id.adView);
			AdView mAdView = new AdView(this);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			layout.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Page 1 is the current programs page; it is refreshed on return to the activity because
		// the programs airing may have changed while it was stopped. It is null if the adapter has
		// not instantiated that page.
		ScreenSlideChannelsPageFragment channelsPageFragment = (ScreenSlideChannelsPageFragment) ((ScreenSlidePagerAdapter) mPagerAdapter).getRegisteredFragment(1);
		if (channelsPageFragment != null)
			channelsPageFragment.refreshCurrentPrograms(this);
	}
	

	private void detectInternetConnection()
	{
		ConnectionDetector connectionDetector = new ConnectionDetector(this);
		// Without a connection only a toast is shown; with one, FetchPrograms runs on the shared
		// thread pool for the channels DbHelper lists as guiding channels.
		if (!connectionDetector.isConnectingToInternet())
			Utilities.makeToast(getResources().getString(R.string.toast_noconnection), this);
		else
			new FetchPrograms(this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, DbHelper.getInstance(getApplicationContext()).findGuidingChannels());
	}

	private void fillNavigationDrawer()
	{
		// The imageView click is handled by onClick, which toggles the drawer.
		findViewById(R.id.imageView).setOnClickListener(this);
		drawerLayout = findViewById(R.id.drawer_layout);
		// The drawer fragment comes from the layout; if it is missing, drawer toggling and
		// back-press closing are skipped.
		navigationDrawerFragment = (NavigaitonDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		if (navigationDrawerFragment != null)
			navigationDrawerFragment.setUp(drawerLayout);
	}

	private void initializeTabHostChannels()
	{
		tabhostChannels = findViewById(R.id.tabhostMain);
		tabhostChannels.setup();
		// Tab ids tag1, tag2 and tag3 are matched in setOnTabHostChannelsChangedListener to pages
		// 0, 1 and 2, so renaming one requires changing both places.
		TabSpec spec1 = tabhostChannels.newTabSpec("tag1");
		spec1.setContent(R.id.tab1);
		spec1.setIndicator(this.getResources().getString(R.string.tab_channels));
		tabhostChannels.addTab(spec1);

		TabSpec spec2 = tabhostChannels.newTabSpec("tag2");
		spec2.setContent(R.id.tab2);
		spec2.setIndicator(this.getResources().getString(R.string.tab_currentprograms));
		tabhostChannels.addTab(spec2);

		TabSpec spec3 = tabhostChannels.newTabSpec("tag3");
		spec3.setContent(R.id.tab3);
		spec3.setIndicator(this.getResources().getString(R.string.tab_categories));
		tabhostChannels.addTab(spec3);

		// Restyles each tab indicator's title view: white, centered, 12sp, single line, with the
		// shared selector background.
		for (int i = 0; i < tabhostChannels.getTabWidget().getChildCount(); i++)
		{
			TextView tv = tabhostChannels.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setMaxLines(1);
			tabhostChannels.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
		}
	}

	private void fillViewPager()
	{
		mPager = findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		// Swiping the pager selects the matching tab, so the tab bar follows the pager.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				tabhostChannels.setCurrentTab(position);
				invalidateOptionsMenu();
			}
		});
	}

	private void setOnTabHostChannelsChangedListener()
	{
		// The reverse link: choosing a tab scrolls the pager to the page with the same index,
		// animated. Unknown tab ids are ignored.
		tabhostChannels.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{
				if (tabId.equals("tag1"))
				{
					mPager.setCurrentItem(0, true);
				}
				else if (tabId.equals("tag2"))
				{
					mPager.setCurrentItem(1, true);
				}
				else if (tabId.equals("tag3"))
				{
					mPager.setCurrentItem(2, true);
				}
			}
		});
	}

	/**
	 * Creates one ScreenSlideChannelsPageFragment per position and keeps a map from position to
	 * the live fragment.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Holds only fragments currently attached to the pager; entries are added in
		 * instantiateItem and removed in destroyItem.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		
		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return ScreenSlideChannelsPageFragment.create(position);
		}
		
		/**
		 * Registering here rather than in getItem also captures fragments the state adapter
		 * restores or reuses, since getItem runs only when a new fragment must be created.
		 */
		@Override
	    public Object instantiateItem(ViewGroup container, int position)
	    {
	        Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        registeredFragments.put(position, fragment);
	        return fragment;
	    }
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object)
	    {
	        registeredFragments.remove(position);
	        super.destroyItem(container, position, object);
	    }
		
		/**
		 * Returns null for a position whose fragment is not currently instantiated, so every
		 * caller checks for null.
		 */
		public Fragment getRegisteredFragment(int position)
		{
		    return registeredFragments.get(position);
		}

		@Override
		public int getCount()
		{
			return NUM_PAGES;
		}
	}

	/**
	 * Handles an intent carrying a serialized Channel under the key "channel": playback starts
	 * only when the channel has a non-null, non-empty stream URL.
	 */
	private void controlNotification()
	{
		if (getIntent().getSerializableExtra("channel") != null)
		{
			Channel channel = (Channel) getIntent().getSerializableExtra("channel");
			if (channel != null && channel.getStreamUrl() != null && !channel.getStreamUrl().equals(""))
				navigateToLiveStreamActivity(channel);
		}
	}

	public void navigateToLiveStreamActivity(Channel channel)
	{
		// The interstitial helper is prepared only when the navigator returns a non-null result,
		// so that it is ready when the player returns.
		if (PlayerActivityNavigator.navigateToLiveStreamActivity(channel, this) != null)
			interstitialUtil = new InterstitialUtil(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 with result code 1 shows an interstitial; the helper is created here
		// if no earlier navigation prepared it.
		if (requestCode == 1)
		{
			if (resultCode == 1)
			{
				if (interstitialUtil == null)
					interstitialUtil = new InterstitialUtil(this);
				interstitialUtil.showInterstitial();
			}
		}
	}
	
	public PagerAdapter getmPagerAdapter()
	{
		return mPagerAdapter;
	}

	public boolean isFavoritesEnabled()
	{
		return isFavoritesEnabled;
	}

	public void setIsFavoritesEnabled(boolean isFavoritesEnabled)
	{
		this.isFavoritesEnabled = isFavoritesEnabled;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The favorites list is reloaded on resume because favorites may have been changed on
		// another screen; other filters keep their current list.
		if (isFavoritesEnabled)
		{
			ScreenSlideChannelsPageFragment channelsPageFragment = (ScreenSlideChannelsPageFragment) ((ScreenSlidePagerAdapter) mPagerAdapter).getRegisteredFragment(0);
			if(channelsPageFragment != null)
				channelsPageFragment.fillChannels(Singleton.getListChannelName(true, this), Singleton.getListChannelImage(true, this));
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open drawer and only leaves the activity when the drawer is closed
		// or absent.
		if (navigationDrawerFragment != null && navigationDrawerFragment.isDrawerOpen())
			navigationDrawerFragment.closeDrawer();
		else
			super.onBackPressed();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.imageView:
			if (navigationDrawerFragment != null)
				navigationDrawerFragment.toggleDrawer();
			break;
		}
	}

	/**
	 * Builds the channel filter popup each time the filter button is clicked; each item refills
	 * page 0 with a list of channel names and matching images.
	 */
	public void imbFilterClick(View view)
	{
		final PopupMenu popupMenu = new PopupMenu(this, view);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.menu_filter, popupMenu.getMenu());
		// Force the popup menu to show item icons via its internal helper
		try
		{
			// Looks up the popup's private field named mPopup and calls setForceShowIcon(true) on
			// it by reflection; if the field or method is not found, the exception is printed and
			// the menu shows without icons.
			Field[] fields = popupMenu.getClass().getDeclaredFields();
			for (Field field : fields)
			{
				if ("mPopup".equals(field.getName()))
				{
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		invalidateOptionsMenu();
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem menuItem)
			{
				// Fetched once per click; if page 0 is not instantiated, only the favorites flag
				// changes and no list is refilled.
				ScreenSlideChannelsPageFragment channelsPageFragment = (ScreenSlideChannelsPageFragment) ((ScreenSlidePagerAdapter) mPagerAdapter).getRegisteredFragment(0);
				switch (menuItem.getItemId())
				{
				// The first argument of the Singleton getters selects favorites (true) or all
				// channels (false).
				case R.id.filter_all:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelName(false, ScreenSlideChannelsActivity.this), Singleton.getListChannelImage(false, ScreenSlideChannelsActivity.this));
					return true;
				case R.id.filter_favorites:
					isFavoritesEnabled = true;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelName(true, ScreenSlideChannelsActivity.this), Singleton.getListChannelImage(true, ScreenSlideChannelsActivity.this));
					return true;
				// The category filters below pass an integer resource as the category key, once
				// for names and once for images, so both lists come from the same category.
				case R.id.filter_local:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.yerel)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.yerel)));
					return true;
				case R.id.filter_national:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.ulusal)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.ulusal)));
					return true;
				case R.id.filter_news:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.haber)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.haber)));
					return true;
				case R.id.filter_sport:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.spor)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.spor)));
					return true;
				case R.id.filter_religious:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.dini)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.dini)));
					return true;
				case R.id.filter_music:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.muzik)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.muzik)));
					return true;
				case R.id.filter_movie:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.sinema)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.sinema)));
					return true;
				case R.id.filter_documentary:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.belgesel)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.belgesel)));
					return true;
				case R.id.filter_child:
					isFavoritesEnabled = false;
					if(channelsPageFragment != null)
						channelsPageFragment.fillChannels(Singleton.getListChannelNameByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.cocuk)),
								Singleton.getListChannelImageByCategory(ScreenSlideChannelsActivity.this, getResources().getInteger(R.integer.cocuk)));
					return true;
				}
				// Ids not handled above leave the menu click unconsumed.
				return false;
			}
		});
		popupMenu.show();
	}

	public void imbSearchClick(View view)
	{
		// Opens the search screen without extras.
		Intent nextIntent = new Intent(this, SearchActivity.class);
		startActivity(nextIntent);
	}

	/**
	 * This and the following To methods all open CategoryProgramListActivity, passing only the
	 * category string resource under the key "category".
	 */
	public void ToSeries(View view)
	{
		Bundle bundle = new Bundle();
		bundle.putString("category", getResources().getString(R.string.category_serie));
		Intent nextIntent = new Intent(this, CategoryProgramListActivity.class);
		nextIntent.putExtras(bundle);
		startActivity(nextIntent);
	}

	public void ToMovies(View view)
	{
		Bundle bundle = new Bundle();
		bundle.putString("category", getResources().getString(R.string.category_movie));
		Intent nextIntent = new Intent(this, CategoryProgramListActivity.class);
		nextIntent.putExtras(bundle);
		startActivity(nextIntent);
	}

	public void ToNews(View view)
	{
		Bundle bundle = new Bundle();
		bundle.putString("category", getResources().getString(R.string.category_news));
		Intent nextIntent = new Intent(this, CategoryProgramListActivity.class);
		nextIntent.putExtras(bundle);
		startActivity(nextIntent);
	}

	public void ToSports(View view)
	{
		Bundle bundle = new Bundle();
		bundle.putString("category", getResources().getString(R.string.category_sport));
		Intent nextIntent = new Intent(this, CategoryProgramListActivity.class);
		nextIntent.putExtras(bundle);
		startActivity(nextIntent);
	}

	public void ToFun(View view)
	{
		Bundle bundle = new Bundle();
		bundle.putString("category", getResources().getString(R.string.category_fun));
		Intent nextIntent = new Intent(this, CategoryProgramListActivity.class);
		nextIntent.putExtras(bundle);
		startActivity(nextIntent);
	}		
	
}
