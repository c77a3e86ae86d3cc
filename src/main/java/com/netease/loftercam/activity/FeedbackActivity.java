/*
 * Collects a feedback message, an optional contact text and at most three picked screenshots, then
 * posts them to a feedback endpoint. The screenshot list always keeps a placeholder at index 0,
 * which the grid shows as the add button, so real images start at index 1 and a size above one
 * means at least one image is attached. On send with a network, UploadScreenshotsTask runs when
 * images exist: it fetches a token and uploads each image in turn, then chains SubmitFeedbackTask.
 * Otherwise SubmitFeedbackTask runs alone. Background outcomes reach the UI thread as
 * FEEDBACK_FAIL or FEEDBACK_SUCCESS messages on the handler.
 */
package com.netease.loftercam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;
import com.netease.loftercam.entity.FeedbackImage;
import com.netease.loftercam.entity.NosUploadInfo;
import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.FontUtils;
import com.netease.loftercam.utils.HttpUtils;
import com.netease.loftercam.utils.NetworkUtils;
import com.netease.ttsbk.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FeedbackActivity extends Activity implements OnClickListener {

	/**
	 * The adapter holds this same list, so changes made here appear after notifyDataSetChanged.
	 * Index 0 is the placeholder added in initViews.
	 */
	private ArrayList<FeedbackImage> screenshots = new ArrayList<FeedbackImage>();
	private GridView gvScreenshot;
	private EditText etInputComment, etContactWay;
	private ImageView ivFeedbackBack, ivSend;
	private Bitmap defaultImage;
	private ScreenshotAdapter screenshotAdapter;
	/**
	 * Latest comment text from onTextChanged, which runs before afterTextChanged for the same edit
	 * and so is set before it is read there.
	 */
	private CharSequence inputText;
	/**
	 * picBucket is taken from the token response during upload. content is captured from the
	 * comment box when send is pressed and later read by buildFeedbackQuery on a worker thread.
	 */
	private String picBucket, content;
	
	/**
	 * Handle of the running upload; each callback outcome sets it back to null.
	 */
	private UploadTaskExecutor uploadTask;
	/**
	 * One descriptor reused for every image; uploadFile overwrites its bucket, token and object
	 * name on each call.
	 */
	private WanNOSObject nosObject;

	/**
	 * Message codes for the handler; they only need to differ from each other and from other codes
	 * posted to it.
	 */
	private static final int FEEDBACK_FAIL = 4657;
	private static final int FEEDBACK_SUCCESS = 4656;

	/**
	 * Receives the outcome codes posted from the worker tasks; a success toast also closes the
	 * screen, a failure toast enables send again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FEEDBACK_FAIL:
				Toast.makeText(FeedbackActivity.this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
				ivSend.setEnabled(true);
				break;
			case FEEDBACK_SUCCESS:
				Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The views and the placeholder bitmap must be looked up first, because initViews reads
	 * defaultImage and ivSend and bindListeners attaches listeners to these views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ivFeedbackBack = (ImageView) findViewById(R.id.ivFeedbackBack);
		ivSend = (ImageView) findViewById(R.id.ivSend);
		etInputComment = (EditText) findViewById(R.id.etInputComment);
		etContactWay = (EditText) findViewById(R.id.etContactWay);
		gvScreenshot = (GridView) findViewById(R.id.gvScreenshot);
		defaultImage = BitmapFactory.decodeResource(getResources(),
				R.drawable.feedback_upload_pics);
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		findViewById(R.id.feedback_layout).setOnClickListener(this);
		ivFeedbackBack.setOnClickListener(this);
		ivSend.setOnClickListener(this);
		
		gvScreenshot.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// With the placeholder counted, a size below 4 means fewer than three screenshots,
				// so the picker opens. At three, the adapter is marked uploading instead, which
				// disables the add button.
				if (position == 0) {
					if (screenshots.size() < 4) {
						screenshotAdapter.setUploading(false);
						pickImage();
					} else
						screenshotAdapter.setUploading(true);

				} else {
					// Tapping a screenshot asks for confirmation before removing it. The dialog
					// layout is inflated without a parent and set with zero spacing on every side.
					LayoutInflater inflater = LayoutInflater
							.from(FeedbackActivity.this);
					View dialogView = inflater.inflate(R.layout.alert_dialog_view,
							null);
					
					final AlertDialog dialog = new AlertDialog.Builder(
							FeedbackActivity.this, R.style.dialog).create();
					
					dialog.setView(dialogView, 0, 0, 0, 0);
					dialog.show();

					TextView confirm = (TextView) dialogView
							.findViewById(R.id.tvConfirm);
					TextView cancel = (TextView) dialogView
							.findViewById(R.id.tvCancel);
					TextView warning = (TextView) dialogView
							.findViewById(R.id.tvWarning);

					FontUtils.applyFont(FeedbackActivity.this, "fonts/tiny0ypK6U.ttf",
							warning);
					FontUtils.applyFont(FeedbackActivity.this, "fonts/tiny0ypK6U.ttf",
							confirm);
					FontUtils.applyFont(FeedbackActivity.this, "fonts/tiny0ypK6U.ttf",
							cancel);

					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The grid position equals the list index because the adapter maps
							// them one to one.
							screenshots.remove(position);
							screenshotAdapter.notifyDataSetChanged();
							// A count of 1 means only the placeholder remains; without text there is
							// nothing left to send.
							if (screenshotAdapter.getCount() == 1 && etInputComment.length() == 0) {
								ivSend.setEnabled(false);
							}
							
							dialog.dismiss();
						}
					});
				}
			}
		});
		
		etContactWay.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					// The hint is kept in the view's tag while the field has focus, so it can be
					// put back when focus leaves. The tag is written on focus before blur ever
					// reads it.
					et.setTag(etContactWay.getHint().toString()); // 备份原提示信息
					et.setHint(""); // 清除提示
				} else {
					et.setHint(etContactWay.getTag().toString()); // 恢复原提示
				}
			}
		});
		
		etInputComment.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					// Same hint stash-and-restore as the contact field.
					et.setTag(etInputComment.getHint().toString()); // 备份原提示信息
					et.setHint(""); // 清除提示
				} else {
					et.setHint(etInputComment.getTag().toString()); // 恢复原提示
				}
			}
		});
		
		etInputComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputText = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Send is disabled only when the text is empty and no screenshot besides the
				// placeholder is attached.
				if(inputText.length() == 0 && screenshots.size() == 1) {
					ivSend.setEnabled(false);
				}else {
					ivSend.setEnabled(true);
				}
			}
		});
	}
	
	private void initViews() {
		FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf",
				(TextView)findViewById(R.id.tvContactWayHint));
		
		FontUtils.applyFont(this, "fonts/tiny0ypK6U.ttf",
				(TextView)findViewById(R.id.tvFeedbackTitle));
		
		// Send starts disabled because there is no text and no screenshot yet.
		ivSend.setEnabled(false);
		FeedbackImage defaultItem = new FeedbackImage();
		defaultItem.setBitmap(defaultImage);
		// The placeholder must stay first: the adapter draws position 0 as the add button, and the
		// upload loop starts at 1.
		screenshots.add(defaultItem);
		
		screenshotAdapter = new ScreenshotAdapter(this, screenshots);
		gvScreenshot.setAdapter(screenshotAdapter);
		nosObject=new WanNOSObject();
		
		LogUtil.setLevel(0);
	}

	protected void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// Request code 0 is the code onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only picker results with RESULT_OK are handled. A null data Uri leaves the list
		// unchanged. The stored name is the last segment of the resolved path, so a path ending in
		// /DCIM/a.jpg gives a.jpg.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			if (uri == null) {
				return;
			}

			String filePath = AppUtils.getPathFromUri(this, uri);
			String uriStr = uri.toString();

			FeedbackImage image = new FeedbackImage();
			image.setUriString(uriStr);
			image.setPath(filePath);

			File file = new File(filePath);
			String name = file.getName();

			image.setFileName(name);

			screenshots.add(image);
			screenshotAdapter.notifyDataSetChanged();

			// An attached image enables send even when the text is empty.
			ivSend.setEnabled(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background layout hides the soft keyboard.
		case R.id.feedback_layout:
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		case R.id.ivFeedbackBack:
			finish();
			break;

		case R.id.ivSend:
			Toast.makeText(FeedbackActivity.this, "正在发送请稍后...", Toast.LENGTH_SHORT).show();
			// The text is read here on the UI thread, so the worker reads the content field and
			// never the view.
			content = etInputComment.getText().toString();
			if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
				// Send needs text or a screenshot. When images exist they are uploaded first, so
				// their object names can go into the query. Send then stays disabled until the
				// handler reports a failure or the screen closes. Without a network only a toast
				// is shown, and send stays enabled.
				if (!TextUtils.isEmpty(content) || screenshots.size() > 1) {
					if(screenshots.size() > 1) {
						new UploadScreenshotsTask().execute();
					} else {
						new SubmitFeedbackTask().execute();
					}
					ivSend.setEnabled(false);
				}
				
			} else {
				Toast.makeText(getApplicationContext(), "网络错误，请开启网络重试", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Draws the shared list. Position 0 is the add button, disabled while uploading is true. Every
	 * other position loads its image source into a thumbnail at one tenth of full size, with a
	 * placeholder used while loading and on error.
	 */
	public class ScreenshotAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<FeedbackImage> items;
		private boolean uploading;

		public ScreenshotAdapter(Context context, ArrayList<FeedbackImage> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_screenshot_item, null);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.ivScreenshot);
			ImageView upload = (ImageView) convertView
					.findViewById(R.id.ivUpload);

			if (position == 0) {
				upload.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				if (uploading){
					upload.setEnabled(false);
				} else {
					upload.setEnabled(true);
				}
			} else {
				upload.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load(items.get(position).getImageSource()).thumbnail(0.1f)
						.placeholder(R.drawable.collections_selections_placeholder)
						.error(R.drawable.collections_selections_placeholder).into(img);
			}

			return convertView;
		}

		/**
		 * Redraws the grid so the add button picks up the new enabled state.
		 */
		public void setUploading(boolean uploading) {
			this.uploading = uploading;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Object names gathered during upload, each followed by "%".
	 * UploadScreenshotsTask.onPostExecute removes the trailing separator.
	 */
	private String picUrls=""; 
	/** Set by the upload callback once the current screenshot is stored. */
	private boolean uploaded;
	/**
	 * 上传文件到Nos文件服务器
	 * @param localFile 本地文件
	 * @param uploadMode 上传方式，0 表示通过HTTP上传
	 */
	private void uploadFile(final File localFile, int uploadMode,String uploadToken,String uploadName,String uploadBucket) {
		try {
			// Bucket, token and object name all come from one token response. Content-Type is set
			// only for names containing .jpg or jpeg. Because nosObject is reused, other names
			// keep whatever content type the descriptor already had.
			nosObject.setNosBucketName(uploadBucket);
			nosObject.setUploadToken(uploadToken);
			nosObject.setNosObjectName(uploadName);
			// 根据文件名称设置Content-Type
			if(uploadName.contains(".jpg") || uploadName.contains("jpeg")) {
				nosObject.setContentType("image/jpeg");
			}
			// Only mode 0, which is HTTP, does any work. A non-empty upload context saved under
			// this file's path is passed to putFileByHttp. onUploadContextCreate saves a new
			// context, and success saves an empty string under the path.
			if(uploadMode==0){
				String uploadContext = null;
				if(Util.getData(this, localFile.getAbsolutePath()) != null && !Util.getData(this, localFile.getAbsolutePath()).equals("")) {
					uploadContext = Util.getData(this, localFile.getAbsolutePath());
				}
				// Only onSuccess sets uploaded. Every outcome clears uploadTask. The get() below
				// blocks, so uploadFile must run off the UI thread.
				uploadTask = WanAccelerator.putFileByHttp(this,localFile, localFile.getAbsoluteFile(), uploadContext, nosObject, new Callback() {

					@Override
					public void onUploadContextCreate(Object uploadFile,String filePath,String uploadContext) {
						Util.setData(FeedbackActivity.this, uploadFile.toString(), uploadContext);
					}

					@Override
					public void onProcess(Object uploadFile,long current, long length) {
					}
					
					@Override
					public void onSuccess(CallRet ret) {
						uploadTask=null;
						uploaded = true;
						Util.setData(FeedbackActivity.this, localFile.getAbsolutePath(), "");
					}
					
					@Override
					public void onFailure(CallRet ret) {
						uploadTask=null;
					}

					@Override
					public void onCanceled(CallRet ret) {
						uploadTask=null;
					}
				});
				// 阻塞等待上传结果
				uploadTask.get();
			}
			
			
		}
		catch(InvalidParameterException e) {
			// Invalid parameters are only logged. The caller has set uploaded to false, so it
			// still treats this image as failed.
			e.printStackTrace();
		}
	}
	
	private String buildFeedbackQuery() {
		// Content "-" is sent when the text is empty. The pic value is bucket + "%" + names; for
		// bucket "b" and names "x", "y" it is "b%x%y", and empty without screenshots. The time
		// value is epoch milliseconds.
		Builder builder = new Uri.Builder()
				.appendQueryParameter("proName", "loftcam")
				.appendQueryParameter("verId", getVersionName())
				.appendQueryParameter("content",
						TextUtils.isEmpty(content) ? "-" : content)
				.appendQueryParameter("macModel", Build.MODEL)
				.appendQueryParameter("pic", screenshots.size() > 1 ? picBucket + "%" + picUrls : "")
				.appendQueryParameter("time", new Date().getTime() + "")
				.appendQueryParameter("userName", "")
				.appendQueryParameter("channels", "0")
				.appendQueryParameter("sys", Build.VERSION.RELEASE)
				.appendQueryParameter("contact", !TextUtils.isEmpty(etContactWay.getText().toString()) ? etContactWay.getText().toString() : "");
		// Returns the percent-encoded query string, without a leading "?".
		return builder.build().getEncodedQuery();
	}

	/**
	 * Runs on a worker thread. On any exception it posts FEEDBACK_FAIL itself and returns null,
	 * which SubmitFeedbackTask then ignores. Any non-null response counts as success, whatever its
	 * content.
	 */
	public String sendFeedback() {
		String response = null;
		try {
			response = HttpUtils.request("http://appops.example/api/feedback/mobile/add", buildFeedbackQuery());
		} catch (Exception e) {
			handler.sendEmptyMessage(FEEDBACK_FAIL);
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns null if the package lookup fails.
	 */
	public String getVersionName() {
		String version = null;
		PackageManager pm = getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns null on any request error, and parseUploadToken turns that null into a null result.
	 */
	private String requestUploadToken() {
		String response = null;
		try {
			response = HttpUtils.request("http://appops.example/api/nos/feedback/token", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Gives a filled NosUploadInfo only when the status string equals the one checked below and
	 * detail holds bucket, object and token. Any other status gives null. Malformed JSON or a
	 * missing key throws JSONException, which is logged and also gives null.
	 */
	public NosUploadInfo parseUploadToken(String response) {
		NosUploadInfo info  = null;
		if (response != null) {
			try {
				JSONObject object = new JSONObject(response);
				String status = object.getString("status");
				if (status.equals("000000")) {
					NosUploadInfo parsed = new NosUploadInfo();
					parsed.setBucket(object.getJSONObject("detail").getString("bucket"));
					parsed.setObjectName(object.getJSONObject("detail").getString("object"));
					parsed.setToken(object.getJSONObject("detail").getString("token"));
					info = parsed;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	//Activity销毁时执行
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uploads on one background thread, one image at a time. A null result means a failure has
	 * already been posted to the handler.
	 */
	class UploadScreenshotsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Starts at 1 to skip the placeholder. Each image gets its own token and is uploaded
			// synchronously, one after another; a missing token or a failed upload fails the send.
			picUrls = "";
			for (int i = 1; i < screenshots.size(); i++) {
				String path = screenshots.get(i).getLocalPath();
				final File file = new File(path);
				NosUploadInfo uploadInfo = parseUploadToken(requestUploadToken());
				if (uploadInfo == null) {
					handler.sendEmptyMessage(FEEDBACK_FAIL);
					return null;
				}
				// Names are joined with a trailing separator: for object names x and y, picUrls
				// becomes "x%y%".
				picUrls += uploadInfo.getObjectName() + "%";
				picBucket = uploadInfo.getBucket();

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The config is rebuilt and installed through WanAccelerator.setConf before each
				// upload. Here 120*1000 ms is two minutes, 30*1000 ms is thirty seconds,
				// 120*60*1000 ms is two hours, and a chunk is 128*1024 = 131072 bytes.
				AcceleratorConf conf = new AcceleratorConf();
				// 设置监控sdk上传速度时间间隔,以毫秒为单位
				conf.setMonitorInterval(120*1000);

				// 设置HTTP连接超时时间,以毫秒为单位
				conf.setConnectionTimeout(30*1000);

				// 设置对config进行刷新的时间间隔, 以毫秒为单位
				conf.setRefreshInterval(120*60*1000);

				// 设置HTTP socket timeout时间,以毫秒为单位
				conf.setSoTimeout(30*1000);

				// 设置上传分片重试次数
				conf.setChunkRetryCount(2);

				// 设置查询任务状态重试次数
				conf.setQueryRetryCount(2);

				// 设置上传分片大小
				try {
					conf.setChunkSize(128 * 1024);
				} catch (InvalidChunkSizeException e) {
					e.printStackTrace();
				}

				WanAccelerator.setConf(conf);

				// Reset before each image, so a true left over from the previous upload cannot
				// hide a failed one.
				uploaded = false;
				uploadFile(file, 0, uploadInfo.getToken(), uploadInfo.getObjectName(), uploadInfo.getBucket());
				if (!uploaded) {
					handler.sendEmptyMessage(FEEDBACK_FAIL);
					return null;
				}
			}
			return picUrls;
			
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failure has posted FEEDBACK_FAIL and returned null.
			if (result == null) {
				return;
			}
			// Drops the trailing "%": "x%y%" becomes "x%y". This runs on the UI thread, so picUrls
			// is final before SubmitFeedbackTask reads it in buildFeedbackQuery.
			picUrls = result.substring(0, result.length() - 1);
			new SubmitFeedbackTask().execute();
		}
		
	}
	
	/**
	 * Sends the query built from the captured content, the screenshot names and the contact field,
	 * and reports success through the handler.
	 */
	class SubmitFeedbackTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return sendFeedback();
		}

		@Override
		protected void onPostExecute(String result) {
			// Posted once sendFeedback returns a response; a failure has posted FEEDBACK_FAIL.
			if (result != null) {
				handler.sendEmptyMessage(FEEDBACK_SUCCESS);
			}
		}
	}
}
