/*
 * Shows the signed-in user's profile header (avatar, nickname, introduction, and a blurred copy of
 * the avatar as background) and sends taps on the header and option rows to other screens. Every
 * tap first checks the stored login flag and opens login with request code 3 when it is not set.
 * initData refills the header from the local user record on each resume. The avatar changes in one
 * chain: dialog, then camera (code 1) or gallery (code 2), then onActivityResult resolves a file
 * path, and uploadUserinfo posts it and, on status 1, redraws the header and stores the server
 * path, with avatarPath and imageOptions shared across these steps.
 */
package com.galdator.noahdream.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdator.noahdream.R;
import com.galdator.noahdream.activity.ConversationListActivity;
import com.galdator.noahdream.activity.LoginActivity;
import com.galdator.noahdream.activity.LoveHouseActivity;
import com.galdator.noahdream.activity.MyCollectionActivity;
import com.galdator.noahdream.activity.MyRankActivity;
import com.galdator.noahdream.activity.PersonalPageActivity;
import com.galdator.noahdream.activity.SettingActivity;
import com.galdator.noahdream.bean.User;
import com.galdator.noahdream.db.XDBHelper;
import com.galdator.noahdream.utils.Constants;
import com.galdator.noahdream.utils.ImageUtil;
import com.galdator.noahdream.utils.SharedPreUtils;
import com.galdator.noahdream.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * The fragment is its own click listener, so one onClick serves the avatar, the four navigation
 * buttons and the five option rows, picking the action by view id.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Context context;

	// 个人资料布局
	private CircleImageView user_Image;
	private TextView nameTv, singeTv;

	// 导航
	private RadioButton radiogroup_mine, radiogroup_menber, radiogroup_partner,
			radiogroup_dream;

	// 设置选项框
	private LinearLayout option_mine_dream, option_help_dream,
			option_mine_collect, option_private_letter, option_set;
	private RelativeLayout blurLayout;
	/**
	 * Holds the local file path of the picture being uploaded; once an upload succeeds it is
	 * replaced by the server-relative avatar path returned in the reply.
	 */
	private String avatarPath;

	/**
	 * Built fresh in initData on every resume and used by each later image load in this fragment,
	 * so it stays null until the first onResume.
	 */
	private ImageOptions imageOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework adds it to
		// the container.
		view =inflater.inflate(R.layout.fragment_mine, container, false);
		// Kept in a field because the click handlers, result handling and asynchronous load
		// callbacks all use it after onCreateView has returned.
		context = getActivity();
		// 个人资料布局
		user_Image = (CircleImageView) view
				.findViewById(R.id.fragment_mine_user_image);
		nameTv = (TextView) view.findViewById(R.id.fragment_mine_user_name);
		singeTv = (TextView) view
				.findViewById(R.id.fragment_mine_user_signature);

		// 4个导航
		radiogroup_mine = (RadioButton) view.findViewById(R.id.radiogroup_mine);
		radiogroup_menber = (RadioButton) view
				.findViewById(R.id.radiogroup_menber);
		radiogroup_partner = (RadioButton) view
				.findViewById(R.id.radiogroup_partner);
		radiogroup_dream = (RadioButton) view
				.findViewById(R.id.radiogroup_dream);

		option_mine_dream = (LinearLayout) view
				.findViewById(R.id.option_mine_dream);
		option_mine_dream = (LinearLayout) view
				.findViewById(R.id.option_mine_dream);
		option_help_dream = (LinearLayout) view
				.findViewById(R.id.option_help_dream);
		option_mine_collect = (LinearLayout) view
				.findViewById(R.id.option_mine_collect);
		option_private_letter = (LinearLayout) view
				.findViewById(R.id.option_private_letter);
		option_set = (LinearLayout) view.findViewById(R.id.option_set);
		blurLayout = (RelativeLayout) view
				.findViewById(R.id.fragment_mine_blur_relayout);

		// 注册点击事件
		option_mine_dream.setOnClickListener(this);
		option_help_dream.setOnClickListener(this);
		option_mine_collect.setOnClickListener(this);
		option_private_letter.setOnClickListener(this);
		option_set.setOnClickListener(this);
		user_Image.setOnClickListener(this);

		radiogroup_mine.setOnClickListener(this);
		radiogroup_menber.setOnClickListener(this);
		radiogroup_partner.setOnClickListener(this);
		radiogroup_dream.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// The login gate covers every view, the avatar included. Launching through the fragment's
		// startActivityForResult sends the result back to this fragment's onActivityResult under
		// request code 3.
		if(!SharedPreUtils.getIsLogin(context)){
			Intent login = new Intent(context, LoginActivity.class);
			// 3: 登录
			startActivityForResult(login, 3);
			return;
		}
		switch (v.getId()) {
		case R.id.fragment_mine_user_image:
	    	LogUtil.i("Tavi 头像");
	    	createPicDialog();
			break;
		case R.id.radiogroup_mine:
			LogUtil.i("Tavi 我的主页");
			Intent mypage = new Intent(context, PersonalPageActivity.class);
			// The page needs the local user record; with none for the stored id, nothing opens and
			// no message is shown.
			User user = XDBHelper.getUserFromId(SharedPreUtils.getUserId(context));
			if (user == null)
				break;
			mypage.putExtra("userId", user.getUser_id());
			mypage.putExtra("userName", user.getUser_nickname());
			mypage.putExtra("userAvatar", user.getUser_avatar());
			context.startActivity(mypage);
			break;
		case R.id.radiogroup_menber:
			LogUtil.i("Tavi 会员中心");
			Intent rankActivity = new Intent(context, MyRankActivity.class);
			context.startActivity(rankActivity);
			break;
		case R.id.radiogroup_partner:
			LogUtil.i("Tavi 合作中心");
			Intent loveHouse = new Intent(context, LoveHouseActivity.class);
			startActivity(loveHouse);
			break;
		case R.id.radiogroup_dream:
			LogUtil.i("Tavi 超凡梦想");
    		// This entry, like the help and mine-dream rows below, only shows a placeholder toast.
    		Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.option_help_dream:
            LogUtil.i("Tavi 我的助梦");
    		Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.option_private_letter:
			LogUtil.i("Tavi 我的消息");
			Intent myLetter = new Intent(context, ConversationListActivity.class);
			context.startActivity(myLetter);
			break;
		case R.id.option_mine_collect:
			LogUtil.i("Tavi 我的收藏");
			Intent myCollections = new Intent(context, MyCollectionActivity.class);
			context.startActivity(myCollections);
			break;
		case R.id.option_mine_dream:
            LogUtil.i("Tavi 我的爱心");
    		Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.option_set:
			LogUtil.i("Tavi 我的设置");
			Intent setting = new Intent(context, SettingActivity.class);
			context.startActivity(setting);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK goes on to a request code, RESULT_CANCELED shows a toast, and any other
		// result code is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1: // 拍照
				LogUtil.i("avatar>>>>" + avatarPath);

				// The photo path is read back from preferences, where getPhotoFromCamera stored it
				// before the camera started, so the path does not depend on this field or on the
				// returned intent.
				avatarPath = SharedPreUtils.getUserFirstPath(context);
				uploadUserinfo(avatarPath);
				break;
			case 2: // 相册
				// The gallery returns a content URI, which is queried for its DATA column to get
				// the file-system path that uploadUserinfo wraps in a File.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				// A null cursor, one with no rows, or one without a path (a provider with no
				// DATA column or a null value) means the picked item could not be resolved to a
				// path. Nothing is uploaded and the user is asked to choose again.
				if (cursor != null && cursor.moveToFirst()
						&& cursor.getColumnIndex(filePathColumn[0]) >= 0
						&& cursor.getString(cursor.getColumnIndex(filePathColumn[0])) != null) {
					Log.e("TAG", "cursor.moveToFirst()" + cursor);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					// The cursor is closed before the upload starts; the else branch closes it too
					// when it is non-null, so neither path leaves it open.
					cursor.close();
					avatarPath = picturePath;
					uploadUserinfo(avatarPath);
				} else {
					if (cursor != null)
						cursor.close();
					// 本地文件不存在
					Toast.makeText(context, "本地不存在这张图片，请重新选择",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3: // 登录
	            // After login the header is filled directly, and BASE_URL is put in front of the
	            // stored avatar value every time, unlike initData, which does so only for upload
	            // paths.
	            User user = XDBHelper.getUserFromId(SharedPreUtils.getUserId(context));
	            if (user != null) {
	            	x.image().bind(user_Image, Constants.BASE_URL +  user.getUser_avatar(), imageOptions);
					// A second load of the same URL yields a Drawable that is blurred and set as
					// the header background; if it fails, the background stays as it was.
					x.image().loadDrawable(Constants.BASE_URL + user.getUser_avatar(), imageOptions, new Callback.CommonCallback<Drawable>() {
						@Override
						@SuppressLint("NewApi")
						public void onSuccess(Drawable drawable) {
							BitmapDrawable bitdrawable = (BitmapDrawable) drawable;
							Bitmap bit = bitdrawable.getBitmap();
							Bitmap blurBitmap = ImageUtil.blurBitmap(bit, context);
							Drawable backgroun = new BitmapDrawable(blurBitmap);
							blurLayout.setBackground(backgroun);
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
		            nameTv.setText(user.getUser_nickname() + "");
		            singeTv.setText(user.getUser_introduction() + "");
	            }
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(context, "您已取消", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the header follows logins, logouts and profile edits made on
		// other screens.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
        // The big_avatar placeholder shows while an image loads and stays if loading fails.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.drawable.big_avatar)
                .setFailureDrawableId(R.drawable.big_avatar)
                .build();
        if(SharedPreUtils.getIsLogin(context)){
            User user = XDBHelper.getUserFromId(SharedPreUtils.getUserId(context));
            if (user != null) {
            	String url = user.getUser_avatar();
            	// Values starting with "upload" or "/upload" are treated as server-relative, so
            	// "upload/a.jpg" becomes BASE_URL + "upload/a.jpg"; any other value is loaded as
            	// it stands.
            	if(url.startsWith("upload") || url.startsWith("/upload"))
            		url = Constants.BASE_URL + user.getUser_avatar();
            	x.image().bind(user_Image, url, imageOptions);
            	nameTv.setText(user.getUser_nickname() + "");
                singeTv.setText(user.getUser_introduction() + "");
            	// The cast to BitmapDrawable requires the loaded image to be bitmap-backed; the
            	// blurred bitmap from ImageUtil becomes the header background, and errors or
            	// cancellation leave the background unchanged.
            	x.image().loadDrawable(url, imageOptions, new Callback.CommonCallback<Drawable>() {
        			@Override
        			@SuppressLint("NewApi")
        			public void onSuccess(Drawable drawable) {
        				BitmapDrawable bitdrawable = (BitmapDrawable) drawable;
        				Bitmap bit = bitdrawable.getBitmap();
        				Bitmap blurBitmap = ImageUtil.blurBitmap(bit, context);
        				Drawable backgroun = new BitmapDrawable(blurBitmap);
        				blurLayout.setBackground(backgroun);
        			}

        			@Override
        			public void onError(Throwable ex, boolean isOnCallback) {}
        			@Override
        			public void onCancelled(Callback.CancelledException cex) {}
        			@Override
        			public void onFinished() {}
        		});
            }
        }else{
        	// Logged-out state: a prompt in place of the name, an empty signature and the default
        	// avatar.
        	nameTv.setText("登录/注册");
        	singeTv.setText("");
        	user_Image.setImageResource(R.drawable.big_avatar);
        }
	}

	/**
	 * 更改头像
	 */
	private void createPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The item index arrives as which: 0 opens the camera, 1 the gallery, 2 only closes the
		// dialog.
		builder.setItems(new String[] { "拍照", "从相册选择", "取消" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							getPhotoFromCamera();
							dialog.dismiss();
							break;
						case 1:
							getPhotoFromGallery();
							dialog.dismiss();
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		builder.create();
		builder.show();
	}

	/*
	 * 调用系统照相功能获取图片
	 */
	private void getPhotoFromCamera() {
		LogUtil.i("getPhotoFromCamera");
		// 激活相机
		// 条用系统照相功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 存放至外部存储的 noah/avatar 目录
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/noah/avatar");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 给新照的照片文件命名
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		// The name has one-second resolution, so two photos taken in the same second map to the
		// same file; createNewFile then returns false without throwing and the file is reused.
		final String filename = timeStampFormat.format(new Date());

		File file = new File(dir, filename + ".jpg");
		try {
			file.createNewFile();
			avatarPath = file.getPath();
			// Stored before the camera starts so that case 1 of onActivityResult can read the path
			// back.
			SharedPreUtils.setUserFirstPath(context, avatarPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); // 输出到指定路径
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 0表示低质量，1表示高质量
			// Request code 1 routes the result to the camera branch of onActivityResult; if the
			// file can't be created, the camera never starts and only a toast is shown.
			startActivityForResult(intent, 1);// 启动相机程序
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "无法创建照片文件", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 从相册获取
	 */
	private void getPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		// Request code 2 routes the result to the gallery branch, which turns the returned URI
		// into a path.
		startActivityForResult(intent, 2);
	}

	/**
	 * Sends the picture as a multipart form together with the stored user id; the reply is handled
	 * asynchronously in the callback below.
	 */
	private void uploadUserinfo(String picPath) {
		// 配置请求参数
		RequestParams params = new RequestParams(Constants.BASE_URL
				+ Constants.URL_UPLOAD_PIC_USERINFO);
		params.setMultipart(true);
		// 文件部分
		params.addBodyParameter("picpath", new File(picPath), "image/png"); // 添加文件
		// The user id comes from preferences, which is also where the login gate in onClick reads
		// its flag.
		params.addBodyParameter("user_id",
				SharedPreUtils.getUserId(getActivity()), "text/plain");
		// 发起请求
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("Tavi", "uploadUserinfo onSuccess=" + result);
				try {
					JSONObject object = new JSONObject(result);
					Toast.makeText(context, object.getString("message"),
							Toast.LENGTH_SHORT).show();
					// Only status 1 replaces avatarPath with the path returned by the server and goes
					// on to show and store it. Any other status, or a reply that can't be read,
					// leaves the avatar as it was. The message is shown for every status.
					if (object.getInt("status") == 1) {
						JSONObject data = object.getJSONObject("data");
						avatarPath = data.getString("user_avatar");
					} else {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// avatarPath now holds the server-relative path, so BASE_URL is put in front of it
				// both for the avatar view and for the blurred background load.
				x.image().bind(user_Image, Constants.BASE_URL + avatarPath, imageOptions);
				x.image().loadDrawable(Constants.BASE_URL + avatarPath, 
						imageOptions, new Callback.CommonCallback<Drawable>() {
					@Override
					@SuppressLint("NewApi")
					public void onSuccess(Drawable drawable) {
						BitmapDrawable bitdrawable = (BitmapDrawable) drawable;
						Bitmap bit = bitdrawable.getBitmap();
						Bitmap blurBitmap = ImageUtil.blurBitmap(bit, context);
						Drawable backgroun = new BitmapDrawable(blurBitmap);
						blurLayout.setBackground(backgroun);
					}
					@Override
					public void onError(Throwable ex, boolean isOnCallback) { }
					@Override
					public void onCancelled(Callback.CancelledException cex) { }
					@Override
					public void onFinished() { }
				});
				User user = XDBHelper.getUserFromId(SharedPreUtils.getUserId(context));
				// Preferences get the full URL, while the local user record keeps the relative
				// path; initData later adds BASE_URL back because such a path starts with
				// "upload".
				SharedPreUtils.setUserAvatarPath(context, Constants.BASE_URL + avatarPath);
				LogUtil.i("userAvatarPath ===" + avatarPath);
				if (user != null) {
					user.setUser_avatar(avatarPath);
					XDBHelper.saveOrUpdateUser(user);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Failures are only logged; the user sees no message and the avatar and stored
				// paths stay as they were.
				Log.i("Tavi", "uploadUserinfo onError=" + ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.i("Tavi", "uploadUserinfo onCancelled=" + cex);
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
