/*
 * Runs a native game inside an Android activity and gives it a set of public Java methods for
 * error codes, store and share links, ad tracking events, an offerwall, local notifications,
 * downloads, an input text field and an embedded WebView. The static block loads the native
 * libraries, and onCreate passes this activity and its assets to native_init. Asynchronous work is
 * reported by polling: SendKPI, SendResume, PostSNS and RefreshAdOfferwallC lower a static flag,
 * and a callback or an activity result raises it again for IsSendKPI, IsPostSNS or IsOfferwall to
 * read. Most view changes are posted with runOnUiThread, so a getter read straight after a setter
 * can still see the old state. The text field and WebView helpers share fields and depend on being
 * created before they are used.
 */
package jp.garririo.aktposjp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.crittercism.app.CritterCallback;
import com.galnetra.aktposjp.LeadRating;
import com.galnetra.aktposjp.PostMessageSNS;
import com.galnetra.aktposjp.R;
import com.galnetra.aktposjp.http_download;
import com.galnetra.aktposjp.local_notification_receiver;
import com.crittercism.app.CritterUserData;
import com.crittercism.app.CritterUserDataRequest;
import com.crittercism.app.Crittercism;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ralnevan.android.ad.AdError;
import com.ralnevan.android.ad.AdEventReporter;
import com.ralnevan.android.ad.AdOfferwall;
import com.ralnevan.android.ad.AdUi;
import com.ralnevan.android.ad.AnalyticsEvent;
import com.ralnevan.android.ad.CustomEvent;
import com.ralnevan.android.ad.LaunchEvent;
import com.ralnevan.android.ad.ResumeEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import jp.appAdForce.android.AdManager;
import jp.co.garririo.azlib.az_activity;
import jp.obtarel.sakasho.api.SakashoPushNotification;

public class cmc012 extends az_activity
{
	/// タグ
	protected static final String TAG = "cmc012";
	// SDK Cメニュー用のクラスインスタンス
	static AdOfferwall mOfferwallC;	
	/// 画面が表示されているか？
	static boolean mIsVisible  = false;
	/// 開始済みか？
	static boolean mGameStart  = false;
	/// 通知済みか？
	static boolean mSendNotifi = false;
	/// エラーコード
	static int mError  = 0;
	/// ダウンロード機能
	static http_download mDownload = null;
	/// システムUIの表示状態
	static int mUIVisible = 0;
	/// SDKバージョン
	static int mSDKVer = 0;
	/// SNSへの投稿終了
	static boolean mPostSns = true;
	/// KPI用
	static boolean sKPIsend = true;
	/**
	 * Set false by RefreshAdOfferwallC before it counts ads, and true only when the count callback
	 * reports at least one ad; IsOfferwall returns it.
	 */
	static boolean sAdOfferwall = false;
	/**
	 * True while the text field is open for input; SwowTextField sets it, and HideTextField or a
	 * done or Enter editor action clears it.
	 */
	private static boolean mEditing = false;
	/**
	 * Raised by SetUpTextField before it posts its UI work and lowered at the end of that work, so
	 * IsEditTextField reports editing even before the field exists.
	 */
	private static boolean mTextboxMaking = false;
	/**
	 * Static and shared across activity instances; onDestroy clears it so the next SetUpTextField
	 * builds a new field for the current activity.
	 */
	private static EditText mTextField = null;
	private static ViewGroup.LayoutParams mLayoutParam = null;
	
	/// エラーコード一覧
	private HashMap<String, Integer> mErrorCode = new HashMap<String, Integer>();
	/// WEBモード用	
	private WebView mWebView               = null;
	/**
	 * Spinner dialog shown when a page starts loading and dismissed when it finishes.
	 */
	private ProgressDialog mWebIndicator   = null;
	/**
	 * Created with zero size; SetRect fills in the margins and size, and Show attaches the WebView
	 * with these params.
	 */
	private FrameLayout.LayoutParams mWebParam = null;
	/**
	 * Starts true, so IsLoading reports loading until the first onPageFinished.
	 */
	private boolean mIsLoadWeb = true;

	// ネイティブライブラリの読み込み
	static
	{
		// Runs once when the class is initialised, before any native method below can be called; a
		// library that cannot be found throws UnsatisfiedLinkError here.
		System.loadLibrary("sakasho");
		System.loadLibrary("application_jni");
	}
  
	/**
	 * Implemented in the loaded native libraries; onCreate passes this activity and its
	 * AssetManager.
	 */
	public static native void
	native_init( Activity activity, AssetManager asset_manager );
  
	/**
	 * Called from onKeyDown for the back key, so the native side decides how the app exits.
	 */
	public static native void
	exit_appli(); //アプリ終了
  
	public static native void
	ralnevan_platformlistener(); //Mobageログインのリスナ
  
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    
		// Cached in a static field so later UI-thread code can check the ICE_CREAM_SANDWICH level
		// before calling setSystemUiVisibility.
		mSDKVer = Build.VERSION.SDK_INT;
		if( mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			// These flags are the baseline that HideTextField, SetColor and the WebView page
			// callbacks write back to the decor view.
			mUIVisible = getWindow().getDecorView().getSystemUiVisibility();
		}
    
		// Set before any code that reads mThis runs, such as the window flag changes in
		// setAutoSleep.
		mThis = this;
    
		// Initialize Crash reports
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
    
		// Receives the answer to the request built below, which asks only whether the app crashed
		// on its previous run.
		CritterCallback cb = new CritterCallback() {
      @Override
      public void onCritterDataReceived(CritterUserData userData)
      {   
        userData.crashedOnLastLoad();
      }
  };
    
CritterUserDataRequest request = new CritterUserDataRequest(cb)
.requestDidCrashOnLastLoad();
    
// Make the request
request.makeRequest();
		
		//native初期化
		native_init(cmc012.this, getAssets());
		
		// 酒匠用の初期化
		Intent intent = this.getIntent();
		// Passes the launch intent to the push SDK; onNewIntent does the same for intents that
		// arrive while the activity already exists.
		if (intent != null) {
			SakashoPushNotification.onNewIntent(intent);
		}
		
		// Reports the launch to the ad reporter, then retries a tutorial-complete event whose
		// success was not recorded in an earlier run.
		sendSertup();
		resendTutorialComp();
		
		// ソフトウェアキーボードを常に隠す
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so the intent checked for re-engagement is the current one;
		// onNewIntent calls setIntent so that a relaunch intent is the one read here.
		AdManager adManager = new AdManager(cmc012.GetInstance());
		adManager.sendReengagementConversion(getIntent());
		
		mIsVisible = true;
		// Removes every notification this app has posted once the user is back in the app.
		NotificationManager _NotifyMng = 
				 (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		//全消去
		_NotifyMng.cancelAll();
	}
	@Override
	public void onPause()
	{
		super.onPause();

		mIsVisible = false;
		
		// ソフトキーボードを隠す
		if( getCurrentFocus() != null )
		{
			// getCurrentFocus is checked first because the window token comes from the focused
			// view; with nothing focused there is no keyboard to hide.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	@Override
	public void onDestroy()
	{
		// エラーコード消去
		mErrorCode = null;
		// The field is static, so it is cleared here and does not keep a reference into this
		// destroyed activity.
		mTextField = null;
		// Destroys the WebView and dismisses the indicator while the window still exists.
		removeWebView();
		super.onDestroy();
	}
	
	// 酒匠反応用
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this intent, which onResume then passes to
		// sendReengagementConversion.
		setIntent(intent);
		
		if (intent != null) {
			SakashoPushNotification.onNewIntent(intent);
		}
	}
	
	@Override
	public boolean onKeyDown( final int pCode, final KeyEvent pEvent )
	{
		// Every back key press is consumed and handed to exit_appli, so the activity never
		// finishes on its own; any other key returns false without calling super.onKeyDown.
		boolean bFlag = false;

		// 戻る処理
		switch( pCode )
		{
		case KeyEvent.KEYCODE_BACK:
			exit_appli();
			bFlag = true;
			break;
		}

		return ( bFlag );
	}
	
	@Override
	public void onActivityResult(final int reqCode, final int resCode, final Intent data)
	{
		//ENDでの戻るように
		if( reqCode == 1000 )
		{
			// A result with request code 1000 ends the wait that PostSNS started, so IsPostSNS
			// returns true again.
			mPostSns = true;
		}
		super.onActivityResult(reqCode, resCode, data);
	}

	/**
	 * 画面の自動スリープを設定する
	 * @param mode 自動スリープを有効にする場合には true を渡す
	 */
	public void setAutoSleep( boolean mode )
	{
		// Both branches post to the UI thread because window flags are changed there; true clears
		// FLAG_KEEP_SCREEN_ON so the screen may sleep, and false sets it.
		if( mode )
		{
			runOnUiThread( new Runnable() {
				public void run()
				{
					mThis.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
		else
		{
		    runOnUiThread( new Runnable() {
                public void run()
                {
                    mThis.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
                }
            });
		}
	}

	//各種コード登録
	public void registErrorCode( String _ErrStr, int _Code )
	{
		// Registering a name again replaces its earlier code. After onDestroy the map is null, and
		// this call throws NullPointerException.
		mErrorCode.put(_ErrStr, _Code);
	}
	
	// 各種コード設定
	public void setErrorCode(String _ErrStr)
	{
		// A name never passed to registErrorCode maps to 1000, as does every name after onDestroy,
		// when the map is null.
		if(mErrorCode != null && mErrorCode.containsKey(_ErrStr))
    {
      // The code is copied into the static mError that getError returns; for example,
      // registErrorCode("NETWORK_ERROR", 5) followed by setErrorCode("NETWORK_ERROR") makes
      // getError return 5.
      mError = mErrorCode.get(_ErrStr);
    }
    else
    {
      mError = 1000;
    }
	}
	// 各種コード設定
	public void setError( int _Code )
	{
		mError = _Code;
	}
	
	// エラーの種類を取得
	public int getError()
	{
		return(mError);
	}
	
  // アップデート誘導
  public void OpenUpdate(String _appID)
  {
    // GooglePlayマーケット
    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPackageName()));
    // Opens the store listing for this app's own package through a market: URI; startActivity
    // throws ActivityNotFoundException if no app handles that scheme.
    startActivity(intent);
  }

  public void OpenReview()
  { 
    // LeadRating keeps its state in static members: IsReview turns true once LeadRating.isShow()
    // is false, and GetReviewResult returns the ID the user selected.
    LeadRating _Rating = new LeadRating();
    _Rating.ShowDialog(getSupportFragmentManager());
  }
  public boolean IsReview()
  {
    return(!LeadRating.isShow());
  }
  public int GetReviewResult()
  {
    return(LeadRating.getSelectID());
  }
  
  public void PostSNS(String _title, String _mess, String _url)
  {
    // A true result means a share screen was started, so mPostSns stays false until
    // onActivityResult sees request code 1000; a false result marks the post as finished at once.
    if(PostMessageSNS.postMessage2ShareIntent(_title, _mess, _url, cmc012.this))
    {
      mPostSns = false;
    }
    else
    {
      mPostSns = true;
    }
  }
  public boolean IsPostSNS()
  {
    return(mPostSns);
  }
  
  public void BrowserInviter(String _wwwURL,String _message,String _imageURL,String _callbackURL)
  {
    String url = null;
    try
    {
            // Each value is percent-encoded as UTF-8 and appended as a query parameter. Because
            // the first added part starts with '&', _wwwURL must already contain a query. For
            // example, the message "a b" becomes content=a+b, and a null argument throws
            // NullPointerException.
            url = _wwwURL
                    + "&content=" + URLEncoder.encode(_message, "UTF-8")
                    + "&image_url=" + URLEncoder.encode(_imageURL, "UTF-8")
                    + "&callback_url=" + URLEncoder.encode(_callbackURL, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
        // UTF-8 is always supported by the platform, so this branch is not expected to run; if it
        // does, the exception is rethrown as an unchecked one.
        throw new IllegalStateException(e);
    }
    
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  private void sendSertup()
  {
	   LaunchEvent launchEvent = new LaunchEvent();

	  // 起動時のURLをLaunchEventに設定
	  Intent intent = getIntent();
	  if (intent!=null)
	  {
		  // getDataString returns the intent's data URI as a string, or null if there is none; it
		  // is recorded in the launch event.
		  String launchUrl = intent.getDataString();
		  launchEvent.setLaunchUrl(launchUrl);
	  }
	  AdEventReporter reporter = new AdEventReporter( cmc012.GetInstance() );
	  reporter.sendLaunchEvent(launchEvent, new AdEventReporter.OnSendLaunchEventComplete() {

		  @Override
        public void onSuccess (final boolean isBrowserAdTrackingNeeded,final String browserAdTrackingUrl)
		  {
			  // getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread,
			  // so the conversion is sent from a new thread.
			  new Thread( new Runnable() {
				  public void run()
				  {
					  AdManager adManager = new AdManager(cmc012.GetInstance());
					  String strAdId = "";
					  try
					  {
						  AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(cmc012.GetInstance());
						  // If the user has limited ad tracking, strAdId keeps its initial value
						  // and AdManager is switched to opt-out before the conversion is sent.
						  if ( !info.isLimitAdTrackingEnabled() )
						  {
							  strAdId = info.getId();
						  }
						  else
						  {
							  adManager.setOptout(true);
						  }
					  }
					  catch (IllegalStateException e)
					  {
						  // Each failure sends the name of the exception in place of the ID, so
						  // the conversion is still sent and the kind of failure is recorded.
						  strAdId = "IllegalStateException";
					  }
					  catch (GooglePlayServicesRepairableException e)
					  {
						  strAdId = "GooglePlayServicesRepairableException";
					  }
					  catch (IOException e)
					  {
						  strAdId = "IOException";
					  }
					  catch (GooglePlayServicesNotAvailableException e)
					  {
						  strAdId = "GooglePlayServicesNotAvailableException";
					  }
					  // The browser tracking URL from the launch callback is forwarded together
					  // with the ID.
					  adManager.sendConversion(browserAdTrackingUrl, strAdId);
				  }
			  }).start();
		  }

		  @Override
        public void onError(AdError adError)
		  {

		  }

	  });
  }

  public void SendTutorialComp()
  {
	  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GetInstance());
	  // The resend flag is committed before sending. If the process ends before onSuccess runs,
	  // resendTutorialComp finds the flag on the next onCreate and tries again.
	  sp.edit().putBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", true).commit();

	  CustomEvent customEvent = new CustomEvent("TUTORIAL_COMPLETE");
	  AdEventReporter reporter = new AdEventReporter(GetInstance());

	  // If the reporter already records the event as sent, nothing is sent and the flag stays set;
	  // resendTutorialComp then also skips the send on the next launch.
	  if (!reporter.isCustomEventSent(customEvent))
	  {
		  reporter.sendCustomEvent(customEvent, new AdEventReporter.OnSendCustomEventComplete() {

			  @Override
			  public void onSuccess() 
			  {
				  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GetInstance());
				  // Only a confirmed send clears the flag; onError leaves it in place for the next
				  // launch.
				  sp.edit().remove("TUTORIAL_COMPLETE_RESEND_REQUIRED").commit();
			  }

			  @Override
			  public void onError(AdError adError) {

			  }

		  });
	  }
  }
  
  /**
   * Called from onCreate; it repeats SendTutorialComp's send only when the resend flag is set and
   * the reporter does not record the event as sent.
   */
  private void resendTutorialComp()
  {
	  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GetInstance());
	  boolean resendRequired = sp.getBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", false);
	  if (resendRequired)
	  {
		  CustomEvent customEvent = new CustomEvent("TUTORIAL_COMPLETE");
		  AdEventReporter reporter = new AdEventReporter(GetInstance());
		  if (!reporter.isCustomEventSent(customEvent))
		  {
			  reporter.sendCustomEvent(customEvent, new AdEventReporter.OnSendCustomEventComplete() {

				  @Override
				  public void onSuccess() 
				  {
					  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GetInstance());
					  sp.edit().remove("TUTORIAL_COMPLETE_RESEND_REQUIRED").commit();
				  }

				  @Override
				  public void onError(AdError adError) {

				  }

			  });
		  }
	  }
  }
    
  // Trackingイベント
  public void SendResume(final String userID)
  {
    // mError is reset to 0 and sKPIsend is cleared before the send is posted. A caller polling
    // IsSendResume waits until either callback sets the flag again; after a failure, getError
    // returns the code registered for NETWORK_ERROR, or 1000.
    setError(0);
    sKPIsend = false;
    runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
      	ResumeEvent resumeEvent = new ResumeEvent();
      	resumeEvent.setUserId( userID );
      
      	AdEventReporter reporter = new AdEventReporter(cmc012.GetInstance());
      	reporter.sendAnalyticsEvent(resumeEvent, new AdEventReporter.OnSendAnalyticsEventComplete() {
      
      		@Override
      		public void onSuccess()
      		{
      			//成功 
      			sKPIsend = true;
      		}
      
      		@Override
      		public void onError(AdError adError)
      		{
      			//失敗
      			setErrorCode( "NETWORK_ERROR" );
      			sKPIsend = true;
      		}
      	});
      }
    });
  }
  /**
   * Reads the same sKPIsend flag as IsSendKPI, so the two sends share one completion flag and only
   * one of them can be tracked at a time.
   */
  public boolean IsSendResume()
  {
    return(sKPIsend);
  }
  public void SendKPI(String _pEventID)
  {
    setError(0);
    sKPIsend = false;
    // Copied into a final local so the anonymous runnable can capture it.
    final String _pEventIDCon = _pEventID;
  	runOnUiThread(new Runnable() { 
  		@Override 
  		public void run() 
  		{ 
  	  	AnalyticsEvent someEvent = new AnalyticsEvent( _pEventIDCon );
  
  	  	AdEventReporter reporter = new AdEventReporter(cmc012.GetInstance());
  	  	reporter.sendAnalyticsEvent(someEvent, new AdEventReporter.OnSendAnalyticsEventComplete() {
  	  
  	  		@Override
  	  		public void onSuccess()
  	  		{
  	  			//成功
  	  			sKPIsend = true;
  	  		}
  	  
  	  		@Override
  	  		public void onError(AdError adError)
  	  		{
  	  			//失敗
  	  			setErrorCode( "NETWORK_ERROR" );
  	  			sKPIsend = true;
  	  		}
  	  	});
  		} 
  	}); 
  }
  public boolean IsSendKPI()
  {
    return(sKPIsend);
  }
  
  // オファーウォール表示用
	public void ShowAdOfferwallC(String _UserID)
	{
		final String TrackingId = _UserID;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The offerwall is created once and kept in a static field; later calls only
				// update the tracking ID and show it again.
				if (mOfferwallC == null)
				{
					mOfferwallC = new AdOfferwall(
							cmc012.GetInstance(), AdUi.FrameId.A);
					mOfferwallC.setOnLeaveApplicationListener(
							new AdUi.OnLeaveApplicationListener() {
						@Override
						public void onLeaveApplication(AdUi adUi)
						{
						}
					});
				}
				mOfferwallC.setTrackingId( TrackingId );
				mOfferwallC.show();
			}
		});
	}		
	// オファーウォール表示用 _フリーC_の広告数チェック
	public void RefreshAdOfferwallC()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Does nothing before ShowAdOfferwallC has created the offerwall, and sAdOfferwall
				// then keeps its previous value.
				if (mOfferwallC != null)
				{
					mOfferwallC.refreshAd();
					// Reset before the asynchronous count, so IsOfferwall reads false until
					// onSuccess reports a count above zero; after an error it stays false.
					sAdOfferwall = false;
					mOfferwallC.getNumberOfAds(new AdOfferwall.OnGetNumberOfAdsComplete() {
					@Override
					public void onSuccess(int numberOfAds) 
					{
						if(numberOfAds > 0)
						{
							sAdOfferwall = true;
						}
					}
					
					@Override
					public void onError(AdError adError) 
					{
						//エラー
					}
					});
				}
			}
		});
	}
	public boolean IsOfferwall()
	{
		return(sAdOfferwall);
	}
  
  public void RegistLocalNotification(int _Id, int _TimeSec, String _Msg)
  {
		//設定時間
		Calendar _Calendar = Calendar.getInstance();
		_Calendar.setTimeInMillis( System.currentTimeMillis() );
		// The trigger time is now plus _TimeSec seconds, so 3600 fires one hour later; RTC_WAKEUP
		// wakes the device at that wall-clock time.
		_Calendar.add( Calendar.SECOND,_TimeSec );
		
		//インテントの作成
		Intent _Intent = new Intent( this,local_notification_receiver.class );
		// The type makes each ID's intent distinct under Intent.filterEquals, so alarms for
		// different IDs sharing request code 0 do not replace each other. Registering the same ID
		// again replaces the earlier alarm through FLAG_CANCEL_CURRENT.
		_Intent.setType( "LocalNotification:" + String.valueOf(_Id) );
		// These extras are read by local_notification_receiver when the alarm fires.
		_Intent.putExtra( "Ticker",_Msg );
		_Intent.putExtra( "Title",getString(R.string.app_name) );
		_Intent.putExtra( "Text",_Msg );
		_Intent.putExtra( "Id",_Id );
		final PendingIntent _ContentIntent =
			PendingIntent.getBroadcast( this,0,_Intent ,PendingIntent.FLAG_CANCEL_CURRENT );
		
		// Notificationのセット
        AlarmManager _AlarmManager =
            (AlarmManager)getSystemService( Context.ALARM_SERVICE );
        // On newer platform versions set is inexact, so the alarm can be delivered somewhat later
        // than the computed time.
        _AlarmManager.set( AlarmManager.RTC_WAKEUP, 
        		_Calendar.getTimeInMillis(),
            _ContentIntent );
    }
 
    /**
     * ローカルメッセージを削除する
     * @param _Id メッセージID
     * ・使い方
     * CancelLocalNotification( id )
     */
	//削除
    public void CancelLocalNotification(int _Id)
    {
        // インテントの作成
      final Intent _Intent = new Intent( this, local_notification_receiver.class );
      // This intent must match the one built in RegistLocalNotification, with the same receiver
      // class and type, for AlarmManager.cancel to find the alarm; extras play no part in the
      // match.
      _Intent.setType( "LocalNotification:" + String.valueOf(_Id) );
      PendingIntent _ContentIntent =
          PendingIntent.getBroadcast(
              this, 0, _Intent,PendingIntent.FLAG_CANCEL_CURRENT );
    
      // Notificationのキャンセル
      AlarmManager _AlarmManager = (AlarmManager)getSystemService( Context.ALARM_SERVICE );
      _AlarmManager.cancel(_ContentIntent);
    
      // Notificationのキャンセル
      NotificationManager _NotifyMng =
				 (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
      // Also removes a notification already shown under this ID, which covers an alarm that has
      // already fired.
      _NotifyMng.cancel(_Id);
    }
    //--------------------------------------------------------------------
    // ファイルダウンロード機能
    
    public void download_initialize()
    {
    	// Must run before the other download_ methods. Each of them dereferences mDownload and
    	// throws NullPointerException before this call or after download_finalize.
    	mDownload = new http_download();
    }
    public void download_finalize()
    {
    	mDownload = null;
    }
    public void download_set(String url,String fname)
    {
    	mDownload.download(url,fname);
    }
    public boolean download_isMoveEnd()
    {
    	return(mDownload.isMoveEnd());
    }
    public void download_setErrorCode(int _Code)
    {
    	mDownload.setErrorCode(_Code);
    }
    public int download_getErrorCode()
    {
    	return(mDownload.getErrorCode());
    }
    // コピーしたいテキストをクリップボードへ設定
    public void copyClipBoard(final String _Text)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	// Uses the older android.text.ClipboardManager, whose setText copies plain text;
            	// the work runs on the UI thread.
            	final android.text.ClipboardManager cm = 
            			(android.text.ClipboardManager)cmc012.this.getSystemService(Activity.CLIPBOARD_SERVICE);
            	cm.setText(_Text);
            }
        });
    }
    // ブラウザを開く
    public void openBrowser(final String _Url)
    {
    	runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(_Url));
                // startActivity throws ActivityNotFoundException if no app can open the URL.
                startActivity(intent);
            }
        });
    }
//--------------------------------------------------------------------    
    // テキストフィールド用	
    public void CreateTextField()
    {
    	// Called from SetUpTextField on the UI thread; the field spans the full width, wraps its
    	// height and is layered over the existing content by addContentView.
    	mTextField = new EditText(this);
    	mLayoutParam = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        // 生成したテキストエディットを追加する
        addContentView(mTextField, mLayoutParam);
        // ENTERキーが押されたら変更の終了扱いにする
        mTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returns true for a DONE action that has no key event, or for the key-down half of a
            // key event, and clears mEditing so IsEditTextField reports that input is finished;
            // key-up events and other actions return false.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// キーイベントが無い場合
                if (event == null) {
                	// 完了アクション
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                    	mEditing = false;
                    	return(true);
                    }
                }
                // Enterキーが押された
                else if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                	mEditing = false;
                	return(true);
                }

                // 特に処理無し
                return false;
            }
        });        
    }
    
 // テキストフィールドを表示させる
    public void SetUpTextField(final String _Text,final int _MaxLines,final int _MaxLength, final int _Type)
    {
    	// Set on the calling thread before the work is posted, so IsEditTextField returns true at
    	// once even though the field is built later on the UI thread.
    	mTextboxMaking = true;
    	runOnUiThread( new Runnable() { 
    		@Override 
    		public void run()
    		{
		    	if(mTextField == null)
		    	{
		    		CreateTextField();
		    	}
		    	// A _Type of 0 selects plain text input; any other value selects a numeric
		    	// keyboard.
		    	if(_Type == 0)
		    	{
		    		mTextField.setInputType(InputType.TYPE_CLASS_TEXT);
		    	}
		    	else
		    	{
		    		mTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
		    	}
		    	// 最大行数
		    	mTextField.setMaxLines(_MaxLines);
		    	// 最大文字数
		        InputFilter[] inputFilter = new InputFilter[] {
		                new InputFilter.LengthFilter(_MaxLength) // 最大文字数
		        };
		        // setFilters replaces all earlier filters, so only this call's limit applies; a
		        // _MaxLength of 8 caps input at eight characters, and setText below is cut by the
		        // same filter.
		        mTextField.setFilters(inputFilter);
		    	//テキスト
		        mTextField.setText(_Text); 
		        // フォーカスをつける
		        mTextField.setFocusable(true);
		        mTextField.setFocusableInTouchMode(true);
		        mTextField.requestFocus();
		        // キーボードを表示する
		        InputMethodManager inputMethodManager = (InputMethodManager)cmc012.this.getSystemService( Context.INPUT_METHOD_SERVICE);
		        inputMethodManager.showSoftInput(mTextField, 0);
		    	// テキストボックス表示
		    	SwowTextField();
		    	// This runs on the UI thread, where runOnUiThread runs its runnable at once, so
		    	// SwowTextField has already set mEditing to true before this flag drops and
		    	// IsEditTextField never reads false in between.
		    	mTextboxMaking = false;
    		} 
    	} );
    }    
    // テキストフィールドの文字列を取得
	public String GetTextFieldStr()
	{
		// The cast holds because an EditText's text is an Editable built as a
		// SpannableStringBuilder by default; the call throws NullPointerException if no field has
		// been created yet.
		SpannableStringBuilder sb = (SpannableStringBuilder) mTextField.getText();
		final String _Str = sb.toString();
		return( _Str );
	}
	// テキストフィールドの表示
	public void SwowTextField()
	{
		runOnUiThread( new Runnable() { 
    		@Override 
    		public void run() 
    		{ 
				// 編集可能状態にする
				mEditing = true;
		        mTextField.setVisibility( View.VISIBLE );
		        // キーボードを表示する
		        InputMethodManager imm = (InputMethodManager)cmc012.this.getSystemService( Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(mTextField, 0);
    		} 
    	} );
	}
	// テキストフィールドの非表示
	public void HideTextField()
	{
		runOnUiThread( new Runnable() { 
    		@Override 
    		public void run() 
    		{ 
    			// 編集不可能状態にする
    			mEditing = false;
    			mTextField.setVisibility( View.INVISIBLE );
    			// キーボードを隠す
    			InputMethodManager inputMethodManager = (InputMethodManager)cmc012.this.getSystemService( Context.INPUT_METHOD_SERVICE);
    			inputMethodManager.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
    			// After the keyboard is hidden, the decor view is reset to the system UI flags
    			// captured in onCreate.
    			if( mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
    			{
    				getWindow().getDecorView().setSystemUiVisibility( mUIVisible );
    			}        
    		} 
    	} );
	}
	// 編集中か取得用
	public boolean IsEditTextField()
	{
		// テキストボックス作成中は編集中として扱う
		if(mTextboxMaking)
		{
			return( true );
		}
		else
		{
			return( mEditing );
		}
	}
    
    //--------------------------------------------------------------------
    // WEB用
    
	public void InitWebView()
	{
		// createWebView builds the view but does not attach it; Show adds it to the content and
		// Hide removes it.
		runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
            	// WebView作成
            	createWebView();
            }
    	});
	}
	
	public void FinalWebView()
	{
		// Posts removeWebView to the UI thread; onDestroy also calls removeWebView directly.
		runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
            	// WebView削除
            	removeWebView();
            }
    	});
	}
	
	public void createWebView()
	{
		mWebIndicator = new ProgressDialog(this);
		mWebIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		// Until SetRect runs, these params have zero size, so a WebView shown before SetRect takes
		// up no space.
		mWebParam = new FrameLayout.LayoutParams(0, 0);
		mWebParam.gravity = Gravity.LEFT | Gravity.TOP;
		mWebView = new WebView(this);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		//まず表示しない
		mWebView.setVisibility(WebView.INVISIBLE);
		
		//JavaScript 無効
		mWebView.getSettings().setJavaScriptEnabled( false );
		// removeJavascriptInterface drops any interface registered under this name, and JavaScript
		// stays disabled for every page.
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		mWebView.setWebViewClient(
			new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon){
						// At the start of each page load the spinner is shown, loading is flagged,
						// and SetColor(0, 0, 0, 0) sets a fully transparent background, since
						// Color.argb gets alpha 0.
						mWebIndicator.show();
						
						mIsLoadWeb = true;
						SetColor(0, 0, 0, 0);
			    		if( mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			    		{
			    			getWindow().getDecorView().setSystemUiVisibility( mUIVisible );
			    		}
					}
				
					@Override
					public void onPageFinished(WebView view, String url){
						mWebIndicator.dismiss();
						
						mIsLoadWeb = false;
			    		if( mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
			    		{
			    			getWindow().getDecorView().setSystemUiVisibility( mUIVisible );
			    		}	
			    		
					}
				
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url){
						//wb_open付きのリンクは外部ブラウザで開く
						String param = Uri.parse(url).getQueryParameter("wb_open");
						if(param != null)
						{
							//停止
							view.stopLoading();
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
								Uri.parse(url));
							cmc012.this.startActivity(i);
							return(true);
						}
						else
						{
							return(super.shouldOverrideUrlLoading(view, url));
						}
					}
					@Override
                    public void onReceivedError(
                            WebView view, int errorCode, String description, String failingUrl)
                    {
						// On a load error the background becomes opaque white, Color.argb(255,
						// 255, 255, 255), in place of the transparent one set at page start.
						SetColor(255, 255, 255, 255);
                    }
		});
	}
	public void removeWebView()
	{
		// Every step is null-checked, so a second call, or a call before createWebView, changes
		// nothing.
		if( mWebView != null )
		{
			mWebView.setVisibility(WebView.INVISIBLE);
			// ビューを削除
			ViewGroup _View =
				(ViewGroup)findViewById(android.R.id.content);
			// removeView does nothing if Show never attached the view.
			_View.removeView(mWebView);
			// キャッシュ消去
			mWebView.clearCache(true);
			mWebView.stopLoading();
			mWebView.setWebViewClient( null );
			// destroy runs only after the view is detached and its client cleared. Because the
			// field is then null, later SetURL, SetColor, Show or Hide calls throw
			// NullPointerException on the UI thread.
			mWebView.destroy();
			mWebView = null;
		}
		if(mWebParam != null)
		{
			mWebParam = null;
		}
		if(mWebIndicator != null)
		{
			mWebIndicator.dismiss();
			mWebIndicator = null;
		}
	}	
	
	/// 矩形セット
	public void SetRect( final int _PosX,final int _PosY,final int _Width,final int _Height)
	{
		//サイズと座標
		runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
				// Only the top-left margins and the size are set. For example, SetRect(10, 20,
				// 300, 400) gives a 300x400 view placed 10 px from the left and 20 px from the
				// top; createWebView must run first because it creates mWebParam.
				mWebParam.setMargins(_PosX, _PosY,0, 0); 
				mWebParam.width  = _Width;
				mWebParam.height = _Height;
            }
    	});
	}
	/// URLセット
	public void SetURL( final String _URL )
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Throws NullPointerException on the UI thread if createWebView has not run.
				mWebView.loadUrl(new String(_URL));
			}
		});
	}
	// HTMLセット
	public void SetHTML( final String _HTML )
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null encoding means the HTML is not base64-encoded.
				mWebView.loadData(new String(_HTML), "text/html", null);
			}
		});
	}
	// 背景色設定
	public void SetColor( final int _ColR, final int _ColG, final int _ColB, final int _ColA)
	{
		runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
            	// Color.argb takes alpha first, so this method's R, G, B, A arguments are
            	// reordered; SetColor(255, 0, 0, 128) gives half-transparent red.
            	mWebView.setBackgroundColor(Color.argb(_ColA, _ColR, _ColG, _ColB));	//	RGB 
            	mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
            	if( mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
	    		{
	    			getWindow().getDecorView().setSystemUiVisibility( mUIVisible );
	    		}
            }
    	});
	}
	/// 表示
	public void Show()
	{
		runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
            	// Show must follow createWebView or Hide, because a view that already has a parent
            	// cannot be added to the content again.
            	mWebView.setVisibility(WebView.VISIBLE);
            	// 再描画
            	cmc012.this.addContentView(mWebView, mWebParam);
            }
    	});			
	}
	/// 非表示
	public void Hide()
	{
		runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
        		mWebView.setVisibility( WebView.INVISIBLE );
				
				ViewGroup _View =
						(ViewGroup)findViewById(android.R.id.content);
				// Detaching the view lets the next Show attach it again.
				_View.removeView(mWebView);
            }
    	});
	}
	/// キャッシュクリア
	public void Clear()
	{
		runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
				mWebView.clearCache(true);
            }
    	});
	}
  
	/// 読み込み中か取得
	public boolean IsLoading()
	{
		// Holds the result of the most recent onPageStarted or onPageFinished callback.
		return(mIsLoadWeb);
	}
	
//--------------------------------------------------------------------
	private enum LOGIN_STAT{ IDLE, REQUIRED, COMPLETE, CANCELED };
}
