/*
 * Shows the details of one TV program passed in the launching intent, and lets the user set a
 * reminder alarm, open the channel's live stream or share the program. onCreate reads the program,
 * wires the reminder seek bar and the channel logo and live button, then fills the rest of the
 * views at once or first runs DefinitionParse to fetch the missing description, whose
 * onPostExecute fills them. The program field is shared state: the background task writes the
 * fetched description into it and can replace it with the object the database update returns. The
 * reminder button turns the seek bar value into minutes before the start time and hands that
 * moment to setReminder, which schedules a broadcast to Reminder.
 */
package com.dradara.televizyonrehberi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradara.televizyonrehberi.entity.Program;
import com.dradara.televizyonrehberi.lazyadapter.ImageLoader;
import com.dradara.televizyonrehberi.parser.ProgramDetailParser;
import com.dradara.televizyonrehberi.sqlite.DbHelper;
import com.dradara.televizyonrehberi.utils.ConnectionDetector;
import com.dradara.televizyonrehberi.utils.DateUtil;
import com.dradara.televizyonrehberi.utils.InterstitialUtil;
import com.dradara.televizyonrehberi.utils.LogicForStreamObject;
import com.dradara.televizyonrehberi.utils.PlayerActivityNavigator;
import com.dradara.televizyonrehberi.utils.Reminder;
import com.dradara.televizyonrehberi.utils.Utilities;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ProgramDetailActivity extends Activity 
{
    /**
     * Created only after a navigation call returns non-null, or lazily in onActivityResult, and
     * then used there to show an interstitial.
     */
    private InterstitialUtil interstitialUtil;
    /**
     * Read from the launching intent in onCreate; every view setter, share action and reminder
     * here reads its fields.
     */
    private Program program;
    /**
     * Kept as a field so that onDestroy and onPostExecute can dismiss the dialog that the
     * background task opened.
     */
    private ProgressDialog pd;
    /**
     * Zero means no request code has been drawn yet; getRandomId fills it on first use and returns
     * the same value afterwards.
     */
    private int requestCode = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail);

        // The program arrives as a Serializable extra under the key programSelected.
        program = (Program)getIntent().getSerializableExtra("programSelected");
        
        // The seek bar listener is wired before any progress is set, so the later setProgress(30)
        // in setAllViews also updates the reminder label.
        arrangeSbReminder();
        
        setStableViews();
        
        // A missing or empty description means the views must wait for the background fetch;
        // otherwise they are filled at once on the UI thread.
        if(null == program || null == program.getDefinition() || program.getDefinition().equals(""))
        	new DefinitionParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
        	setAllViews();
         
        // The banner ad is built and loaded only when preventBots returns false; otherwise the ad
        // container stays empty.
        if (!LogicForStreamObject.INSTANCE.preventBots())
        {
			RelativeLayout adContainerView = findViewById(R.id.adView);
	        AdView adView = new AdView(this);
	        adView.setAdSize(AdSize.BANNER);
	        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        adContainerView.addView(adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
        }
    }

    //Programdaki hatırlatıcı barını ayarlıyoruz
    private void arrangeSbReminder()
    {
    	final TextView txtReminder = findViewById(R.id.txtReminder);
    	SeekBar sbReminder = findViewById(R.id.sbReminder);
    	sbReminder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
        	//Konumuna göre yazı değiştiriyoruz
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        	{
        		// Zero shows the closed text and 60 the one-hour text; any other value fills the
        		// minutes text, so progress 45 reads as 45 minutes before.
        		if(progress == 0)
        			txtReminder.setText(getResources().getString(R.string.closed));
        		else if(progress == 60)
        			txtReminder.setText(getResources().getString(R.string.onehourago));
        		else
        			txtReminder.setText(getResources().getString(R.string.minutesago, progress));
        	}
        	
        	public void onStopTrackingTouch(SeekBar seekBar) 
        	{
        		
			}
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}
        });
    }
    
    //Canlı yayın ve kanal logosu ile ilgili işlemleri hallediyoruz
    private void setStableViews()
    {
    	final ImageView imgProgramDetailAmblem = findViewById(R.id.imgProgramDetailAmblem);
    	imgProgramDetailAmblem.setImageResource(Utilities.getChannelAmblemByID(program.getChannel().getId(), true, this));
    	imgProgramDetailAmblem.setOnClickListener(new View.OnClickListener() 
        {   
            public void onClick(View view)
            {
            	// The same navigation is wired to the logo, the floating button and the reminder
            	// dialog; the interstitial helper is created only when the navigator returns
            	// non-null.
            	if (PlayerActivityNavigator.navigateToLiveStreamActivity(program.getChannel(), ProgramDetailActivity.this) != null)
            		interstitialUtil = new InterstitialUtil(ProgramDetailActivity.this);
            }
        });
    	
    	final FloatingActionButton fabWatchLive = findViewById(R.id.fabWatchLive);
        fabWatchLive.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#C00000")));
        fabWatchLive.setRippleColor(Color.parseColor("#5C0000"));
        fabWatchLive.setOnClickListener(new View.OnClickListener() 
        {   
            public void onClick(View view)
            {
            	if (PlayerActivityNavigator.navigateToLiveStreamActivity(program.getChannel(), ProgramDetailActivity.this) != null)
            		interstitialUtil = new InterstitialUtil(ProgramDetailActivity.this);
            }
        });
        
        //Eğer kanal yayınlanmıyorsa veya kullanıcı yurt dışındaysa canlı yayın butonunu gizliyoruz
        String streamURL = program.getChannel().getStreamUrl();
        // eventBtnReminder later checks this button's visibility to decide whether to offer the
        // live stream, so hiding it here also removes that offer.
        if(null == streamURL || streamURL.equals("") || Utilities.isUserAbroad(this))
        	fabWatchLive.setVisibility(View.GONE);
    }
       
    //Tüm görünümleri ayarlıyoruz
    private void setAllViews()
    {
    	// The image loader is created per call and fetches the program image into the view from
    	// the image URL.
    	ImageLoader imageLoader = new ImageLoader(getApplicationContext());
    	
    	final ImageView imgProgramImage = findViewById(R.id.imgProgramImageProgramDetail);
    	final TextView txtTitle = findViewById(R.id.txtTitleProgramDetail);
    	final TextView txtDuration = findViewById(R.id.txtDurationProgramDetail);
    	final TextView txtGenre = findViewById(R.id.txtGenreProgramDetail);
    	final TextView txtSummary = findViewById(R.id.txtSummaryProgramDetail);
    	final SeekBar sbReminder = findViewById(R.id.sbReminder);
    	
    	//Resmi dolduruyoruz
    	imageLoader.DisplayImage(program.getImg(), imgProgramImage);
    	imgProgramImage.setScaleType(ImageView.ScaleType.FIT_XY);
    	
    	txtTitle.setText(program.getName());
    	// DateUtil builds the duration text from the program's times.
    	txtDuration.setText(DateUtil.getDurationOfProgram(program, this));
    	txtGenre.setText(program.getCategory());
    	txtSummary.setText(program.getDefinition());
    	// Progress 30 makes the default reminder thirty minutes before the start and sets the
    	// label to the matching text through the listener.
    	sbReminder.setProgress(30);
    }

    @Override
    public void onBackPressed() 
    {
    	// The first back press only closes an open share panel; a second one leaves the screen.
    	LinearLayout llShare = findViewById(R.id.llShare);
    	//Eğer paylaş butona yeni tıklandıysa ve hala görünüyorsa paylaş butonunu gizleyip bekletiyoruz
    	if(llShare.getVisibility() == View.VISIBLE)
    		llShare.setVisibility(View.GONE);
    	else
    	{
	    	super.onBackPressed();
	        // finish is called after the default back handling, so the activity is closed either
	        // way.
	        finish();
    	}
    }
    
    //Hatırlatıcı butonuna tıklandığında çalışır
    public void eventBtnReminder(View view)
    {
    	SeekBar sbReminder = findViewById(R.id.sbReminder);
    	//Eğer hatırlatıcı butonu kapalıysa kullanıcıya uyarı gösteriyoruz
    	if(sbReminder.getProgress() == 0)
    		Utilities.makeAlert(getResources().getString(R.string.alert_reminderopen_message), getResources().getString(R.string.alert_reminderadjust_title), this);
    	else
    	{
    		//Programın başlangıç ve bitiş zamanlarını ve hatırlatıcı zamanını hesaplıyoruz
    		Date startDate = DateUtil.startDateHere(program, this);
    		
    		Calendar calStartDate = Calendar.getInstance(Locale.getDefault());
			calStartDate.setFirstDayOfWeek(Calendar.MONDAY);
    		calStartDate.setTime(startDate);
    		 
    		Date endDate = DateUtil.endDateHere(program, this);
    		
    		Calendar calendarEndDate = Calendar.getInstance(Locale.getDefault());
    		calendarEndDate.setFirstDayOfWeek(Calendar.MONDAY);
    		calendarEndDate.setTime(endDate);
    		
    		Calendar calendarSelected = Calendar.getInstance(Locale.getDefault());
			calendarSelected.setFirstDayOfWeek(Calendar.MONDAY);
    		calendarSelected.setTime(startDate);
    		// The seek bar value is taken off the start time, for example a 20:00 start with
    		// progress 30 gives a reminder at 19:30.
    		calendarSelected.add(Calendar.MINUTE, (-1 * sbReminder.getProgress()));
    		
    		Calendar calendarNow = Calendar.getInstance(Locale.getDefault());
    		calendarNow.setFirstDayOfWeek(Calendar.MONDAY);
    		
    		//Eğer seçilen saat şimdiden sonra ise hatırlatıcıyı kuruyoruz
    		if(calendarSelected.after(calendarNow))
    		{
    			setReminder(calendarSelected);
    			
    			// Both hour and minute go through formatHour, so a 19:05 reminder is shown as 19
    			// and 05.
    			Utilities.makeToast(getResources().getString(R.string.toast_reminder, formatHour(calendarSelected.get(Calendar.HOUR_OF_DAY)), formatHour(calendarSelected.get(Calendar.MINUTE))), this);
    		}
    		//Program şu an yayındaysa hatırlatıcı kurmuyoruz
    		else if(calStartDate.before(calendarNow) && calendarEndDate.after(calendarNow))
    		{
    			final FloatingActionButton fabWatchLive = findViewById(R.id.fabWatchLive);
    			//Eğer kanal yayınlanıyorsa kullanıcıya canlı yayını izlemek isteyip istemediğini soruyoruz
    			if(fabWatchLive.getVisibility() != View.GONE)
    				new AlertDialog.Builder(this)
    			    .setIcon(android.R.drawable.ic_dialog_info)
    			    .setTitle(getResources().getString(R.string.alert_reminderadjust_title))
    			    .setMessage(getResources().getString(R.string.alert_remindercurrent_message))
    			    .setCancelable(false)
    			    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
    			    {
    			        public void onClick(DialogInterface dialog, int whichButton)
    			        {
    			        	if (PlayerActivityNavigator.navigateToLiveStreamActivity(program.getChannel(), ProgramDetailActivity.this) != null)
    			        		interstitialUtil = new InterstitialUtil(ProgramDetailActivity.this);
    			        }
    			    })
    			    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() 
    			    {
    			        public void onClick(DialogInterface dialog, int id) 
    			        {
    			        	dialog.dismiss();
    			        }
    			    })
    			    .show();
    			//Kanal yayınlanmıyorsa ayarlama hakkında sadece uyarı gösteriyoruz
    			else
    				Utilities.makeAlert(getResources().getString(R.string.alert_reminderadjust_message), getResources().getString(R.string.alert_reminderadjust_title), this);
    		}
    		//Seçilen saat geçmiş bir saat ise kullanıcıyı uyarıyoruz
    		else
    			Utilities.makeAlert(getResources().getString(R.string.alert_reminderadjust_message), getResources().getString(R.string.alert_reminderadjust_title), this);
    	}
    }
    
    //Paylaşma butonuna tıklandığında çalışır
    public void eventBtnShare(View view)
    {
    	// The panel stays open until back, or any of the share actions, hides it again.
    	LinearLayout llShare = findViewById(R.id.llShare);
    	llShare.setVisibility(View.VISIBLE);
    }
    
    //Facebook'da paylaşıma tıklandığında çalışır
    public void shareOnFacebook(View view)
    {
    	boolean found = false;
    	
    	// A plain-text send intent whose subject holds the program name and start hour and whose
    	// body holds the fixed store link.
    	Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_facebook, program.getName(), program.getStartHour()));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dradara.televizyonrehberi&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5laGFtdXRjdS50ZWxldml6eW9ucmVoYmVyaSJd");

        // Only the resolving activities are listed here; one is chosen by its package prefix.
        List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty())
                for(ResolveInfo info : resInfo)
                {
                	String packageName = info.activityInfo.packageName;
                    // The loop does not stop on a match, so when several packages match, the last
                    // one in the resolver list becomes the target.
                    if(packageName != null && packageName.startsWith("com.facebook.katana"))
                    {
                        share.setPackage(packageName);
                        found = true;
                    }
                }
        
        // With no match the intent is never started and an alert is shown; the share panel is
        // hidden in both cases.
        if(found)
        	startActivity(share);
        else
        	Utilities.makeAlert(getResources().getString(R.string.alert_nofacebook_message), getResources().getString(R.string.share), this);
        
    	LinearLayout llShare = findViewById(R.id.llShare);
    	llShare.setVisibility(View.GONE);
    }
    
    //Twitter'da paylaşıma tıklandığında çalışır
    public void shareOnTwitter(View view)
    {
        // Returns an intent already bound to one installed client package, or null when none of
        // the listed ones is found.
        Intent tweetIntent = findTwitterClient();
        if(null != tweetIntent)
        {
        	tweetIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_twitter, program.getName()));
            // The chooser wraps the intent; since its package is already set, only that client can
            // handle it.
            startActivity(Intent.createChooser(tweetIntent, getResources().getString(R.string.share)));
        }
        else
          Utilities.makeAlert(getResources().getString(R.string.alert_notwitter_message), getResources().getString(R.string.share), this);
        
    	LinearLayout llShare = findViewById(R.id.llShare);
    	llShare.setVisibility(View.GONE);
    }
    
    //Twitter'in yüklü olup olmadığını kontrol eder
    public Intent findTwitterClient()
    {
          // The array order sets the preference among the listed client packages.
          final String[] twitterApps = 
          { 
        	  "com.twitter.android",
              "com.twidroid", // twidroid
              "com.handmark.tweetcaster", // Tweecaster
              "com.thedeck.android" 
          };
          
          // The intent has only a type set and no action before it is used for the resolver query.
          Intent tweetIntent = new Intent();
          tweetIntent.setType("text/plain");
          final PackageManager packageManager = getPackageManager();
          List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

          // The outer loop follows the order of twitterApps, so an earlier entry in the array wins
          // even when a later one appears first in the resolver list. Prefix matching also
          // accepts packages that only start with a listed name.
          for(int i = 0; i < twitterApps.length; i++)
            for(ResolveInfo resolveInfo : list)
              if(null != resolveInfo.activityInfo.packageName && resolveInfo.activityInfo.packageName.startsWith(twitterApps[i]))
              {
                  tweetIntent.setPackage(resolveInfo.activityInfo.packageName);
                  return tweetIntent;
              }
          
        return null;
    }
    
    //Hatırlatıcıyı ayarlar
    private void setReminder(Calendar calendar)
    {
    	// The notification text carries the program's own start time as HH:mm, while the alarm
    	// itself fires at the reminder moment passed in.
    	Date startDate = DateUtil.startDateHere(program, this);
    	String time = new SimpleDateFormat("HH:mm",Locale.getDefault()).format(startDate);
    	
    	Bundle bundle = new Bundle();
		// These extras travel in the alarm intent to the Reminder broadcast receiver when it
		// fires.
		bundle.putString("programName", program.getName());
		bundle.putString("programStartHour", time);
		bundle.putString("programChannel", program.getChannel().getName());
		bundle.putInt("programChannelID", program.getChannel().getId());
		Intent alarmIntent = new Intent(this, Reminder.class);
		alarmIntent.putExtras(bundle);
		// FLAG_ONE_SHOT lets the pending intent be sent only once; its request code comes from
		// getRandomId.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, getRandomId(), alarmIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device when the alarm
		// fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
    
    //Random id üretir
    private int getRandomId()
    {
    	// If nextInt itself returns zero, the field stays zero and the next call draws again.
    	if(requestCode == 0)
        	requestCode = new Random().nextInt();
    	
    	return requestCode;
    }
    
    //Saatin başına 0 koyar
    private String formatHour(int x)
    {
    	// Pads single digits to two characters, so 7 becomes 07 and 12 stays 12.
    	if(x < 10)
    		return "0" + x;
    	else
    		return String.valueOf(x);
    }
    
    /**
     * Fetches the missing description off the UI thread; message carries the error or fallback
     * text from doInBackground to onPostExecute.
     */
    private class DefinitionParse extends AsyncTask<Void, String, Boolean>
    {
    	public String message = "";
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            
            // The dialog cannot be cancelled, so it stays up until onPostExecute or onDestroy
            // dismisses it.
            pd = new ProgressDialog(ProgramDetailActivity.this);
            pd.setTitle(getResources().getString(R.string.progress_programdetail_title));
            pd.setMessage(getResources().getString(R.string.progress_programdetail_message));
            pd.setCancelable(false);
            pd.show();
        }
       
        @Override
        protected Boolean doInBackground(Void... params)
        {
        	ProgramDetailParser programDetailParser = new ProgramDetailParser(program, ProgramDetailActivity.this);
        	// Three outcomes: a real description is stored, the string -1 fails the task, and null
        	// is decided by whether the device is online.
        	if(null != programDetailParser.getDefinition())
        	{
        		// For -1 the task fails with message still empty, so onPostExecute shows the
        		// generic no-detail alert.
        		if(!programDetailParser.getDefinition().equals("-1"))
        		{
        			// The helper is obtained with the application context, so it does not hold a
        			// reference to this activity.
        			DbHelper dbHelper = DbHelper.getInstance(getApplicationContext());
            		program.setDefinition(programDetailParser.getDefinition());
            		// The program returned by the database update replaces the current one. The
            		// views filled afterwards use that object. The no-description text that a failed
            		// fetch leaves is shown but not stored, so a later open tries again.
            		if (!programDetailParser.getDefinition().equals(getString(R.string.no_description)))
            			program = dbHelper.updateDefinition(program);
            		
            		return true;
        		}
        		else
        			return false;
        	}
        	//Program detayı okunamıyorsa uyarıyoruz
        	else
        	{
        		// A null definition is read as a fetch that got no description text, and the
        		// reaction depends on connectivity.
        		ConnectionDetector connectionDetector = new ConnectionDetector(ProgramDetailActivity.this);
        		// When the definition is null but the device is online, the task still reports
        		// success, so the views are filled with the no-description text, which is not saved.
        		if(connectionDetector.isConnectingToInternet())
        		{
        			message = getResources().getString(R.string.no_description);
        			program.setDefinition(message);
        			return true;
        		}
        		else
        		{
        			// Offline, the task fails and the no-connection text is shown in the error
        			// dialog.
        			message = getResources().getString(R.string.alert_noconnection_message);
        			return false;
        		}
        	}
        }
        
        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            
            //Eğer aktivite bitirilmişse işlem yapmamayız gerekiyor
            if(isFinishing())
            	return;
            
            dismissProgressDialog();
            
            if(!result)
            {
            	// An empty message is left only by the -1 result, which gets the generic no-detail
            	// text here.
            	if(message.equals(""))
            		message = getResources().getString(R.string.alert_noprogramdetail_message);
            	
	            new AlertDialog.Builder(ProgramDetailActivity.this)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(getResources().getString(R.string.error))
			    .setMessage(message)
			    .setCancelable(false)
			    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int whichButton)
			        {
			           // Pressing OK runs the back handling, which leaves the screen unless the
			           // share panel is open.
			           onBackPressed();
			        }
			    })
			    .show();
            }
            else
            	setAllViews();
        }
        
        @Override
        protected void onProgressUpdate(String... values) 
        {
            super.onProgressUpdate(values);
            // The first value replaces the progress dialog's message.
            pd.setMessage(values[0]);
        }       
    }
    
    @Override
    protected void onDestroy()
    {
    	// Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
    	dismissProgressDialog();
    	
        super.onDestroy();
    }
    
    private void dismissProgressDialog()
    {
        if(null != pd && pd.isShowing())
        	pd.dismiss();
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The interstitial is shown only when both the request code and the result code equal 1.
    	if(requestCode == 1 && resultCode == 1)
    	{
			// The helper may not exist yet if no navigation from this screen created one.
			if(null == interstitialUtil)
        		interstitialUtil = new InterstitialUtil(this);
			
    		interstitialUtil.showInterstitial();
    	}
    }
}
