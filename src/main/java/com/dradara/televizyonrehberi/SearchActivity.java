/*
 * Lets the user pick a channel either by typing into an autocomplete field fed with every channel
 * from the database, or from a list of earlier searches kept in shared preferences. Both click
 * handlers branch the same way: a channel with a guide URL resolves it through GuideUrlListParser
 * and opens ProgramListActivity, and one without hands off to PlayerActivityNavigator. Only the
 * autocomplete path writes to the history, and it then rebuilds the history list so the new entry
 * shows at once.
 */
package com.dradara.televizyonrehberi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.lazyadapter.ActSearchAdapter;
import com.dradara.televizyonrehberi.lazyadapter.LvSearchHistoryAdapter;
import com.dradara.televizyonrehberi.parser.GuideUrlListParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.PlayerActivityNavigator;
import com.dradara.televizyonrehberi.utils.SharedPreferencesUtil;

import java.util.List;

public class SearchActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		fillActSearch();
		fillLvSearchHistory();
	}

	private void fillActSearch() {
		// All channels are read once, when the screen is created, and given to the adapter behind
		// the autocomplete field.
		final List<Channel> channelList = DbHelper.getInstance(getApplicationContext()).findAllChannels();
		final AutoCompleteTextView actSearch = findViewById(R.id.actSearch);
		final ActSearchAdapter adapter = new ActSearchAdapter(SearchActivity.this, channelList);		
		actSearch.setAdapter(adapter);
		actSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View v, int position, long id) {
				// The position indexes the adapter, so the channel is read from it and not from
				// channelList.
				Channel channel = (Channel)adapter.getItem(position);
				actSearch.setText(channel.getName());
				// Puts the cursor after the inserted name.
				actSearch.setSelection(actSearch.length());
				SharedPreferencesUtil.setSearchHistory(SearchActivity.this, channel.getId());
				fillLvSearchHistory();
				
				// A null or empty guide URL sends the channel to the live stream path instead of
				// the program list.
				if(channel.getGuideUrl() != null && !channel.getGuideUrl().equals("")) {
					String link = GuideUrlListParser.findGuideUrl(SearchActivity.this, MyApplication.guideUrls, channel.getGuideUrl());
					toProgramList(link, channel.getId());
				} else {
					String streamSite = PlayerActivityNavigator.navigateToLiveStreamActivity(channel, SearchActivity.this);
					// Close only when the navigator returns a site. On null the search screen
					// stays open.
					if(streamSite != null) finish();
				}
			}
		});
    }

	/**
	 * Each call builds a new adapter and listener over a fresh read of the history, replacing the
	 * earlier ones.
	 */
	private void fillLvSearchHistory() {
		final List<Channel> channelList = SharedPreferencesUtil.getSearchHistory(this);
		final ListView lvChannels = findViewById(R.id.lvSearchHistory);
		final LvSearchHistoryAdapter adapter = new LvSearchHistoryAdapter(SearchActivity.this, channelList);
		lvChannels.setAdapter(adapter);
		lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View v, int position, long id) {
				Channel channel = (Channel)adapter.getItem(position);
				// Same branching as the autocomplete handler, but picking from the history does
				// not write the history again.
				if(channel.getGuideUrl() != null && !channel.getGuideUrl().equals("")) {
					String link = GuideUrlListParser.findGuideUrl(SearchActivity.this, MyApplication.guideUrls, channel.getGuideUrl());
					toProgramList(link, channel.getId());
				} else {
					String streamSite = PlayerActivityNavigator.navigateToLiveStreamActivity(channel, SearchActivity.this);
					if(streamSite != null) finish();
				}
			}
		});
    }
	
	public void imbBackClick(View view) {
		finish();
	}

	/**
	 * ProgramListActivity receives the resolved link under "link" and the id under "channelID".
	 * The search screen always closes after starting it.
	 */
	public void toProgramList(String link, int channelID) {
		Bundle bundle = new Bundle();
		bundle.putString("link", link);
		bundle.putInt("channelID", channelID);
		Intent intent = new Intent(SearchActivity.this, ProgramListActivity.class);		
		intent.putExtras(bundle);
		startActivity(intent);
		finish();		
	}
}
