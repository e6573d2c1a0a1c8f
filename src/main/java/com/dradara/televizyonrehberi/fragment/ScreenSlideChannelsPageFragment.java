/*
 * Builds one page of the channel slider, chosen by the page number stored in its arguments: page 0
 * shows the channel grid, page 1 the list of programs now on air, and page 2 only inflates the
 * categories layout. Grid taps look a channel up by name in DbHelper and open either its program
 * list or its live stream. The current-programs list is built from the database, with one program
 * per guiding channel. It is rebuilt by refreshCurrentPrograms, or from onResume when it came out
 * empty. A tap opens program details, the live stream or an alert.
 */
package com.dradara.televizyonrehberi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dradara.televizyonrehberi.MyApplication;
import com.dradara.televizyonrehberi.ProgramDetailActivity;
import com.dradara.televizyonrehberi.ProgramListActivity;
import com.dradara.televizyonrehberi.R;
import com.dradara.televizyonrehberi.ScreenSlideChannelsActivity;
import com.dradara.televizyonrehberi.entity.Channel;
import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.lazyadapter.CurrentProgramsAdapter;
import com.dradara.televizyonrehberi.lazyadapter.GridViewAdapter;
import com.dradara.televizyonrehberi.parser.GuideUrlListParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.Singleton;
import com.dradara.televizyonrehberi.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

// Instances of this class are fragments representing a single
// page of the channel screen slider.
public class ScreenSlideChannelsPageFragment extends Fragment {
    /**
     * Argument key under which create stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";

    public GridView gridView;

    private ListView lvCurrentPrograms;



    private int mPageNumber;

    private GridViewAdapter gridViewAdapter;

    public CurrentProgramsAdapter currentProgramsAdapter;

    public List<Program> currentProgramList;


    /**
     * viewGroupForChannels is set only on page 0 and viewGroupForCurrentPrograms only on page 1.
     * The latter gates fillCurrentPrograms and supplies the context for the list adapter, intents
     * and alerts.
     */
    public ViewGroup viewGroupForChannels = null;
    public ViewGroup viewGroupForCurrentPrograms = null;
    public boolean isCurrentProgramsFilled = false;


    /**
     * Passing the page in the arguments Bundle rather than a field lets the framework restore it
     * when it recreates the fragment.
     */
    public static ScreenSlideChannelsPageFragment create(int pageNumber) {
        ScreenSlideChannelsPageFragment fragment = new ScreenSlideChannelsPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is null unless the fragment came from create, so direct construction fails
        // here.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = null;

        if(mPageNumber == 0){

            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_channels, container, false);
            viewGroupForChannels = rootView;

            gridView = rootView.findViewById(R.id.gvChannel);
            Configuration configuration = getResources().getConfiguration();

            // Portrait gives two grid columns; landscape or any other orientation gives three.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridView.setNumColumns(2);
            } else {
                gridView.setNumColumns(3);
            }

            // The cast requires the host activity to be a ScreenSlideChannelsActivity. The same
            // favorites flag goes to both Singleton lists, so names and images come from one
            // selection.
            boolean isFavList = ((ScreenSlideChannelsActivity) getActivity()).isFavoritesEnabled();
            fillChannels(Singleton.getListChannelName(isFavList, getActivity())
                    , Singleton.getListChannelImage(isFavList, getActivity()));


        }else if(mPageNumber == 1){

            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_current_programs, container, false);
            viewGroupForCurrentPrograms = rootView;

            lvCurrentPrograms = rootView.findViewById(R.id.lvCurrentPrograms);

            // Clears state left from an earlier view before filling the new one. The adapter is
            // dropped too, so fillCurrentPrograms gives the new list view one of its own.
            currentProgramList = null;
            currentProgramsAdapter = null;
            isCurrentProgramsFilled = false;
            fillCurrentPrograms(getActivity());


        }else if(mPageNumber == 2){

            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_categories, container, false);

        }

        // Any page number other than 0, 1 or 2 returns null, so the page has no view.
        return rootView;
    }


    @Override
    public void onResume(){
        super.onResume();

        // Refreshes only when page 1 has built its adapter and it holds no programs, for example
        // when every guiding channel was skipped at creation.
        if(currentProgramsAdapter != null && currentProgramsAdapter.getCount()==0){
            Log.d("OnResume", "Current Programs Refreshing...");
            refreshCurrentPrograms(getActivity());
        }
    }


    /**
     * Keeps the existing adapter, so fillCurrentPrograms swaps the new list into it and notifies
     * the list view instead of replacing the adapter.
     */
    public void refreshCurrentPrograms(Context context){

        currentProgramList = null;
        isCurrentProgramsFilled = false;
        fillCurrentPrograms(context);
    }

    public int getPageNumber(){return  mPageNumber;}

    /**
     * channelImages holds the images of channelNames. The click handler takes the adapter item as
     * the name and looks the channel up by it.
     */
    public void fillChannels(List<String> channelNames, List<Integer> channelImages){
        gridViewAdapter = new GridViewAdapter(getActivity(), channelNames, channelImages);
        gridView.setAdapter(gridViewAdapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is the channel name, which is the key for the database
                // lookup.
                String channelName = (String) parent.getAdapter().getItem(position);
                Channel channel = DbHelper.getInstance(getContext().getApplicationContext()).findChannelByName(channelName);
                // A non-empty guide URL leads to the channel's program list; otherwise the channel
                // goes straight to its live stream.
                if(channel.getGuideUrl() != null && !channel.getGuideUrl().equals("")) {
                    // The stored guide URL is resolved through GuideUrlListParser against
                    // MyApplication.guideUrls into the link the program list opens.
                    String guideLink = GuideUrlListParser.findGuideUrl(getActivity(), MyApplication.guideUrls, channel.getGuideUrl());
                    toProgramList(guideLink, channel.getId());

                }else{
                    ((ScreenSlideChannelsActivity)getActivity())
                            .navigateToLiveStreamActivity(channel);

                }
            }
        });
    }

    public void fillCurrentPrograms(final Context context){

        // Does nothing unless the page-1 view exists, so calls on page 0 or 2, or before
        // onCreateView, are ignored.
        if(viewGroupForCurrentPrograms==null){
            return;
        }

        currentProgramList = getCurrentPrograms(context);

        // The first fill creates the adapter; later fills reuse it with the new list.
        if(currentProgramsAdapter == null){
            currentProgramsAdapter = new CurrentProgramsAdapter(viewGroupForCurrentPrograms.getContext(), currentProgramList);
            lvCurrentPrograms.setAdapter(currentProgramsAdapter);

        }else{
            currentProgramsAdapter.setProgramList(currentProgramList);
            currentProgramsAdapter.notifyDataSetChanged();
        }

        // The listener reads currentProgramList when tapped, so it always sees the list from the
        // latest fill.
        lvCurrentPrograms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // "-" marks a placeholder entry without guide data
                if(!currentProgramList.get(position).getName().equals("-")){

                    Intent goToProgramDetail = new Intent(viewGroupForCurrentPrograms.getContext(), ProgramDetailActivity.class);
                    goToProgramDetail.putExtra("programSelected", currentProgramList.get(position));
                    getActivity().startActivity(goToProgramDetail);

                }else{
                    // A placeholder opens the live stream when the channel has a stream URL, and
                    // otherwise shows an alert.
                    String streamUrl = currentProgramList.get(position).getChannel().getStreamUrl();

                    if(streamUrl!=null&&!streamUrl.equals("")) {

                        ((ScreenSlideChannelsActivity)getActivity())
                                .navigateToLiveStreamActivity(currentProgramList.get(position).getChannel());

                    }else {
                        Utilities.makeAlert(
                                viewGroupForCurrentPrograms.getContext().getResources().getString(R.string.alert_yesterdayprogram_message),
                                viewGroupForCurrentPrograms.getContext().getResources().getString(R.string.alert_yesterdayprogram_title),
                                viewGroupForCurrentPrograms.getContext());
                    }
                }
            }
        });
    }


    /**
     * Collects at most one program per guiding channel, in the order findGuidingChannels returns
     * them. It skips channels for which isThereANeedOfParse returns true, and those with no
     * current program. It uses viewGroupForCurrentPrograms for context, so it depends on the null
     * check in fillCurrentPrograms.
     */
    private List<Program> getCurrentPrograms(Context context){

        List<Program> programList = new ArrayList<>();

        DbHelper db = DbHelper.getInstance(context.getApplicationContext());

        List<Channel> allGuidingChannel = db.findGuidingChannels();

        for (int channelIndex = 0; channelIndex < allGuidingChannel.size(); channelIndex++) {

            Channel channel = allGuidingChannel.get(channelIndex);

            // Only channels whose guide is already stored can supply a current program
            if (! db.isThereANeedOfParse(channel.getId(), context)) {

                Program program = Utilities.getCurrentProgramByChannelId(channel.getId(), viewGroupForCurrentPrograms.getContext());

                if(program != null){
                    programList.add(program);
                }

            }
        }

        return programList;
    }

    /**
     * Sends the guide link under "link" and the channel id under "channelID" to
     * ProgramListActivity.
     */
    public void toProgramList(String link, int channelID){

        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        bundle.putInt("channelID",channelID);

        intent = new Intent(getActivity(), ProgramListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);


    }
}
