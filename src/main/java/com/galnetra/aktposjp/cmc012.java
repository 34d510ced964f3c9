/*
 * Bridges a native game engine to Android services: it loads the native libraries and initialises
 * the engine, then exposes public methods the engine calls to report ad and analytics events,
 * schedule local notifications, run downloads, edit text, show an embedded web page and read back
 * results. Most calls that touch views post their work with runOnUiThread and return at once.
 * Callers therefore poll static or instance flags such as sKPIsend, sAdOfferwall, mPostSns,
 * mEditing and mIsLoadWeb to learn when that work has finished. Web view methods depend on
 * InitWebView having run first, and download methods depend on download_initialize.
 */
package com.galnetra.aktposjp;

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
import android.text.ClipboardManager;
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
	protected static final String TAG = "cmc012";

	//	ステータス関係
	private enum LOGIN_STAT {
		IDLE,					// 遷移していない(初期状態)
		REQUIRED,				// 遷移中
		COMPLETE,				// ログイン済み
		CANCELED,				// キャンセルされた
	};

	//-------------------------------------------
	//	static変数。タイトルからの設定用
	//-------------------------------------------
	static boolean mIsVisible = false;			// 前面、裏面判定
	/**
	 * The static flags below live for the whole process, not for one activity instance, so their
	 * values survive an activity being recreated.
	 */
	static boolean mGameStart = false;			// ゲームスタート

	static boolean mSendNotifi   = false;
	/**
	 * Last error code, written by setError and setErrorCode and read by getError; each KPI send
	 * resets it to 0, and a failed send sets the code registered for "NETWORK_ERROR", or 1000 if
	 * that name was never registered.
	 */
	static int mError            = 0;	// Network Error

	/**
	 * Created by download_initialize and cleared by download_finalize; every other download_
	 * method dereferences it, so they may only be called between those two.
	 */
	static http_download	   mDownload = null;    // ダウンロードコントロール

    //  システムUI表示状態
    static int mUIVisible = 0x0;
	/**
	 * Filled in onCreate; together with mUIVisible it lets later code restore the system UI flags
	 * captured at startup, but only on API 14 or newer, where getSystemUiVisibility exists.
	 */
	static int mSDKVer = 0;

    //  SNS
	static boolean mPostSns = true;

	//  KPI通信スレッド実行中
	static boolean sKPIsend        = true;

	//  AdMaker Offer
	static boolean sAdOfferwall = false;
	/**
	 * Created lazily on the first ShowAdOfferwallC and then reused; because it is static, it
	 * outlives any single activity instance.
	 */
	static AdOfferwall mOfferwallC;

	//  ネイティブライブラリ読み込み
	static
	{
		// Runs when the class is first loaded, before any native method below can be called; if
		// either library is missing, loading the class fails with UnsatisfiedLinkError.
		System.loadLibrary("sakasho");
		System.loadLibrary("application_jni");
	}

	//	エラーコードResource
	private HashMap<String, Integer> mErrorCode = new HashMap<String,Integer>();

	//-------------------------------------------
	//  テキストエディット制御
	//-------------------------------------------
	private static boolean mEditing = false;
	/**
	 * True from the moment SetUpTextField is called until its UI-thread work ends, which covers
	 * the gap before mEditing becomes true.
	 */
	private static boolean mTextboxMaking = false;
	/**
	 * Created once by CreateTextField and then reused, being only hidden and shown again;
	 * onDestroy drops the reference.
	 */
	private static EditText mTextField = null;
	private static ViewGroup.LayoutParams mLayoutParam = null;

    //-------------------------------------------
    //  ウェブビュー制御
    //-------------------------------------------
	private boolean			mIsLoadWeb = true;
	/**
	 * Exists only between createWebView and removeWebView; SetURL, SetHTML, SetColor, Show, Hide
	 * and Clear all dereference it without a null check.
	 */
	private WebView 		mWebView = null;
	private ProgressDialog 	mWebIndicator = null;
	private FrameLayout.LayoutParams 	mWebParam = null;

	//	ゲームシステムネイティブ呼び出し
	public static native void	native_init(Activity _Activity, AssetManager _Mgr);
	public static native void	ralnevan_platformlistener();
	/**
	 * Called on the back key; the native side decides how the app exits.
	 */
	public static native void	exit_appli();

	/**
	 * Order matters here: the native engine is initialised before the launch event and the
	 * tutorial resend are sent, and the keyboard is hidden last so it stays closed at launch.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        mSDKVer = android.os.Build.VERSION.SDK_INT;
        if(mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Saved so that HideTextField, SetColor and the web page callbacks can restore these
            // same flags after a keyboard or web view has changed them.
            mUIVisible = getWindow().getDecorView().getSystemUiVisibility();
        }

		mThis = this;

		//  UncaughtExceptionのハンドラ。ANR Crash対策
        Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");

        CritterCallback cb = new CritterCallback()
        {
            @Override public void onCritterDataReceived(CritterUserData userData)
            {
            	userData.crashedOnLastLoad();
            }
        };

        CritterUserDataRequest request = new CritterUserDataRequest(cb).requestDidCrashOnLastLoad();

        // Asks the crash reporter whether the previous run crashed; the callback reads that result
        // and does nothing further with it.
        request.makeRequest();

		//	ネイティブ側初期化
		native_init(this, this.getAssets() );

		//  プッシュ通知
        final Intent intent = this.getIntent();
        if( intent != null )
        {
            // Hands the launch intent to the push notification library so that a launch caused by
            // a tapped push is handled.
            SakashoPushNotification.onNewIntent( intent );
        }

		sendSertup();

		// AdMaker 配信 計測
		resendTutorialComp();

		//	起動時はキーボードを常に非表示にする
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onResume()
	{
		super.onResume();

        AdManager adManager = new AdManager(az_activity.GetInstance());

        // Uses getIntent, which onNewIntent updates, so a re-engagement link that arrives while
        // the activity is already running is reported here.
        adManager.sendReengagementConversion(getIntent());

        //	前面
		mIsVisible   = true;

	    NotificationManager _NotifyMng = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
	    // Clears every notification the app has shown once it comes to the foreground, including
	    // local ones scheduled by RegistLocalNotification.
	    _NotifyMng.cancelAll();
	}

	public void onPause()
	{
		super.onPause();

		//	背景へ
		mIsVisible  = false;

		//  キーボード表示を消す
		if (getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
			// Checking the focus first is needed because getCurrentFocus can be null, and the
			// window token comes from the focused view.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onStop()
	{
		super.onStop();
	}

	public void onRestart()
	{
		super.onRestart();
	}

	public void onDestroy()
	{
		mErrorCode = null;
		mTextField = null;
		// Detaches and destroys the web view before the activity is torn down; removeWebView
		// checks each field for null, so it is harmless when no web view was ever created.
		removeWebView();
		super.onDestroy();
	}

	public void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that the onResume after this call reports the new intent
		// and not the original launch intent.
		this.setIntent(intent);

		if( intent != null )
		{
            SakashoPushNotification.onNewIntent( intent );
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Only the back key is consumed; it is passed to the native exit routine, and any other
		// key returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			//  終了コール
			exit_appli();

			result = true;
		}

		return result;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000) {
			// PostSNS sets mPostSns to false when it launches a share screen; a result for request
			// code 1000 sets it back to true, so IsPostSNS reads false while that request is
			// outstanding.
			mPostSns = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//--------------------------------------------------
	//	画面を消灯させない設定
	//--------------------------------------------------
	public void setAutoSleep(boolean mode)
	{
		// true lets the screen sleep by clearing FLAG_KEEP_SCREEN_ON, and false keeps it on;
		// window flags are changed on the UI thread.
		if(mode == true)
		{
			runOnUiThread(new Runnable() {
				public void run()
				{
					mThis.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable() {
				public void run()
				{
					mThis.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}

	//--------------------------------------------------
	//	エラーコード設定
	//--------------------------------------------------
	public void registErrorCode(String _ErrStr, int _Code)
	{
		// Maps a name the native side uses to a numeric code; registering the same name again
		// overwrites the earlier code.
		mErrorCode.put(_ErrStr, _Code);
	}

	public void setErrorCode(String _ErrStr)
	{
		// The null check covers calls made after onDestroy has cleared the map; a missing or
		// unregistered name falls back to 1000.
		if(mErrorCode != null && mErrorCode.containsKey(_ErrStr) == true)
		{
			mError = mErrorCode.get(_ErrStr);
		}
		else
		{
			//	未登録
			mError = 1000;
		}
	}

	public void setError(int _Code)
	{
		mError = _Code;
	}

    public int getError()
    {
      return mError;
    }

	public void OpenUpdate(String _appID)
	{
		// Opens the store page for this app's own package name, so the _appID argument does not
		// affect the URL.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +  this.getPackageName()));
		startActivity(intent);
	}

	//-------------------------------------------
	//  Open Review
	//-------------------------------------------
	public void OpenReview()
	{
		LeadRating	_Rating = new LeadRating();
		_Rating.ShowDialog(this.getSupportFragmentManager());
	}

	public boolean IsReview()
	{
		// Reads true once the rating dialog is no longer showing, so callers can poll it after
		// OpenReview.
		return !LeadRating.isShow();
	}

	public int GetReviewResult()
	{
		return LeadRating.getSelectID();
	}

	//------------------------------------------------
	//  Share
	//------------------------------------------------
	public void PostSNS(String _title, String _mess, String _url)
	{
		if(PostMessageSNS.postMessage2ShareIntent(_title, _mess, _url, this) == true)
		{
			// A successful launch leaves mPostSns false until onActivityResult sees request code
			// 1000; if the share intent could not be started, it stays true.
			mPostSns = false;
		}
		else
		{
			mPostSns = true;
		}
	}

	public boolean IsPostSNS()
	{
		return mPostSns;
	}

	//------------------------------------------------
	//  ブラウザで招待ページを開く
	//------------------------------------------------
	public void BrowserInviter(String _wwwURL, String _message, String _imageURL, String _callbackURL)
	{
		// _wwwURL must already contain a query string, since every parameter is appended with "&";
		// each value is URL-encoded, so a message of "a b&c" becomes "a+b%26c".
		final StringBuilder url = new StringBuilder();

		url.append(_wwwURL);
		try
		{
			url.append("&content=").append(URLEncoder.encode(_message, "UTF-8"));
			url.append("&image_url=").append(URLEncoder.encode(_imageURL, "UTF-8"));
			url.append("&callback_url=").append(URLEncoder.encode(_callbackURL, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported on the platform, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url.toString()));
		startActivity(intent);
	}
	//------------------------------------------------
	//  Admaker
	//------------------------------------------------
    private void sendSertup()
    {
        // Reports the launch together with any deep-link URL from the launch intent; a plain
        // launch has no data, so getDataString returns null there.
        LaunchEvent launchEvent = new LaunchEvent();

        final Intent intent = this.getIntent();
        if( intent != null )
        {
            final String launchUrl = intent.getDataString();
            launchEvent.setLaunchUrl(launchUrl);
        }

        AdEventReporter reporter = new AdEventReporter(az_activity.GetInstance());
        reporter.sendLaunchEvent(launchEvent,
                                 new AdEventReporter.OnSendLaunchEventComplete()
        {
            @Override
            public void onSuccess(final boolean isBrowserAdTrackingNeeded, final String browserAdTrackingUrl)
            {
                // The advertising ID lookup blocks and cannot run on the main thread, so it is
                // done on a new background thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AdManager adManager = new AdManager(az_activity.GetInstance());

                        String adid;
                        try
                        {
                            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(az_activity.GetInstance());

                            // If the user limits ad tracking, an empty ID is sent and the ad
                            // manager is set to opt out; otherwise the real ID is sent.
                            if(!info.isLimitAdTrackingEnabled())
                            {
                                adid = info.getId();
                            }
                            else
                            {
                                adid = "";
                                adManager.setOptout(true);
                            }
                        }
                        catch (IllegalStateException e) {adid = "IllegalStateException";}
                        catch (GooglePlayServicesRepairableException e) {adid = "GooglePlayServicesRepairableException";}
                        catch (IOException e) {adid = "IOException";}
                        catch (GooglePlayServicesNotAvailableException e) {adid = "GooglePlayServicesNotAvailableException";}

                        // When the ID lookup fails, the name of the exception caught is sent in
                        // place of the ID, so the conversion is still reported.
                        adManager.sendConversion(browserAdTrackingUrl, adid);
                    }
                }).start();
            }
            @Override
            public void onError(final AdError error)
            {
            }
        });
    }

    public void SendTutorialComp()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GetInstance());
        // The resend flag is written with commit before the event is sent, so if the app dies
        // before the success callback, resendTutorialComp will send the event again on the next
        // onCreate.
        pref.edit().putBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", true).commit();

        CustomEvent customEvent = new CustomEvent("TUTORIAL_COMPLETE");
        AdEventReporter reporter = new AdEventReporter(az_activity.GetInstance());

        // The reporter's own record stops a duplicate send; the flag is cleared only in the
        // success callback, and onError leaves it set for a later retry.
        if (!reporter.isCustomEventSent(customEvent))
        {
            reporter.sendCustomEvent(customEvent, new AdEventReporter.OnSendCustomEventComplete()
            {
                @Override
                public void onSuccess()
                {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(az_activity.GetInstance());
                    sp.edit().remove("TUTORIAL_COMPLETE_RESEND_REQUIRED").commit();
                }

                @Override
                public void onError(AdError error)
                {
                }
            });
        }
    }

	private void resendTutorialComp()
	{
        // Retries a tutorial-complete event that SendTutorialComp persisted and never saw
        // confirmed; the default of false means nothing is sent on a normal launch.
        boolean resend = PreferenceManager.getDefaultSharedPreferences(GetInstance()).getBoolean("TUTORIAL_COMPLETE_RESEND_REQUIRED", false);

		if (resend)
		{
			CustomEvent customEvent = new CustomEvent("TUTORIAL_COMPLETE");
			AdEventReporter reporter = new AdEventReporter(az_activity.GetInstance());

			if (!reporter.isCustomEventSent(customEvent))
			{
				reporter.sendCustomEvent(customEvent, new AdEventReporter.OnSendCustomEventComplete()
				{
					@Override
					public void onSuccess()
					{
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(az_activity.GetInstance());
						sp.edit().remove("TUTORIAL_COMPLETE_RESEND_REQUIRED").commit();
					}

					@Override
					public void onError(AdError error)
					{
					}
				});
			}
		}
	}

	//-------------------------------------------
	//  KPIコール
	//-------------------------------------------
	public void SendResume(final String userID)
	{
		// The error is reset and sKPIsend is lowered on the calling thread before the send is
		// posted, so a poll of IsSendResume made right after this call already reads false.
		setError(0);
		sKPIsend = false;

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				ResumeEvent resumeEvent = new ResumeEvent();
				resumeEvent.setUserId(userID);

				AdEventReporter reporter = new AdEventReporter(az_activity.GetInstance());
				reporter.sendAnalyticsEvent(resumeEvent, new AdEventReporter.OnSendAnalyticsEventComplete()
				{
					@Override
					public void onSuccess()
					{
						sKPIsend = true;
					}

					@Override
					public void onError(AdError error)
					{
						// A failure still raises sKPIsend, so callers must check getError to tell
						// success from failure.
						setErrorCode("NETWORK_ERROR");
						sKPIsend = true;
					}
				});
			}
		});
	}
	/**
	 * Reads the same flag as IsSendKPI, so a resume send and a KPI send that overlap share a
	 * single completion signal.
	 */
	public boolean IsSendResume()
	{
		return sKPIsend;
	}

	/**
	 * Works like SendResume but sends a named analytics event without a user ID, and uses the same
	 * error and completion flags.
	 */
	public void SendKPI(final String _pEventID)
	{
		setError(0);
		sKPIsend = false;

		runOnUiThread(new Runnable()
		{
			public void run()
			{
				AnalyticsEvent someEvent = new AnalyticsEvent(_pEventID);

				AdEventReporter reporter = new AdEventReporter(az_activity.GetInstance());
				reporter.sendAnalyticsEvent(someEvent, new AdEventReporter.OnSendAnalyticsEventComplete()
				{
					@Override
					public void onSuccess()
					{
						sKPIsend = true;
					}

					@Override
					public void onError(AdError error)
					{
						setErrorCode("NETWORK_ERROR");
						sKPIsend = true;
					}
				});
			}
		});
	}
	public boolean IsSendKPI()
	{
		return sKPIsend;
	}

	//------------------------------------------------
	//  AdMaker Offerwall
	//------------------------------------------------
	public void ShowAdOfferwallC(final String _UserID)
	{
		// Creates the offerwall only once, then sets the tracking ID on every show, so a different
		// user ID replaces the previous one.
		runOnUiThread(new Runnable() {
			public void run()
			{
				if(mOfferwallC == null)
				{
					mOfferwallC = new AdOfferwall(GetInstance(), AdUi.FrameId.A);

					mOfferwallC.setOnLeaveApplicationListener(new AdUi.OnLeaveApplicationListener()
					{
						@Override
						public void onLeaveApplication(AdUi offerwall)
						{
						}
					});
				}
				mOfferwallC.setTrackingId(_UserID);
				mOfferwallC.show();
			}
		});
	}

	/**
	 * Does nothing if ShowAdOfferwallC has never run, and then sAdOfferwall keeps its old value.
	 */
	public void RefreshAdOfferwallC()
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				if(mOfferwallC != null)
				{
					mOfferwallC.refreshAd();
					// Lowered before the asynchronous count request, then raised only when at
					// least one ad comes back; a count of 0 or an error leaves it false.
					sAdOfferwall = false;

					mOfferwallC.getNumberOfAds(new AdOfferwall.OnGetNumberOfAdsComplete()
					{
						@Override
						public void onSuccess(int numberOfAds)
						{
						    if(numberOfAds > 0)
						    {
								sAdOfferwall = true;
						    }
						}

						@Override
						public void onError(AdError error)
						{

						}
					});
				}
			}
		});
	}

	public boolean IsOfferwall()
	{
		return sAdOfferwall;
	}

	//------------------------------------------------
	//  ローカル通知
	//------------------------------------------------
	public void RegistLocalNotification(int _Id,int _TimeSec, String _Msg)
	{
		//	端末の時間から計算
		Calendar _Calendar = Calendar.getInstance();
		// The fire time is now plus _TimeSec seconds in device time; for example, 3600 fires one
		// hour later and wakes the device, because RTC_WAKEUP is used.
		_Calendar.setTimeInMillis(System.currentTimeMillis());
		_Calendar.add(Calendar.SECOND, _TimeSec);

		//	遅延通知
		Intent _Intent = new Intent(this, local_notification_receiver.class);
	    // Intents that differ only in extras count as the same PendingIntent, but the type takes
	    // part in that match; so id 5 gives "LocalNotification:5" and keeps each id's alarm
	    // separate while request code 0 is shared.
	    _Intent.setType("LocalNotification:"+ String.valueOf(_Id));
	    _Intent.putExtra("Ticker", _Msg);
	    _Intent.putExtra("Title", getString(R.string.app_name));
	    _Intent.putExtra("Text", _Msg);
	    _Intent.putExtra("Id", _Id);

	    //	通知IDごとにTypeを分けて区別する
	    PendingIntent _ContentIntent = PendingIntent.getBroadcast(this, 0, _Intent, PendingIntent.FLAG_CANCEL_CURRENT);

	    AlarmManager _AlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	    // Registering the same id again cancels the previous PendingIntent and sets a new alarm,
	    // so only the latest time and message remain for that id.
	    _AlarmManager.set(AlarmManager.RTC_WAKEUP, _Calendar.getTimeInMillis(), _ContentIntent);
	}

	public void CancelLocalNotification(int _Id)
	{
		Intent _Intent = new Intent(this, local_notification_receiver.class);
		// Rebuilds an intent with the same component and type as RegistLocalNotification, so the
		// alarm manager's cancel matches the alarm scheduled for this id.
		_Intent.setType("LocalNotification:"+ String.valueOf(_Id));
	    PendingIntent _ContentIntent = PendingIntent.getBroadcast(this, 0, _Intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager _AlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		_AlarmManager.cancel(_ContentIntent);

		// 通知を出している場合にはそれも消す
		NotificationManager _NotifyMng = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
		// Also removes a notification already shown under the same numeric id.
		_NotifyMng.cancel(_Id);
	}

	//---------------------------------------------------------------
	// ダウンロード
	//---------------------------------------------------------------
	public void download_initialize()
	{
	    // Replaces any existing downloader without finishing it first.
	    mDownload = new http_download();
	}

	public void download_finalize()
	{
	    mDownload = null;
	}
	/**
	 * Hands the URL and file name to the downloader; progress is then polled through
	 * download_isMoveEnd.
	 */
	public void download_set( String url,  String fname )
	{
	    mDownload.download(url, fname);
	}
	public boolean download_isMoveEnd()
	{
	    return mDownload.isMoveEnd();
	}

	public void download_setErrorCode(int _Code)
	{
	    mDownload.setErrorCode( _Code );
	}

	public int download_getErrorCode()
	{
	    return mDownload.getErrorCode();
	}

	//---------------------------------------------------------------
	// Copy to ClipBoard
	//---------------------------------------------------------------
	public void copyClipBoard(final String _Text)
	{
		//	コピーを実行
		runOnUiThread(new Runnable() {
			public void run()
			{
		        // Uses the older text-only clipboard manager, which the system service still
		        // returns, and sets plain text.
		        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		        cm.setText(_Text);
			}
		});
	}

	//---------------------------------------------------------------
	// OpenBrowser
	//---------------------------------------------------------------
	public void openBrowser(final String _Url)
	{
		//	オープンを実行
		runOnUiThread(new Runnable() {
			public void run()
			{
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(_Url));
		        // Any URI scheme is passed to ACTION_VIEW; if no app can handle it, startActivity
		        // throws.
		        startActivity(intent);
			}
		});
	}

	//---------------------------------------------
	// TextField
	//---------------------------------------------
	public void CreateTextField()
	{
		//		キーボード入力時
		mTextField = new EditText(this);

		//  横幅いっぱい、高さは内容に合わせる
		mLayoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Adds the field to the content view at full width and content height, on top of the
		// existing content; this runs only once, because SetUpTextField calls it only while
		// mTextField is null.
		addContentView(mTextField, mLayoutParam);

		mTextField.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A soft keyboard's Done action arrives with a null event, and a hardware enter
				// arrives as a key event; either one, on key down, ends editing, but the field
				// stays visible until HideTextField.
				if(event==null)
				{
					if(actionId == EditorInfo.IME_ACTION_DONE)
					{
						//  エンターキー済み

						//				キーボード入力結束
						mEditing = false;
						return true;
					}
				}
				else
				{
					if(event.getAction() == KeyEvent.ACTION_DOWN)
					{
						//				キーボード入力結束
						mEditing = false;
						return true;
					}
				}

				return false;
			}
		});
	}

	//---------------------------------------------
	// SetUP TextField
	//---------------------------------------------
	public void SetUpTextField(String _Text, int _MaxLines, int _MaxLength, int _Type)
	{
		//		キーボード入力生成中
		mTextboxMaking = true;

		//	初期値と最大文字数
		runOnUiThread(new Runnable() {
			// mTextboxMaking was set before posting this runnable, so IsEditTextField reads true
			// even before this code runs.
			public void run()
			{
				if(mTextField == null)
				{
					CreateTextField();
				}

				// Type 0 gives a plain text keyboard, and any other value gives a numeric one.
				if(_Type == 0)
				{
					mTextField.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				else
				{
					mTextField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
				}

				mTextField.setMaxLines(_MaxLines);

				// The length filter replaces any earlier filters and limits the input to
				// _MaxLength characters.
				InputFilter[] inputFilter = {new InputFilter.LengthFilter(_MaxLength)};
				mTextField.setFilters(inputFilter);
				// Set after the filter, so an initial text longer than _MaxLength is also cut down
				// by the filter.
				mTextField.setText(_Text);

				mTextField.setFocusable(true);
				mTextField.setFocusableInTouchMode(true);
				mTextField.requestFocus();

				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mTextField, 0);

				//	表示
				SwowTextField();

				mTextboxMaking = false;
			}
		});
	}

	//---------------------------------------------
	// Get Text Field
	//---------------------------------------------
	public String GetTextFieldStr()
	{
		//	文字取得
		SpannableStringBuilder sb = (SpannableStringBuilder)mTextField.getText();
		// Requires that CreateTextField has already run, because it dereferences mTextField; it
		// returns the text with any styling spans dropped.
		String _Str = sb.toString();
		return _Str;
	}

	//---------------------------------------------
	// show TextField
	//---------------------------------------------
	public void SwowTextField()
	{
		//	キーボード表示
		runOnUiThread(new Runnable() {
			// Requires that mTextField exists; it is normally reached through SetUpTextField,
			// which creates the field first.
			public void run()
			{
				mEditing = true;
				mTextField.setVisibility(View.VISIBLE);
				//				キーボード表示
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mTextField, 0);
			}
		});
	}

	//---------------------------------------------
	// hide TextField
	//---------------------------------------------
	public void HideTextField()
	{
		//	キーボード非表示
		runOnUiThread(new Runnable() {
			public void run()
			{
				mEditing = false;
				// INVISIBLE keeps the field in the layout, so the same view is reused by the next
				// SetUpTextField.
				mTextField.setVisibility(View.INVISIBLE);

				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);

		        //  全画面表示
		        if(mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		        {
		            // Hiding the keyboard can change the system bars, so the flags captured at
		            // startup are restored here.
		            getWindow().getDecorView().setSystemUiVisibility(mUIVisible);
		        }
			}
		});

	}

	//---------------------------------------------
	// is Edit Textfiled
	//---------------------------------------------
	public boolean IsEditTextField()
	{
		// Reads true from the moment setup starts until the user finishes editing or HideTextField
		// runs.
		if(mTextboxMaking)
		{
			return true;
		}

		return mEditing;
	}

	//---------------------------------------------
	//  Webビューを用意
	//---------------------------------------------
    public void InitWebView()
    {
		runOnUiThread(new Runnable() {
			public void run()
			{
		        createWebView();
			}
		});
    }

	//---------------------------------------------
	//  Webビューを削除
	//---------------------------------------------
    public void FinalWebView()
    {
		runOnUiThread(new Runnable() {
			public void run()
			{
		        removeWebView();
			}
		});
    }

	//---------------------------------------------
	//  ウェブビューにする
	//---------------------------------------------
    public void createWebView()
    {
		// 読み込み用インジケーターを生成する
		mWebIndicator = new ProgressDialog(this);
		// The indicator is created here and later shown and dismissed by the page callbacks below.
		mWebIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// レイアウトパラメータを設定する
		mWebParam = new FrameLayout.LayoutParams(0,0);
		// The view starts at zero size in the top-left corner; SetRect must set its real position
		// and size before Show attaches it.
		mWebParam.gravity = Gravity.TOP | Gravity.LEFT;

		// 生成
		mWebView = new WebView(this);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		// 非表示で設定
		mWebView.setVisibility(View.INVISIBLE);

		// Javascriptを禁止する
		mWebView.getSettings().setJavaScriptEnabled(false);

		// Google JavaScriptインターフェースを削除する
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");

		//  Clientをリンク
		mWebView.setWebViewClient(new WebViewClient()
		{
			//  ロード開始
			@Override
			public void onPageStarted(final WebView _View, final String _URL,final Bitmap _Favicon)
			{
				// インジケータを表示する
				mWebIndicator.show();
				// mIsLoadWeb starts out true and returns to true on every page start, so IsLoading
				// reads true from creation until the first page finishes.
				mIsLoadWeb = true;

				//	背景透明
				SetColor(0, 0, 0, 0);

		        //  全画面表示
		        if(mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		        {
		            getWindow().getDecorView().setSystemUiVisibility(mUIVisible);
		        }
			}

			@Override
			public void onPageFinished(WebView _View, String _URL)
			{
				// インジケータを非表示にする
				mWebIndicator.dismiss();

				//	ロード完了
				mIsLoadWeb = false;

		        //  全画面表示
		        if(mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		        {
		            getWindow().getDecorView().setSystemUiVisibility(mUIVisible);
		        }
			}

			// ページ遷移を横取りする
			@Override
			public boolean shouldOverrideUrlLoading(WebView _View, String _URL)
			{
				boolean result = false;
				// ブラウザ起動
				String param = Uri.parse(_URL).getQueryParameter("wb_open");
				if (param != null)
				{
					//	元のページを止める
			 		_View.stopLoading( );

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_URL));
					startActivity(i);
					result = true;
				}
				else
				{
					// Other links return the default result and load inside the web view.
					result = super.shouldOverrideUrlLoading(_View, _URL);
				}

				return result;
			}

			// エラー時
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
			{
				//	とりあえず白く
				SetColor(255, 255, 255, 255);
			}
		});
    }

	//---------------------------------------------
	//  ウェブビューを削除
	//---------------------------------------------
	public void removeWebView()
	{
		// Every step is guarded by a null check, so calling this twice, or before createWebView,
		// does nothing.
		if(mWebView != null)
		{
			// 非表示に戻す
			mWebView.setVisibility(View.INVISIBLE);

			ViewGroup _View = (ViewGroup)findViewById(android.R.id.content);
			// removeView does nothing when Hide has already detached the view.
			_View.removeView(mWebView);

			mWebView.clearCache(true);
			mWebView.stopLoading();
			// Unhooked before destroy so the client's callbacks cannot use the indicator after it
			// has been released below.
			mWebView.setWebViewClient(null);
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

	//---------------------------------------------
	//  ウェブビューの位置、サイズを決める
	//---------------------------------------------
	public void SetRect(final int _PosX, final int _PosY, final int _Width, final int _Height)
	{
		// Mutates the same params object that Show passes to addContentView; the margins set the
		// top-left position, in pixels, relative to the content view.
		runOnUiThread(new Runnable() {
			public void run()
			{
				//	Webの位置、サイズの決定
				mWebParam.setMargins( _PosX, _PosY, 0, 0);
				mWebParam.width       = _Width;
				mWebParam.height      = _Height;
			}
		});
	}

	//---------------------------------------------
	//  指定URLで表示
	//---------------------------------------------
	public void SetURL(final String _URL)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				//	URLを開く
				mWebView.loadUrl( new String(_URL) );
			}
		});
	}

	//---------------------------------------------
	//  指定HTMLを設定
	//---------------------------------------------
	public void SetHTML(final String _HTML)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				//	HTMLを開く
				mWebView.loadData(new String(_HTML), "text/html", null);
			}
		});
	}

	//---------------------------------------------
	//  色指定
	//---------------------------------------------
	public void SetColor(final int _ColR, final int _ColG, final int _ColB, final int _ColA)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				// Arguments arrive as R, G, B, A but Color.argb takes alpha first, so
				// SetColor(0,0,0,0) gives 0x00000000, which is fully transparent.
				mWebView.setBackgroundColor(Color.argb(_ColA, _ColR, _ColG, _ColB) );

				// Sets software rendering on the web view every time a colour is applied.
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		        //  全画面表示
		        if(mSDKVer >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		        {
		            getWindow().getDecorView().setSystemUiVisibility(mUIVisible);
		        }
			}
		});
	}

	//---------------------------------------------
	//  Webビューを表示
	//---------------------------------------------
	public void Show()
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				//	表示状態へ
				mWebView.setVisibility(View.VISIBLE);

				// Attaches the view to the content frame with the params from SetRect; Hide
				// detaches it again, so a later Show can attach it anew.
				addContentView(mWebView, mWebParam);
			}
		});
	}

	//---------------------------------------------
	//  Webビューを非表示
	//---------------------------------------------
	public void Hide()
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				//  非表示にする
				mWebView.setVisibility(View.INVISIBLE);

				// Webビューを削除する
				ViewGroup _View = (ViewGroup)findViewById(android.R.id.content);
				// Only detaches the view, which keeps it and its loaded page for the next Show;
				// removeWebView is the call that destroys it.
				_View.removeView(mWebView);
			}
		});
	}

	//---------------------------------------------
	//  Webビューのキャッシュを削除
	//---------------------------------------------
	public void Clear()
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				// Clears the web view's cache, disk files included, but leaves the page on screen
				// as it is.
				mWebView.clearCache(true);
			}
		});
	}

	//---------------------------------------------
	//  Webビューがロード中か
	//---------------------------------------------
	public boolean IsLoading()
	{
		// Read from the caller's thread, while the web view callbacks write it on the UI thread.
		return mIsLoadWeb;
	}
}
