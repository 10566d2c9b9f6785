/*
 * Shows the audio entries of one category in a list and plays them one after another as streamed
 * audio, with banner and interstitial ads configured from a remote JSON file. onCreate opens the
 * local database through dbDataLayer and derives the base address for audio files from the server
 * list address. It loads the rows for the category passed in the intent, downloading the server
 * list first when the table is empty, and setUpList binds the rows to a RingArrayAdapter. Playback
 * runs through the single mediaPlayer field: playRing builds a player and prepares it
 * asynchronously, onPrepared starts it, and onCompletion advances playing_id and calls playRing
 * for the next entry. onPause and onResume pause and continue that same player.
 */
package ru.dalnoto.lullabies;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RingsList extends ListActivity implements 
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	/**
	 * Log tag for the activity's general log lines; several calls use their own tags instead.
	 */
	static final String APPNAME="LULLABIES";
    private static final String WAKE_LOCK_TAG = "ChildrenSongsLockTag";
	/**
	 * Dialog ids handled by onCreateDialog; each builds a non-cancelable horizontal progress
	 * dialog with its own message.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	public static final int DIALOG_DOWNLOAD_RINGTONE = 1;	
    private EditText filterText = null;
    /**
     * Rows of the current category, replaced whenever the database is reloaded; setUpList wraps
     * the current list in a new adapter.
     */
    public ArrayList<RingItem> ringslist; 
    /**
     * Null until setUpList runs, and the sort, filter and playback handlers read entries through
     * it; when the table starts empty, setUpList runs only in the download callback.
     */
    public RingArrayAdapter adapter = null;
    /**
     * The one player used for playback; playRing and onCompletion release it and set it to null,
     * so it can be null between tracks.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Index of the current entry in the adapter's list; -1 before anything has played, so the
     * first onCompletion moves it to 0.
     */
    public int playing_id = -1;
    /**
     * Set to false on the UI thread when the remote config turns ads off.
     */
    public boolean adEnabled = true;
    public boolean interstitialEnabled = true;
    public View clicked; //нажатая кнопка списка
    /**
     * Row whose btnMedia background switches between the play1 and stop1 images as playback stops,
     * completes or resumes; it may be null.
     */
    public View lastrow;
    /**
     * Only onPause sets it, and only when it pauses a playing player, so onResume continues only
     * playback that the activity itself paused.
     */
    private boolean pause = false; //Признак паузы
    public dbDataLayer dl; //Работа с базой
    private ListView listView; //Список

    private PowerManager.WakeLock screenWakeLock;
    private PowerManager.WakeLock dimWakeLock;
    
	private InterstitialAd interstitial;
    /**
     * Holds the dialog that onCreateDialog built most recently.
     */
    public ProgressDialog mProgressDialog;
	public String adMobId;
	public String interstitialId;
	public RelativeLayout adLayout;
	public AdView adView;
	private int cid; //ID категории
	/**
	 * Base address for relative file names, ending in rings/; onCreate sets it and getFileUrl
	 * prepends it.
	 */
	private String _url;
	/**
	 * Read once at startup; the download callback subtracts it from the new list size to report
	 * how many entries arrived.
	 */
	public int s_cnt = 0; //Кол-во записей в таблице
	
	/**
	 * Reads the text at the extra_config address line by line and joins the lines with no
	 * separator. Any failure is printed, and the text read up to that point is returned. Because
	 * it opens a network stream, onCreate calls it from a background thread.
	 */
	public String getExtraConfig(){
		Log.d(APPNAME, "call getExtraConfig");
		StringBuffer result = new StringBuffer();
	   
	    try {
	     	URL jsonUrl = new URL(getString(R.string.extra_config));
			InputStreamReader isr = new InputStreamReader(jsonUrl.openStream()); 
			BufferedReader in = new BufferedReader(isr);
			String inputLine;
			while ((inputLine = in.readLine()) != null) 
				result.append(inputLine);
			in.close();
		} catch (Exception e) {		
			e.printStackTrace();
		}
		return result.toString();
	}
	
	/**
	 * Builds a new interstitial for interstitialId on every call and shows it through
	 * displayInterstitial as soon as it has loaded.
	 */
	public void showInterstitialAd(){
		Log.d(APPNAME, "call showInterstitialAd");
		interstitial = new InterstitialAd(RingsList.this);
		interstitial.setAdUnitId(interstitialId);
		interstitial.setAdListener(new AdListener(){
	    	@Override
	        public void onAdLoaded() {
	    		Log.d(APPNAME, "call interstitial.onAdLoaded");
	    		displayInterstitial();
	    	}
	    });
	    
		interstitial.loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * Shows the interstitial only if it reports loaded; otherwise the call does nothing.
	 */
	public void displayInterstitial() {
		Log.d(APPNAME, "call displayInterstitial");
		if (interstitial.isLoaded()) 
			interstitial.show();
	}
	
	/**
	 * Returns the display size in pixels. It uses Display.getSize from HONEYCOMB_MR2 on, and falls
	 * back to getWidth and getHeight on older levels or when getSize throws.
	 */
	@SuppressLint("NewApi")
	public CPoint getScreenSize(){
		Display display = getWindowManager().getDefaultDisplay();
		CPoint p = new CPoint();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			try {
				display.getSize(size);
				//Get screen size
				p.x = size.x;
				p.y = size.y;
			} catch (Exception e) {
				p.x = display.getWidth();
				p.y = display.getHeight();
			}
		} else {
			p.x = display.getWidth(); 
			p.y = display.getHeight();
		}
		Log.d("SCREEN_SIZE", p.x+"x"+p.y);
		return p;
	}

	/**
	 * Does nothing while adMobId is null. Otherwise it may start an interstitial, then builds a
	 * smart banner inside a new RelativeLayout and appends that layout to llFooter2. The banner
	 * becomes visible, and the layout is measured again, once an ad loads. Each call adds another
	 * banner.
	 */
	public void showAdMob(){
		Log.d(APPNAME, "call showAdMob");
		if (adMobId!=null){
			//Показываем межстраничную рекламу, если она включена
			if (this.interstitialEnabled) 
			   showInterstitialAd();

			CPoint p = getScreenSize();
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(adMobId);
			adView.setAdListener(new AdListener(){
		    	@Override
		        public void onAdLoaded() {
		    		Log.d(APPNAME, "adView.onAdLoaded");
		    		super.onAdLoaded();
		    		adView.setVisibility(View.VISIBLE);
		    		runOnUiThread(new Runnable(){
			    		public void run(){
			    			adLayout.requestLayout();
			    		}
			    	});
		    	}
		    });
		    LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    adLayout = new RelativeLayout(this);
		    adLayout.setGravity(Gravity.CENTER);
		    adLayout.addView(adView);
		    adLayout.setLayoutParams(adParams);		    
		    // This second setGravity replaces the CENTER set above, so the banner sits at the
		    // bottom, centred horizontally.
		    adLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		    
			adView.loadAd(new AdRequest.Builder().build());
			// llFooter2 must exist in the ringslist layout; otherwise findViewById returns null
			// here.
			LinearLayout layout = findViewById(R.id.llFooter2);
			layout.addView(adLayout, adParams);
		}
	}
	
	public String getUrl() {
		return _url;
	}

	/** Address of a list file: an absolute address stays as it is, a relative name follows _url. */
	public String getFileUrl(String file) {
		return (URLUtil.isNetworkUrl(file) ? "" : _url) + file;
	}

	public void setUrl(String _url) {
		this._url = _url;
	}

	//Вызывается при восстановлении окна
	protected void onResume() {
		super.onResume();
		// Restarts the player only when onPause paused it; a pause made with the footer button
		// leaves pause false, so that playback stays stopped.
		if (pause) {
			mediaPlayer.start();
			pause = false;
		}
	}
	
	//Вызывается при свертывании окна
	protected void onPause() {
		super.onPause();
		// Records that playback was running so that onResume can continue it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
		  pause = true;
		  mediaPlayer.pause();
		};
	}

	//Вызывается при закрытии окна
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.release();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringslist);
        
		// Allows network and disk access on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
        
        // A missing extra gives 0, and getRingsList treats any value not above 0 as all
        // categories.
        cid = getIntent().getIntExtra("cid", 0);

        // Configured with listeners but given no data source, so it plays nothing until playRing
        // or onCompletion replaces it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// The resource value remains the ad unit id when the remote config cannot be read or
		// parsed.
		adMobId = getString(R.string.admob_publisher_id);

        //get extra config        
		Thread myThread = new Thread(new Runnable(){

			public void run() {
				// The config is fetched here, off the UI thread.
				final String ecfg = getExtraConfig();
				JSONObject jo;
				try {
					jo = new JSONObject(ecfg);
					// Both flags default to true when their keys are absent.
					interstitialEnabled = jo.optBoolean("enableAdInterstitial", true);
					if (jo.optBoolean("enableAdMob", true)){
						adMobId = jo.getString("adMobID");
						interstitialId = jo.getString("interstitialID");
						runOnUiThread(new Runnable(){
							public void run(){
								showAdMob();
							}
						});
					}
					else
						runOnUiThread(new Runnable(){
							public void run(){
								adEnabled = false;
							}
						});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		myThread.start();
        
		Window win = this.getWindow();
        // Keep the screen on and show the window fullscreen
	    win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        dl = new dbDataLayer(this);
        
		// Removes the last path segment: a list address a/b/list.json leaves a/b/, so _url becomes
		// a/b/rings/.
		Pattern pat = Pattern.compile("[^/]*$");
		Matcher mat = pat.matcher(dl.getUrl());
        _url = mat.replaceAll("")+"rings/";
        // Loaded before the count check, so the list exists even on the download path, where the
        // callback loads it again.
        ringslist = dl.getRingsList(cid);
		//Загружаем список с сервера
		s_cnt = dl.getRingtonesCount();
		Log.d("RINGS_COUNT", Integer.toString(s_cnt));
		// An empty table starts a server download, and setUpList waits for its callback; until
		// then adapter stays null.
		if (s_cnt == 0){ // надо загрузить с сервера список
			dl.updateDatabase(new Runnable(){
				public void run(){
					ringslist = dl.getRingsList(cid);
					// s_cnt is 0 on this path, so the toast reports the full size of the freshly
					// loaded category; 12 rows give 12.
					if (ringslist.size()-s_cnt>0){
						Toast.makeText(getApplicationContext(), String.format(getString(R.string.update_msg), Integer.toString(ringslist.size()-s_cnt)), Toast.LENGTH_SHORT).show();	
					}
					setUpList();
				}
			});
		}
		else //уже все ок, просто выводит список
			setUpList();

	    filterText = findViewById(R.id.search_box);
	    filterText.addTextChangedListener(filterTextWatcher);
	    // Height 0 hides the search box while its watcher still filters the list.
	    filterText.setHeight(0);
	}
	
	//Обновление списка
	public void onUpdateDb(View v){
		// Downloads the server list again, then reloads this category and builds a new adapter
		// from it.
		dl.updateDatabase(new Runnable(){
			public void run(){
				ringslist = dl.getRingsList(cid);
				setUpList();
			}
		});
	}
	
	//Обработка нажатия кнопки Поиск
	public void onClickSearch(View v) {
		// Sorts by rating, the same as onClickRateSort but without scrolling to the top.
		adapter.sort(new RingsRateComparator());
	}
	
	//Обработка нажатия кнопки Сортировка по названию	
	public void onClickTitleSort(View v) {
	    // Scrolls to the top before sorting so that the new first entries are in view.
	    listView.smoothScrollToPosition(0);
		adapter.sort(new RingsTitleComparator());
	}
	
	//Обработка нажатия кнопки Сортировка по рейтингу
	public void onClickRateSort(View v) {
	    listView.smoothScrollToPosition(0);
		adapter.sort(new RingsRateComparator());
	}
	
	//Обработка нажатия кнопки Сортировка по дате
	public void onClickDateSort(View v) {
	    listView.smoothScrollToPosition(0);
		adapter.sort(new RingsDateComparator());
	}
	
	/**
	 * about_message must contain {ver}, which is replaced by the installed version name, and one
	 * format specifier, which String.format fills with the current row count.
	 */
	public void onClickInfo (View v){
    	PackageInfo pinfo = null;
  		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	String msg = getString(R.string.about_message);
    	msg = msg.replace("{ver}", pinfo.versionName);
		new AlertDialog.Builder(this)
			   .setTitle(R.string.about_title)
			   .setMessage(String.format(msg, dl.getRingtonesCount()))
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       }).show();
	   
	}

    //Инициализация массива
    public void setUpList() {
        
        // Get the listView and wire it
        
        adapter = new RingArrayAdapter( this, ringslist);
        // A new adapter over the current ringslist replaces any earlier one; the sort handlers,
        // the filter and onCompletion all work through it from then on.
        this.setListAdapter(adapter); // Into ListActivity

        
        listView = getListView();

        listView.requestFocus();
        
        listView.setFastScrollEnabled(true);
        listView.setTextFilterEnabled(true);
        listView.setClickable(true);
        listView.setItemsCanFocus(true);
        
    }
    
    //Событие ввода фильтра
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change filters the adapter again with the whole current text.
            adapter.getFilter().filter(s);
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

    };

  /**
   * Address most recently passed to playRing; onError plays it again.
   */
  String lastUrl;
  
    /**
     * Works as a toggle. If the player is playing, the call only stops and releases it, leaves
     * mediaPlayer null and ignores url. Otherwise it builds a new player for url, starts
     * asynchronous preparation and shows the stop image; onPrepared starts playback. An
     * IOException from setDataSource is only logged.
     */
    public void playRing(String url) { 
     try
     { 
    	Log.e(APPNAME, "playRing");
    	lastUrl = url; 
    	if (mediaPlayer!=null && mediaPlayer.isPlaying()){
    		mediaPlayer.stop();
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	else{ 
		  Log.d("PLAY_URL", url);
		  mediaPlayer = new MediaPlayer();
		  mediaPlayer.setOnCompletionListener(this);
		  mediaPlayer.setOnErrorListener(this);
		  mediaPlayer.setOnBufferingUpdateListener(this);
		  mediaPlayer.setOnPreparedListener(this);
		  mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		  
    	  mediaPlayer.reset();
    	  mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	  mediaPlayer.setDataSource(url);
          mediaPlayer.prepareAsync();  
          ((ImageView)findViewById(R.id.imgPlay)).setImageResource(R.drawable.stop);
    	}
     } 
     catch(IOException e1) { Log.v("AUDIOHTTPPLAYER", ""+e1.getMessage()); 
    	} 
    }
    
 //Возвращаем ID текущей позиции
   public int getPlayingId(){
	  // A paused or missing player counts as not playing, so this also gives -1 then.
	  if (mediaPlayer != null && mediaPlayer.isPlaying())
		 return playing_id;
	   else return -1;
   }
	
   /**
    * Starts the player through the mediaPlayer field and clears the pause flag; a failure to start
    * is only logged.
    */
   public void onPrepared(MediaPlayer mp){
		//Вызывается команда старта плеера
	    Log.e(APPNAME, "onPrepared");
		try {
			mediaPlayer.start();
			pause = false;
		} catch (Exception e1) {
			Log.e("PLAY_ERROR", ""+e1.getMessage());
		}
   }
   
    /**
     * Buffering progress is not used.
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
    
    /**
     * MediaPlayer calls this at the end of a track, onStopPlayClick calls it directly, and it also
     * follows onError's false return; it resets the row icon and moves on to the next entry.
     */
    public void onCompletion(MediaPlayer mp) { 
    	Log.e(APPNAME, "onCompletion");
    	//Меняем картинку на последней нажатой кнопе
    	if (lastrow !=null)
    		lastrow.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.play1);
	   	pause = false;
	   	// An empty list has nothing to play next.
	   	if (adapter.getList().isEmpty())
	   		return;
	   	// Advances cyclically: with 3 entries the index goes 0, 1, 2, 0.
	   	if (playing_id < adapter.getList().size()-1)
	   		playing_id++;
	   	else playing_id = 0;
	   	// The finished player is released before playRing builds the next one.
	   	if (mediaPlayer != null)
	   		mediaPlayer.release();
	   	// With the field null, playRing takes its create-and-prepare branch instead of its stop
	   	// branch.
	   	mediaPlayer = null;
		//Переходим к воспроизведению следующей мелодии
		((TextView)findViewById(R.id.txtPlayedTitle)).setText(adapter.getList().get(playing_id).getTitle());
	    // getFileUrl adds _url only to a relative file name; an absolute address is used
	    // unchanged.
	    playRing(getFileUrl(adapter.getList().get(playing_id).getFile()));
   }
    
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	Log.e(APPNAME, "onError");
    	// Only an unknown error also shows a toast; every case logs the extra code.
    	switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.v("ERROR", "MEDIA ERROR SERVER DIED "+extra);
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Log.v("ERROR", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK "+extra);
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(this, R.string.mediaplayer_error, Toast.LENGTH_LONG).show();
			Log.v("ERROR", "MEDIA ERROR UNKNOWN "+extra);
			break;
    			
		default:
			break;
		}
		// Retries the last requested URL. Returning false makes MediaPlayer also call
		// onCompletion, which releases the retry and advances to the next entry.
		playRing(lastUrl);
    	return false;
    }

    public void startDownload(String url, int dialogID) {
	       // Starts a new DownloadFileAsync on each call; dialogID is expected to be one of the
	       // ids that onCreateDialog handles.
	       new DownloadFileAsync(this, dialogID).execute(url);
    }
    
    
    protected Dialog onCreateDialog(int id) {
	    // Both known ids build the same non-cancelable horizontal progress dialog with a different
	    // message and keep it in mProgressDialog; any other id returns null.
	    switch (id) {
	    case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage(getString(R.string.downloading_msg));
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        return mProgressDialog;
	    case DIALOG_DOWNLOAD_RINGTONE: 
	        mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage(getString(R.string.downloading_ringtone));
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        return mProgressDialog;
	    default:
	        return null;
	    }
    }	
    
    public void onStopPlayClick(View v){
    	   // Toggles the footer button: a playing player is paused and both icons switch to play
    	   // images; otherwise playback resumes or starts, and imgPlay shows stop.
    	   ImageView iv = findViewById(R.id.imgPlay);
    	   ///Вопроизводится ли мелодия?
	       if (mediaPlayer != null && mediaPlayer.isPlaying()){
	    	   mediaPlayer.pause();
	    	   iv.setImageResource(R.drawable.play);
	    	   if (lastrow !=null)
	    		   lastrow.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.play1);
	       }
	       else{
	    	   // A paused entry (index 0 or more) resumes. -1, or no player since playRing stopped
	    	   // one, goes through onCompletion, which moves to the next entry and starts it; after -1
	    	   // that is the first entry.
	    	   if (playing_id >= 0 && mediaPlayer != null){
	    		   mediaPlayer.start(); //Продолжаем воспроизведение
	    	   	   if (lastrow!=null)
	    	   		 lastrow.findViewById(R.id.btnMedia).setBackgroundResource(R.drawable.stop1);
	    	   }
	    	   else{
	    		   //Если еще картинка не была нажата, запускаем воспроизведение с самого начала
	    		   onCompletion(mediaPlayer);
	    	   }
	    	   iv.setImageResource(R.drawable.stop);

	       }
    }
    
	public void onBackClick(View v){
	    // Returns RESULT_OK with an empty intent to the calling activity and closes this one.
	    Intent intent = new Intent();
	    
		setResult(RESULT_OK, intent);
	    finish();
	} 

}
