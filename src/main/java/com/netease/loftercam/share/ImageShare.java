/*
 * Sends a local image file to several share targets, each through its own SDK or an Android send
 * intent, from static methods that take the calling Activity. The SDK paths follow one pattern:
 * set up the client, check the target app is installed where the SDK offers that, reject a null
 * path or unsupported scene with a toast, decode a bitmap as a readability check, then build a
 * request stamped with the current time as its transaction id. The WeChat and Yixin paths also
 * attach a 50x50 JPEG thumbnail made by recycleToJpeg. Every outcome is reported only by toasts or
 * by launching another activity; nothing is returned.
 */
package com.netease.loftercam.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.netease.loftercam.utils.AppUtils;
import com.netease.loftercam.utils.BitmapUtils;
import com.netease.loftercam.widget.ScaleMode;
import com.netease.ttsbk.activity.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;

import java.io.ByteArrayOutputStream;

public class ImageShare {

	public static void shareImageToWeChat(Activity activity, String imagePath, int scene) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
		// The client is registered before it is asked whether the app is installed and before any
		// request is sent.
		api.registerApp("YOUR_WECHAT_APP_ID");
		if (!api.isWXAppInstalled()) {
			ToastUtils.show(activity, "您还没有安装微信");
		} else {
			if (imagePath == null) {
				ToastUtils.show(activity, "分享失败");
			} else if (scene != SendMessageToWX.Req.WXSceneSession && SendMessageToWX.Req.WXSceneTimeline != scene) {
				ToastUtils.show(activity, "分享失败");
			} else {
				// The decoded bitmap serves here only as a readability check and as the thumbnail
				// source; the full image is handed over by file path through setImagePath.
				Bitmap src = BitmapUtils.decodeBitmap(imagePath, 100, 100, ScaleMode.FIT);
				if (src == null) {
					ToastUtils.show(activity, "分享失败");
				} else {
					WXImageObject imageObject = new WXImageObject();
					imageObject.setImagePath(imagePath);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imageObject;
					// The thumbnail is scaled from the already decoded bitmap, and passing true
					// recycles it once encoded, so thumbBmp must not be used afterwards.
					Bitmap thumbBmp = BitmapUtils.scaleBitmap(src, 50, 50, ScaleMode.FIT);
					msg.thumbData = recycleToJpeg(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The millisecond clock makes the id, so two shares started in the same
					// millisecond carry the same transaction.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = scene;
					api.sendReq(req);
				}
			}
		}
	}

	public static void shareImageToWeibo(Activity activity, String imagePath) {
		if (imagePath == null) {
			ToastUtils.show(activity, "分享失败");
		} else {
			// Unlike WeChat, Weibo receives the decoded bitmap itself, so the 360x360 target
			// passed here bounds what is actually shared.
			Bitmap src = BitmapUtils.decodeBitmap(imagePath, 360, 360, ScaleMode.FIT);
			if (src == null) {
				ToastUtils.show(activity, "分享失败");
			} else {
				IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
				api.registerApp();
				WeiboMultiMessage message = new WeiboMultiMessage();

				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(src);
				message.mediaObject = imageObject;

				TextObject textObject = new TextObject();
				// The tag text travels alongside the image in the same multi-message.
				textObject.text = "#LOFTCam#";
				message.textObject = textObject;

				SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.multiMessage = message;
				api.sendRequest(activity, req);
			}
		}
	}

	public static void shareImageToQQ(final Activity activity, final String imagePath, int cflag) {
		// Installation is checked by package name before a Tencent instance is created; on success
		// the result arrives only through the listener below.
		if (!AppUtils.isAppInstalled(activity, "com.tencent.mobileqq")) {
			ToastUtils.show(activity, "您还未安装QQ");
			return;
		}
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());

		Bundle params = new Bundle();
		params.putString("imageLocalUrl", imagePath);
		params.putString("appName", "LOFTCam");
		params.putInt("req_type", 5);
		// cflag is passed through unchanged from the caller.
		params.putInt("cflag", cflag);

		tencent.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				ToastUtils.show(activity, "分享成功");
			}

			@Override
			public void onError(UiError error) {
				ToastUtils.show(activity, "分享失败");
			}

			// A cancelled share shows nothing.
			@Override
			public void onCancel() {

			}

		});

	}

    public static void shareImageToYixin(Activity activity, String imagePath, int scene) {
        IYXAPI api = YXAPIFactory.createYXAPI(activity, "YOUR_YIXIN_APP_ID");
        api.registerApp();
        if (!api.isYXAppInstalled()) {
            ToastUtils.show(activity, "您还未安装易信");
        } else {
            if (imagePath == null) {
                ToastUtils.show(activity, "分享失败");
            } else if (scene != 0 && 1 != scene) {
                ToastUtils.show(activity, "分享失败");
            } else {
            	Bitmap src = BitmapUtils.decodeBitmap(imagePath, 720, 720, ScaleMode.FIT);
				if (src == null) {
					ToastUtils.show(activity, "分享失败");
				} else {
					// The shared image is the decoded bitmap re-encoded at JPEG quality 80, so src
					// is still alive for the thumbnail below; toJpegBytes does not recycle it.
					YXImageMessageData imageData = new YXImageMessageData(toJpegBytes(src, 80));
					
					YXMessage msg = new YXMessage();
	                msg.messageData = imageData;
					
					Bitmap thumbBmp = BitmapUtils.scaleBitmap(src, 50, 50, ScaleMode.FIT);
					msg.thumbData = recycleToJpeg(thumbBmp, true);
					
					SendMessageToYX.Req req = new SendMessageToYX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = scene;
					api.sendRequest(req);
				}
            }
        }
    }
    
    //分享到LOFTER
    public static void shareLofterImage(final Activity activity, String imagePath) {
        // The URI is resolved before the install check, so it is computed even when the dialog
        // path is taken.
        Uri uri = AppUtils.getImageUri(activity, imagePath);
        try {
            final String LOFTER_PACKAGE = activity.getString(R.string.lofter_package_name);
            // This call acts only as an existence check: a missing package throws
            // NameNotFoundException and jumps to the download dialog.
            activity.getPackageManager().getApplicationInfo(LOFTER_PACKAGE, PackageManager.GET_UNINSTALLED_PACKAGES);
            Intent sendIntent = new Intent();
            String packageName = activity.getResources().getString(R.string.lofter_package_name);
            String className = activity.getResources().getString(R.string.lofter_class_name);
            // An explicit component sends the intent straight to that one activity, with no
            // chooser.
            ComponentName cn = new ComponentName(packageName, className);
            sendIntent.setComponent(cn);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra("LOFTCam", "LOFTCam");
            activity.startActivity(sendIntent);
        } catch (PackageManager.NameNotFoundException e) {
            //本地没有下载LOFTER，引导到下载界面
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.lofter_download_message);
            builder.setTitle(R.string.lofter_download_title);
            builder.setPositiveButton(R.string.lofter_download_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_VIEW with a parsed URI lets the system pick whatever handles that
                    // link.
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(activity.getString(R.string.lofter_download_url)));
                    activity.startActivity(downloadIntent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static void shareImageToSystem(final Activity activity, String imagePath) {
        // A null path or an unresolvable URI ends the call silently, with no toast.
        if (imagePath != null) {
            Uri uri = AppUtils.getImageUri(activity, imagePath);
            if (uri != null) {
                // No component is set, so the system resolves the send among every app accepting
                // image types.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(sendIntent);
            }
        }
    }

	/**
	 * Encodes at quality 100; when needRecycle is true the bitmap is recycled right after
	 * compress, which is safe because the bytes are already in the stream.
	 */
	private static byte[] recycleToJpeg(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect, so the catch only guards the checked
			// signature.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same encoding with a caller-chosen quality, but the caller keeps ownership of src and it
	 * stays usable.
	 */
	private static byte[] toJpegBytes(Bitmap src, int quality) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, quality, output);
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
