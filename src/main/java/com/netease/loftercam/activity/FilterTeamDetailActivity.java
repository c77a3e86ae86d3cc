/*
 * Shows one filter team's detail screen: it fetches the team's data on a background task, fills
 * the pager, names, like count, author and contact icons, and lets the user like the team, open
 * author contacts and download its filters. Download and like flags are read from default
 * SharedPreferences in onCreate and written back in onPause. A download runs on a worker thread
 * while a Timer polls the downloader's progress and posts message codes to a main-thread Handler,
 * so downloadProgress, downloading and downloaded are shared across threads. LoadDetailTask fills
 * teamData, author, contacts and filters in the background, and showResult reads them on the main
 * thread.
 */
package com.netease.loftercam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.loftercam.adapter.ViewListPagerAdapter;
import com.netease.loftercam.entity.filters.FilterAuthor;
import com.netease.loftercam.entity.filters.FilterContact;
import com.netease.loftercam.entity.filters.FilterDownloader;
import com.netease.loftercam.entity.filters.FilterItem;
import com.netease.loftercam.entity.filters.FilterTeam;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.HttpUtils;
import com.netease.loftercam.utils.NetworkUtils;
import com.netease.loftercam.utils.StatusBarUtils;
import com.netease.loftercam.widget.CustomProgressDialog;
import com.netease.mobidroid.DATracker;
import com.netease.ttsbk.activity.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the intent extra "aft_id"; without it the id is 0, which is still used for the
 * preference keys, the detail request and the tracked event names.
 */
public class FilterTeamDetailActivity extends Activity {

	// 下载进度
	private final static int MSG_DOWNLOAD_PROGRESS = 4657;
	// 下载错误
	private final static int MSG_DOWNLOAD_FAILED = 4658;
	// 下载成功
	private final static int MSG_DOWNLOAD_SUCCESS = 4659;
	// 获取服务器信息失败
	private final static int MSG_LOAD_DETAIL_FAILED = 4660;
	
	// 下载计时器
	private Timer downloadTimer;
	// 进度
	private int downloadProgress;
	
	private TextView downloadCountView;
	// 模块
	private List<FilterItem> filters;
	// 作者
	private FilterAuthor author;
	// 联系方式
	private List<FilterContact> contacts;
	// 写真类
	private FilterTeam teamData;
	// 滚动控件
	private ViewPager viewPager;
	// 点点
	private ImageView[] pointImages;
	// 模块名字
	private TextView modelNameView;
	// 记录点点指向
	private int currentPage = 0;
	// 写真名字
	private TextView filterNameView;
	// 写真说明
	private TextView filterDesView;
	// 点赞控件
	private ImageView likeImage;
	// 是否赞
	private boolean liked = false;
	// 赞数量
	private int likeCount = 0;
	// 赞数量控件
	private TextView likeNumView;
	// 作者头像
	private ImageView authorHeadView;
	// 作者名字
	private TextView authorNameView;
	// 作者说明
	private TextView authorDesView;
	// 微博图标
	private ImageView weiboIcon;
	// 微信图标
	private ImageView wechatIcon;
	// Lofter图标
	private ImageView lofterIcon;
	// 按钮
	private Button downloadButton;
	// 进度条
	private ProgressBar progressBar;
	// 对话框
	private CustomProgressDialog loadingDialog;
	// 下载控制
	private FilterDownloader downloader;
	// 是否下载完成
	private boolean downloaded = false;
	/**
	 * True from startDownload until the handler gets a failure or success message; while it is
	 * set, leaving the screen needs a confirmation dialog.
	 */
	private boolean downloading = false;
	// 写真ID
	private int filterTeamId;

	// 偏好设置编辑器
	private SharedPreferences.Editor prefsEditor;
	// 下载键
	private StringBuilder downloadKey;
	// 赞键
	private StringBuilder likeKey;
	// 联系人
	private SparseArray<String> contactAccounts;

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * every message runs there; the timer and network threads post only bare message codes, and
	 * progress travels through the shared downloadProgress field instead.
	 */
	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_PROGRESS:
				// Reads the value last written by the timer thread rather than anything carried in
				// the message.
				progressBar.setProgress(downloadProgress);
				downloadButton.setText("下载中...");
				break;
			case MSG_DOWNLOAD_FAILED:
				downloadButton.setText("下载失败, 重新下载");
				// downloadTimer is null if no download has yet created a timer, so it is checked
				// before cancelling.
				if (downloadTimer != null) {
					downloadTimer.cancel();
				}
				progressBar.setProgress(0);
				downloading = false;
				// Makes the button clickable again so the same button starts a new download.
				downloadButton.setClickable(true);
				break;
			case MSG_DOWNLOAD_SUCCESS:
				// Only the in-memory flag changes here; it reaches the preferences in onPause.
				downloaded = true;
				downloading = false;
				downloadButton.setText("使用");
				downloadButton.setClickable(true);
				// The event name ends with the team id, so each team gets its own counter, unlike
				// the id-less event sent in onDownloadClick.
				DATracker.getInstance().trackEvent(
						"滤镜下载次数" + String.valueOf(filterTeamId));
				break;
			case MSG_LOAD_DETAIL_FAILED:
				Toast.makeText(FilterTeamDetailActivity.this, "获取服务器信息失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_team_detail_layout);
		StatusBarUtils
				.applyStatusBar(this);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (preferences != null) {
			prefsEditor = preferences.edit();
		}
		filterTeamId = getIntent().getIntExtra("aft_id", 0);
		// Keys are the id plus a suffix, e.g. id 12 gives "12_download" and "12_like".
		downloadKey = new StringBuilder().append(filterTeamId).append(
				"_download");
		// Both flags must be read before initViews, which picks the button text and like icon from
		// them.
		downloaded = preferences.getBoolean(downloadKey.toString(), false);
		likeKey = new StringBuilder().append(filterTeamId).append("_like");
		liked = preferences.getBoolean(likeKey.toString(), false);
		initViews();
		// Without a network the task never runs, so showResult never fills the fields and contact
		// clicks stay inert because contactAccounts stays null.
		if (NetworkUtils.isNetworkAvailable(this)) {
			teamData = new FilterTeam();
			new LoadDetailTask().execute(filterTeamId);
		} else {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		}
		// 用户行为收集
		DATracker.getInstance().trackEvent(
				"滤镜详情页浏览次数" + String.valueOf(filterTeamId));
	}

	// 有用户行为收集
	@Override
	protected void onResume() {
		DATracker.getInstance().resume();
		super.onResume();
	}

	// 有用户行为收集
	@Override
	protected void onPause() {
		// 保存结果
		if (prefsEditor != null) {
			// Saving on every pause stores a finished download or a toggled like whenever the
			// screen leaves the foreground; commit writes synchronously.
			prefsEditor.putBoolean(downloadKey.toString(), downloaded);
			prefsEditor.putBoolean(likeKey.toString(), liked);
			prefsEditor.commit();
		}
		// The tracker is closed on each pause and resumed on each resume, pairing with onResume.
		DATracker.getInstance().close();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// While a download is running, back opens a confirm dialog: confirm dismisses and finishes
		// the activity, cancel only dismisses; this matches the back button handling in
		// clickListener.
		if (downloading) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View downloadBackView = inflater.inflate(
					R.layout.alert_dialog_filter_teams_details_back, null);
			final AlertDialog dialog = new AlertDialog.Builder(this,R.style.dialog)
					.create();
			// Zero spacing lets the inflated layout fill the dialog without extra padding.
			dialog.setView(downloadBackView, 0, 0, 0, 0);
			dialog.show();
			TextView confirmView = (TextView) downloadBackView
					.findViewById(R.id.tvDownloadConfirm);
			TextView cancelView = (TextView) downloadBackView
					.findViewById(R.id.tvDownloadCancel);
			TextView warningView = (TextView) downloadBackView
					.findViewById(R.id.tvDownloadWarning);
			FontUtils.applyFont(FilterTeamDetailActivity.this,
					"fonts/tiny0ypK6U.ttf", warningView);
			FontUtils.applyFont(FilterTeamDetailActivity.this,
					"fonts/tiny0ypK6U.ttf", confirmView);
			FontUtils.applyFont(FilterTeamDetailActivity.this,
					"fonts/tiny0ypK6U.ttf", cancelView);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	private void initViews() {
		ImageView back = (ImageView) findViewById(R.id.filter_team_detail_back_btn);
		viewPager = (ViewPager) findViewById(R.id.filter_team_detail_viewpager);
		modelNameView = (TextView) findViewById(R.id.filter_team_detail_model_name);
		filterNameView = (TextView) findViewById(R.id.filter_team_detail_filter_name);
		filterDesView = (TextView) findViewById(R.id.filter_team_detail_filter_des);
		RelativeLayout likeLayout = (RelativeLayout) findViewById(R.id.filter_team_detail_like_layout);
		likeImage = (ImageView) findViewById(R.id.filter_team_detail_like);
		likeNumView = (TextView) findViewById(R.id.filter_team_detail_like_num);
		authorHeadView = (ImageView) findViewById(R.id.filter_team_detail_author_head);
		authorNameView = (TextView) findViewById(R.id.filter_team_detail_author_name);
		authorDesView = (TextView) findViewById(R.id.filter_team_detail_author_des);
		downloadButton = (Button) findViewById(R.id.filter_team_detail_download);
		progressBar = (ProgressBar) findViewById(R.id.filter_team_detail_progressBar);
		downloadCountView = (TextView) findViewById(R.id.tvDownloadData);
		lofterIcon = (ImageView) findViewById(R.id.ivAuthorLofter);
		wechatIcon = (ImageView) findViewById(R.id.ivAuthorWechat);
		weiboIcon = (ImageView) findViewById(R.id.ivAuthorWeibo);
		TextView contactView = (TextView) findViewById(R.id.tvContactWay);
		TextView wechatView = (TextView) findViewById(R.id.tvWechat);
		TextView weiboView = (TextView) findViewById(R.id.tvWeibo);
		TextView lofterView = (TextView) findViewById(R.id.tvLofter);
		// 字体
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/largeSize.ttf", filterNameView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", filterDesView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", authorNameView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", authorDesView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", downloadCountView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", contactView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", wechatView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", weiboView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", lofterView);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", downloadButton);
		FontUtils.applyFont(FilterTeamDetailActivity.this,
				"fonts/tiny0ypK6U.ttf", modelNameView);
		// The downloaded state changes only the button text and progress bar background; the click
		// handler checks the flag again.
		if (downloaded) {
			downloadButton.setText("使用");
			progressBar
					.setBackgroundResource(R.drawable.filter_team_detail_progress_loading);
		}
		if (liked) {
			likeImage.setBackgroundResource(R.drawable.filter_team_detail_like_pressed);
		} else {
			likeImage.setBackgroundResource(R.drawable.filter_team_detail_like_normal);
		}
		// Contact icons start disabled and are enabled by showResult only for contact kinds the
		// server returned, so disabled icons deliver no clicks.
		lofterIcon.setEnabled(false);
		wechatIcon.setEnabled(false);
		weiboIcon.setEnabled(false);
		// One listener serves all six views and dispatches on the view id.
		downloadButton.setOnClickListener(clickListener);
		likeLayout.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		wechatIcon.setOnClickListener(clickListener);
		weiboIcon.setOnClickListener(clickListener);
		lofterIcon.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 下载
			case R.id.filter_team_detail_download:
				onDownloadClick();
				break;
			// 点赞
			case R.id.filter_team_detail_like_layout:
				toggleLike();
				break;
			// 微博
			case R.id.ivAuthorWeibo:
				// The indices 0, 1 and 2 are the same keys showResult uses when it fills
				// contactAccounts.
				openContact(0);
				break;
			// 微信
			case R.id.ivAuthorWechat:
				openContact(1);
				break;
			// Lofter
			case R.id.ivAuthorLofter:
				openContact(2);
				break;
			// 返回
			case R.id.filter_team_detail_back_btn:
				// Same confirmation flow as onBackPressed, so the on-screen back button and the
				// system back key behave alike during a download.
				if (downloading) {
					LayoutInflater inflater = LayoutInflater.from(FilterTeamDetailActivity.this);
					View downloadBackView = inflater.inflate(
							R.layout.alert_dialog_filter_teams_details_back, null);
					final AlertDialog dialog = new AlertDialog.Builder(FilterTeamDetailActivity.this, R.style.dialog)
							.create();
					dialog.setView(downloadBackView, 0, 0, 0, 0);
					dialog.show();
					TextView confirmView = (TextView) downloadBackView
							.findViewById(R.id.tvDownloadConfirm);
					TextView cancelView = (TextView) downloadBackView
							.findViewById(R.id.tvDownloadCancel);
					TextView warningView = (TextView) downloadBackView
							.findViewById(R.id.tvDownloadWarning);
					FontUtils.applyFont(FilterTeamDetailActivity.this,
							"fonts/tiny0ypK6U.ttf", warningView);
					FontUtils.applyFont(FilterTeamDetailActivity.this,
							"fonts/tiny0ypK6U.ttf", confirmView);
					FontUtils.applyFont(FilterTeamDetailActivity.this,
							"fonts/tiny0ypK6U.ttf", cancelView);
					cancelView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					confirmView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 打开联系方式
	 */
	private void openContact(int index) {
		// contactAccounts is null until showResult runs, so clicks before the detail arrives do
		// nothing.
		if (contactAccounts != null) {
			switch (index) {
			// 打开微博
			case 0:
				openWeibo();
				break;
			// 打开微信
			case 1:
				// This contact kind opens nothing; its account is copied to the clipboard under a
				// label and a toast tells the user.
				ClipboardManager cmb = (ClipboardManager) this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("摄影师微信帐号",
						contactAccounts.get(1));
				cmb.setPrimaryClip(clip);
				Toast.makeText(FilterTeamDetailActivity.this, "微信帐号已复制到粘贴板",
						Toast.LENGTH_SHORT).show();
				break;
			// 打开Lofter
			case 2:
				// The stored account is used as a host and path; prefixing the scheme makes the
				// address that PopularizedWebActivity opens, with source code 3 as in openWeibo.
				String lofterUrl = "http://"
						+ contactAccounts.get(2);
				Intent intent = new Intent(
						FilterTeamDetailActivity.this,
						PopularizedWebActivity.class);
				intent.putExtra("source_activity", 3);
				intent.putExtra("author_weibo_url", lofterUrl);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 打开微博
	 */
	private void openWeibo() {
		// showResult stores this entry as account + "$" + account id; the "$" is escaped because
		// split takes a regex, and limit -1 keeps trailing empty parts, so "name$12345" splits to
		// ["name", "12345"] and index 1 gives the id in the path.
		String url = "http://weibo.com/"
				+ contactAccounts.get(0).split("\\$", -1)[1]
				+ "?from=myfollow_all";
		Intent intent = new Intent(FilterTeamDetailActivity.this,
				PopularizedWebActivity.class);
		intent.putExtra("source_activity", 3);
		intent.putExtra("author_weibo_url", url);
		startActivity(intent);
	}

	/**
	 * 点赞
	 */
	private void toggleLike() {
		// The icon and count change at once, before the server call; LikeTask then sends -1 or +1
		// on its own thread, and its result never changes the local state.
		if (liked) {
			liked = false;
			likeImage.setBackgroundResource(R.drawable.filter_team_detail_like_normal);
			likeCount--;
			likeNumView.setText(String.valueOf(likeCount));
			new LikeTask(filterTeamId, -1).start();
		} else {
			liked = true;
			likeImage.setBackgroundResource(R.drawable.filter_team_detail_like_pressed);
			likeCount++;
			likeNumView.setText(String.valueOf(likeCount));
			new LikeTask(filterTeamId, 1).start();
		}
	}

	private String buildAddHotQuery(int filterTeamId, int incrementHot) {
		// The device id comes from TelephonyManager, which needs the phone-state permission; it is
		// sent with the like change.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = manager.getDeviceId();
		Uri.Builder builder = new Uri.Builder()
				.appendQueryParameter("aft_id", String.valueOf(filterTeamId))
				.appendQueryParameter("add_hot", String.valueOf(incrementHot))
				.appendQueryParameter("h_imei", imei)
				.appendQueryParameter("h_sys", "0");
		// For id 12 and +1 this yields "aft_id=12&add_hot=1&h_imei=<device id>&h_sys=0",
		// percent-encoded where needed.
		return builder.build().getEncodedQuery();
	}

	public void reportHot(int filterTeamId, int incrementHot) {
		try {
			// The request runs on the caller's thread; here that is always a LikeTask thread,
			// never the main thread.
			HttpUtils.request(
					"http://api.photo-app.example/Server/AddHot",
					buildAddHotQuery(filterTeamId, incrementHot));
		} catch (Exception ex) {
			// Failures are only printed, so a like that fails to reach the server stays shown
			// locally.
			ex.printStackTrace();
		}

	}

	private void onDownloadClick() {
		// Once downloaded, the button means "use": the activity returns RESULT_FIRST_USER to its
		// caller and closes.
		if (!downloaded) {
			DATracker.getInstance().trackEvent("滤镜下载次数");
			if (NetworkUtils.isNetworkAvailable(this)) {
				// On Wi-Fi the download starts at once; on any other connection a dialog asks
				// first, and only its confirm button starts it.
				if (NetworkUtils.isWifiConnected(this)) {
					startDownload();
				} else {
					LayoutInflater inflater = LayoutInflater
							.from(FilterTeamDetailActivity.this);
					View internetDialogView = inflater.inflate(
							R.layout.alert_dialog_filter_teams_details_internet, null);
					final AlertDialog dialog = new AlertDialog.Builder(FilterTeamDetailActivity.this, R.style.dialog)
							.create();
					dialog.setView(internetDialogView, 0, 0, 0, 0);
					dialog.show();
					TextView confirmView = (TextView) internetDialogView
							.findViewById(R.id.tvInternetConfirm);
					TextView cancelView = (TextView) internetDialogView
							.findViewById(R.id.tvInternetCancel);
					TextView warningView = (TextView) internetDialogView
							.findViewById(R.id.tvInternetWarning);
					TextView warningView_s = (TextView) internetDialogView
							.findViewById(R.id.tvInternetWarning_s);
					FontUtils.applyFont(FilterTeamDetailActivity.this,
							"fonts/tiny0ypK6U.ttf", warningView);
					FontUtils.applyFont(FilterTeamDetailActivity.this,
							"fonts/tiny0ypK6U.ttf", warningView_s);
					FontUtils.applyFont(FilterTeamDetailActivity.this,
							"fonts/tiny0ypK6U.ttf", confirmView);
					FontUtils.applyFont(FilterTeamDetailActivity.this,
							"fonts/tiny0ypK6U.ttf", cancelView);
					cancelView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					confirmView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startDownload();
						}
					});
				}
			} else {
				Toast.makeText(FilterTeamDetailActivity.this, "请确保网络连接已连接",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
	}

	/**
	 * 下载
	 */
	private void startDownload() {
		// These are set before the worker starts so a second tap cannot start another download and
		// back navigation asks for confirmation at once.
		downloading = true;
		downloadButton.setText("开始下载");
		downloadButton.setClickable(false);
		// The downloader gets the filter list parsed by LoadDetailTask and the handler, so it can
		// post messages to the main thread.
		downloader = new FilterDownloader(
				FilterTeamDetailActivity.this, filters, handler);
		new Thread() {
			@Override
			public void run() {
				// The timer is created only after download() returns on this worker thread, so
				// polling begins at that point.
				downloader.download();
				downloadTimer = new Timer();
				downloadTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Progress is a fraction scaled to percent and truncated, e.g. 0.473
						// becomes 47.
						int progress = (int) (downloader.getProgress() * 100.0);
						// The shown value only grows: a lower reading leaves downloadProgress
						// unchanged, so the bar never moves backwards.
						if (progress > downloadProgress) {
							downloadProgress = progress;
						}
						// The first tick runs at once (delay 0), then every 200 ms.
						handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
						// At 100 the timer stops itself, the success message goes to the handler
						// and completion is reported to the server from this timer thread.
						if (downloadProgress >= 100) {
							downloadTimer.cancel();
							handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
							// 通知服务器下载完成
							reportDownloadOver(filterTeamId);
						}
					}
				}, 0, 200);
			}
		}.start();
	}

	private String buildDownloadOverQuery(int filterTeamId) {
		// Builds only "aft_id=<id>", e.g. "aft_id=12"; requestDetail reuses it because the detail
		// request takes the same single parameter.
		Uri.Builder builder = new Uri.Builder().appendQueryParameter("aft_id",
				String.valueOf(filterTeamId));
		return builder.build().getEncodedQuery();
	}

	public void reportDownloadOver(int filterTeamId) {
		try {
			// Called on the timer thread; an error is printed and otherwise ignored, so the local
			// success state stays.
			HttpUtils.request(
					"http://api.photo-app.example/Server/FilterTeamDownOver",
					buildDownloadOverQuery(filterTeamId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Moves the dot indicator first, then shows the selected filter's name above the
			// pager.
			setCurrentPoint(position);
			if(filters != null && filters.get(position) != null){
				modelNameView.setText(filters.get(position).getName());
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	

	private void initPointIndicator(int size) {
		LinearLayout pointLayout = (LinearLayout) findViewById(R.id.filter_team_detail_point_layout);
		// The array always gets one slot per page, but dots are created only for more than one
		// page, so a single filter shows none.
		pointImages = new ImageView[size];
		if (size > 1) {
			for (int i = 0; i < size; i++) {
				pointImages[i] = new ImageView(this);
				pointLayout.addView(pointImages[i], i);
				pointImages[i].setEnabled(true);
				pointImages[i].setBackgroundResource(R.drawable.guide_point);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels: 20 to the left of each dot and 20 below it.
				lp.setMargins(20, 0, 0, 20);
				pointImages[i].setLayoutParams(lp);
				// 绑定索引
				pointImages[i].setTag(i);
			}
			// The first page starts selected; a selected dot is marked by setEnabled(false).
			currentPage = 0;
			pointImages[currentPage].setEnabled(false);
		}
	}

	private void setCurrentPoint(int position) {
		// Out-of-range and unchanged positions are ignored; with one page the only position equals
		// currentPage, so the empty indicator is never touched.
		if (position < 0 || position > (filters.size() - 1)
				|| currentPage == position) {
			return;
		}
		// Swaps the marker, e.g. moving from 0 to 2 disables dot 2, re-enables dot 0 and sets
		// currentPage to 2.
		pointImages[position].setEnabled(false);
		pointImages[currentPage].setEnabled(true);
		currentPage = position;
	}

	/**
	 * 获取详情
	 */
	private class LoadDetailTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new CustomProgressDialog(
					FilterTeamDetailActivity.this,R.style.dialog);
			loadingDialog.setMessage("加载中...");
			// Cancelling only hides the dialog; the task keeps running and still calls showResult.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Both the request and the parsing run off the main thread; parsing writes activity
			// fields that onPostExecute reads afterwards on the main thread.
			String result = requestDetail(params[0]);
			parseDetail(result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		/**
		 * 返回结果后显示
		 */
		protected void showResult(Void result) {
			// teamData is set in onCreate before the task starts, so its fields are shown even
			// when parsing failed and left them unset.
			loadingDialog.dismiss();
			if (teamData != null) {
				filterNameView.setText(teamData.getName());
				filterDesView.setText(teamData.getDescription());
				likeCount = teamData.getHot();
				// e.g. a count of 350 shows as "350人已下载".
				downloadCountView.setText(String.valueOf(teamData.getDownloadCount())+"人已下载");
				// Counts of 100000 or more are capped in the display, e.g. 123456 shows as
				// "100000+".
				if (likeCount < 100000) {
					likeNumView.setText(String.valueOf(likeCount));		
				} else {
					likeNumView.setText("100000+");
				}
			}
			if (filters != null) {
				downloadButton.setClickable(true);
				ArrayList<View> views = new ArrayList<>();
				int size = filters.size();
				for (int i = 0; i < size; i++) {
					ImageView imageView = new ImageView(FilterTeamDetailActivity.this);
					FilterItem filter = filters.get(i);
					// Glide loads each preview asynchronously into its page, showing a placeholder
					// until the picture arrives.
					Glide.with(FilterTeamDetailActivity.this)
							.load(filter.getPicture())
							.placeholder(R.drawable.filter_team_detail_stub)
							.into(imageView);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					views.add(imageView);
					// onPageSelected does not fire for the initial page, so the first filter's
					// name is set here.
					if(i == 0){
						modelNameView.setText(filter.getName());
					}
				}
				ViewListPagerAdapter adapter = new ViewListPagerAdapter(views);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(pageChangeListener);
				// Dots are built after the adapter is set, one per loaded filter.
				initPointIndicator(size);
			}
			if (author != null) {
				Glide.with(FilterTeamDetailActivity.this)
						.load(author.getHeadUrl()).placeholder(R.drawable.more_author_stub)
						.into(authorHeadView);
				authorNameView.setText(author.getNickName());
				authorDesView.setText(author.getInstruction());
			}
			// A fresh map is created even when no contacts were parsed, which lets openContact
			// pass its null check.
			contactAccounts = new SparseArray<String>();
			if (contacts != null) {
				int size = contacts.size();
				for (int i = 0; i < size; i++) {
					FilterContact contact = contacts.get(i);
					// Each known contact_way string maps to the index openContact receives, and
					// its icon is enabled; unknown ways are skipped, and a repeated way overwrites
					// the earlier entry.
					if (contact.getContactWay().equals("微信")) {
						contactAccounts.put(1, contact.getAccount());
						wechatIcon.setEnabled(true);
					} else if (contact.getContactWay().equals("微博")) {
						// Joining with "$" lets openWeibo get the account id back by splitting.
						contactAccounts.put(0, contact.getAccount() + "$"
								+ contact.getAccountId());
						weiboIcon.setEnabled(true);
					} else if (contact.getContactWay().equals("LOFTER")) {
						contactAccounts.put(2, contact.getAccount());
						lofterIcon.setEnabled(true);
					} else {
						continue;
					}
				}
			}
		}

		/**
		 * 请求服务器获取详情
		 * @param teamId 模块ID
		 */
		public String requestDetail(int teamId) {
			String url = "http://api.photo-app.example/Server/FilterTeamDetail";
			String result = null;
			try {
				// The detail request sends the same "aft_id" query as the completion report.
				result = HttpUtils.request(url,
						buildDownloadOverQuery(teamId));
			} catch (Exception ex) {
				// On failure the handler shows a toast, and null is returned, which parseDetail
				// skips.
				handler.sendEmptyMessage(MSG_LOAD_DETAIL_FAILED);
				ex.printStackTrace();
			}
			return result;
		}

		/**
		 * 解析JSON数据
		 */
		public void parseDetail(String result) {
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// Only a response whose code is 200 is parsed; any other code leaves every
					// field unset without a message.
					if (HttpURLConnection.HTTP_OK == obj.getInt("code")) {
						JSONObject resultObj = obj.getJSONObject("result");
						// org.json getters throw JSONException for missing keys instead of
						// returning null, so a missing key lands in the catch below, which posts
						// the failure message.
						if (resultObj != null) {
							teamData
									.setDownloadCount(resultObj.getInt("aft_down"));
							teamData
									.setHot(resultObj.getInt("aft_hot"));
							teamData.setId(resultObj.getInt("aft_id"));
							teamData
									.setInstruction(resultObj.getString("aft_instruction"));
							teamData
									.setName(resultObj.getString("aft_name"));
							teamData
									.setSimpleInstruction(resultObj
											.getString("aft_simple_instruction"));
							teamData
									.setVersion(resultObj.getLong("aft_version"));
							// The author object belongs to teamData and is filled in place;
							// because it is taken before the "author" key is read, a missing key
							// leaves author set but contacts and filters null.
							author = teamData.getAuthor();
							JSONObject authorObject = resultObj.getJSONObject("author");
							if (authorObject != null) {
								author
										.setHeadUrl(authorObject.getString("au_head_big"));
								author
										.setCreateTime(authorObject.getLong("au_creat_time"));
								author
										.setNickName(authorObject.getString("au_nick_name"));
								author
										.setInstruction(authorObject.getString("au_instruction"));
								author.setVersion(authorObject.getLong("au_version"));
							}
							// Parsed contacts are appended to the author's own list, which
							// showResult later reads through the contacts field.
							contacts = author.getContacts();
							JSONArray contactArray = null;
							if (authorObject != null) {
								contactArray = authorObject
										.getJSONArray("au_contact");
							}
							// With no contact array the size stays 0 and the loop is skipped.
							int size = 0;
							if (contactArray != null) {
								size = contactArray.length();
							}
							for (int i = 0; i < size; i++) {
								JSONObject authorContact = (JSONObject) contactArray
										.get(i);
								FilterContact contact = new FilterContact();
								contact.setAccount(authorContact
										.getString("contact_account"));
								contact.setContactWay(authorContact
										.getString("contact_way"));
								contact.setAccountId(authorContact
										.getString("contact_account_id"));
								contacts.add(contact);
							}
							// filters is the team's own list; entries are appended, so the pager
							// shows what parsing reached before any exception.
							filters = teamData.getFilters();
							JSONArray array = resultObj.getJSONArray("filters");
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject filterObject = (JSONObject) array
										.get(i);
								if (filterObject != null) {
									FilterItem filter = new FilterItem();
									filter.setColor(filterObject
											.getString("fi_color"));
									filter.setId(filterObject.getInt("fi_id"));
									filter.setFile(filterObject.getString("fi_file"));
									filter.setPicture(filterObject.getString("fi_picture"));
									filter.setName(filterObject.getString("fi_name"));
									filters.add(filter);
								}
							}
						}
					}
				} catch (Exception ex) {
					handler.sendEmptyMessage(MSG_LOAD_DETAIL_FAILED);
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 赞线程
	 */
	private class LikeTask extends Thread {
		/**
		 * The team id and the change (+1 or -1) are captured at construction, so later toggles
		 * cannot change what this thread sends.
		 */
		private int filterId;
		private int likeDelta;

		public LikeTask(int filterId, int likeDelta) {
			this.filterId = filterId;
			this.likeDelta = likeDelta;
		}

		@Override
		public void run() {
			// Runs the network report on this thread so the tap never blocks the main thread.
			reportHot(this.filterId, this.likeDelta);
		}

	}
}
