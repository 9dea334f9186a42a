/*
 * Screen for the signed-in user's profile. onCreate shows the locally saved profile at once, then
 * asks User.queryData for a fresh copy. Each edit dialog calls one User query method with a
 * callback from setDataCallback, which saves on success and redraws. The avatar path runs
 * chooseHead, onActivityResult, readBitmap, cropSquare and postHead in turn. Every callback checks
 * isFinishing before touching views, because the screen may close while a request is in flight.
 */
package com.jh.news.usercenter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.DoAfterLogout;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.news.v4.HomePaperActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户中心：显示并修改头像、昵称、性别、所在地和个性签名，进入帐号安全，退出登录。
 * 只在已登录时打开（DefaultPaperActivity、SettingActivity）。
 */
public class PersonalInfomationActivity extends BaseActivity implements
		OnClickListener {

	/** 拍照 */
	private static final int REQUEST_CAMERA = 10;
	/** 从相册选择 */
	private static final int REQUEST_GALLERY = 11;
	/** 帐号安全（User.accountManage 使用的请求码） */
	private static final int REQUEST_ACCOUNT = 100;
	/** 上传头像的边长（像素） */
	private static final int HEAD_SIZE = 160;

	/**
	 * Read from saved preferences in onCreate; it stays null when onCreate finishes early because
	 * nobody is logged in.
	 */
	private User user;
	private ImageView headImage;
	private TextView nameText;
	private TextView sexText;
	private TextView addressText;
	private TextView signatureText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		if (!User.isLogined()) {
			// 未登录时没有用户中心
			User.login(this);
			// finish followed by return stops onCreate before user is read, so no listener or
			// callback below is ever set up with a null user.
			finish();
			return;
		}
		user = User.getUserPreferences(this);
		((TextView) findViewById(R.id.include_nav_textview_title))
				.setText(R.string.user_center_title);
		findViewById(R.id.include_nav_button_return).setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.personal_head_image);
		nameText = (TextView) findViewById(R.id.personal_name_text);
		sexText = (TextView) findViewById(R.id.personal_sex_text);
		addressText = (TextView) findViewById(R.id.personal_address_text);
		signatureText = (TextView) findViewById(R.id.personal_signature_text);
		findViewById(R.id.personal_head_rl).setOnClickListener(this);
		findViewById(R.id.personal_name_rl).setOnClickListener(this);
		findViewById(R.id.personal_sex_rl).setOnClickListener(this);
		findViewById(R.id.personal_address_rl).setOnClickListener(this);
		findViewById(R.id.personal_signature_rl).setOnClickListener(this);
		findViewById(R.id.personal_account_rl).setOnClickListener(this);
		findViewById(R.id.personal_logout).setOnClickListener(this);
		showUserInfo();
		// 先显示本地保存的资料，再从服务器取最新的
		if (checkNewWork(false)) {
			// Runs only when checkNewWork(false) passes; otherwise the saved profile stays on
			// screen and no refresh is attempted.
			user.queryData(this, new Runnable() {

				@Override
				public void run() {
					// The reply may arrive after the user has left, so isFinishing keeps it from
					// redrawing a closing activity.
					if (!isFinishing()) {
						showUserInfo();
					}
				}
			});
		}
	}

	/** 把当前用户资料填到界面上 */
	private void showUserInfo() {
		// With no cached profile the views are left as they are and no placeholder text is set.
		ReturnUserDTO info = user.getReturnUserDTO();
		if (info == null) {
			return;
		}
		// Each null or empty field shows the user_not_set text instead of a blank line.
		nameText.setText(TextUtils.isEmpty(info.getUserName()) ? getString(R.string.user_not_set)
				: info.getUserName());
		sexText.setText(TextUtils.isEmpty(info.getSex()) ? getString(R.string.user_not_set)
				: info.getSex());
		addressText.setText(TextUtils.isEmpty(info.getLiveCity()) ? getString(R.string.user_not_set)
				: info.getLiveCity());
		signatureText.setText(TextUtils.isEmpty(info.getPersonalized()) ? getString(R.string.user_not_set)
				: info.getPersonalized());
		// ImageLoader gets the default head drawable as its placeholder; without a photo URL the
		// default is set directly, so an earlier image does not stay visible.
		if (!TextUtils.isEmpty(info.getPhoto())) {
			ImageLoader.load(this, headImage, info.getPhoto(),
					R.drawable.user_header_image);
		} else {
			headImage.setImageResource(R.drawable.user_header_image);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_nav_button_return:
			finish();
			break;
		case R.id.personal_head_rl:
			chooseHead();
			break;
		case R.id.personal_name_rl:
			// The third argument chooses the field that editText saves: 0 name, 1 address, 2
			// signature, and these values must match the branches inside editText.
			editText(getString(R.string.user_edit_name), user.getReturnUserDTO()
					.getUserName(), 0);
			break;
		case R.id.personal_sex_rl:
			chooseSex();
			break;
		case R.id.personal_address_rl:
			editText(getString(R.string.user_edit_address), user
					.getReturnUserDTO().getLiveCity(), 1);
			break;
		case R.id.personal_signature_rl:
			editText(getString(R.string.user_edit_signature), user
					.getReturnUserDTO().getPersonalized(), 2);
			break;
		case R.id.personal_account_rl:
			// The result of the account screen returns through onActivityResult under
			// REQUEST_ACCOUNT.
			User.accountManage(this);
			break;
		case R.id.personal_logout:
			confirmLogout();
			break;
		default:
			break;
		}
	}

	/** 修改结束后的回调：按结果提示并刷新界面 */
	private Runnable setDataCallback() {
		// A new Runnable is made for each request. hideLoading runs before the isFinishing check,
		// so the progress indicator is cleared even when the screen is closing. On success the
		// profile is saved with setUserPreferences, and in both cases the views are redrawn from
		// the user's current ReturnUserDTO.
		return new Runnable() {

			@Override
			public void run() {
				hideLoading();
				if (isFinishing()) {
					return;
				}
				if (user.getReturnUserDTO().isResult()) {
					user.setUserPreferences(PersonalInfomationActivity.this);
					showToast("修改成功");
				} else {
					showToast("修改失败，请稍后再试");
				}
				showUserInfo();
			}
		};
	}

	/**
	 * 弹出输入框修改一项文字资料
	 * 
	 * @param type
	 *            0 昵称，1 所在地，2 个性签名
	 */
	private void editText(String title, String old, final int type) {
		final EditText edit = new EditText(this);
		// Name and address stay on one line; only the signature (type 2) may wrap.
		edit.setSingleLine(type != 2);
		if (!TextUtils.isEmpty(old)) {
			edit.setText(old);
			// Places the cursor after the old text so that typing appends to it.
			edit.setSelection(old.length());
		}
		new AlertDialog.Builder(this).setTitle(title).setView(edit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// trim makes a value of only spaces count as empty; only the nickname
						// rejects an empty value, so address and signature can be cleared by
						// saving blank text.
						String value = edit.getText().toString().trim();
						if (type == 0 && TextUtils.isEmpty(value)) {
							showToast("昵称不能为空");
							// The AlertDialog closes on any positive click anyway, so after this
							// toast the user must reopen the dialog to try again.
							return;
						}
						// The network is checked only after validation, so an empty nickname is
						// reported even when offline.
						if (!checkNewWork(true)) {
							return;
						}
						showLoading("正在保存...");
						// Any type other than 0 or 1 falls through to the signature request.
						if (type == 0) {
							user.querySetUserName(PersonalInfomationActivity.this,
									value, setDataCallback());
						} else if (type == 1) {
							user.querySetAddress(PersonalInfomationActivity.this,
									value, setDataCallback());
						} else {
							user.querySetPersonalized(
									PersonalInfomationActivity.this, value,
									setDataCallback());
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 选择性别 */
	private void chooseSex() {
		final String[] sexes = new String[] { "男", "女" };
		// -1 leaves no item preselected when the stored sex is neither choice, for example null.
		int checked = -1;
		String old = user.getReturnUserDTO().getSex();
		for (int i = 0; i < sexes.length; i++) {
			if (sexes[i].equals(old)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this).setTitle(R.string.user_edit_sex)
				.setSingleChoiceItems(sexes, checked,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is closed on any tap first; choosing the value
								// already stored then returns without sending a request.
								dialog.dismiss();
								if (sexes[which].equals(user.getReturnUserDTO()
										.getSex())) {
									return;
								}
								if (!checkNewWork(true)) {
									return;
								}
								showLoading("正在保存...");
								user.querySetUserSex(
										PersonalInfomationActivity.this,
										sexes[which], setDataCallback());
							}
						}).setNegativeButton("取消", null).show();
	}

	/** 拍照或从相册选择头像 */
	private void chooseHead() {
		final ChooseHeadDialog headDialog = new ChooseHeadDialog(this);
		// The dialog is shown before the listeners are set; this works because the constructor
		// already found the buttons.
		headDialog.show();
		headDialog.setCameraOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				// No output Uri is given, so onActivityResult looks for a small Bitmap in the
				// "data" extra.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// ActivityNotFoundException is thrown when no app handles the intent; catching
					// it shows a toast instead of crashing.
					startActivityForResult(intent, REQUEST_CAMERA);
				} catch (android.content.ActivityNotFoundException e) {
					showToast("没有可用的相机");
				}
			}
		});
		headDialog.setFileOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				try {
					startActivityForResult(intent, REQUEST_GALLERY);
				} catch (android.content.ActivityNotFoundException e) {
					showToast("没有可用的相册");
				}
			}
		});
	}

	/** 退出登录前确认 */
	private void confirmLogout() {
		new AlertDialog.Builder(this).setMessage(R.string.user_logout_confirm)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 帐号安全页的注销：清除登录信息并匿名登录，之后回到首页
						AccountManagerActivity.logout(PersonalInfomationActivity.this,
								new DoAfterLogout() {

									@Override
									public void doAfterLogout() {
										// 下次取用户时按未登录的偏好文件重新读取
										User.clearUserInfo();
										// CLEAR_TOP together with SINGLE_TOP reuses an existing
										// home screen and removes the activities above it instead
										// of creating a second one.
										startActivity(new Intent(PersonalInfomationActivity.this,
												HomePaperActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP));
										finish();
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This case is handled before the resultCode test, so login state is checked again even
		// when the account screen returns as cancelled.
		if (requestCode == REQUEST_ACCOUNT) {
			// 帐号安全里可能退出或换了帐号
			if (!User.isLogined()) {
				finish();
			} else {
				showUserInfo();
			}
			return;
		}
		// For the picture requests, a cancelled pick or a null Intent ends silently, without the
		// failure toast.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			Bundle extras = data.getExtras();
			// When the extra is missing or is not a Bitmap, the returned Uri, if there is one, is
			// decoded instead.
			if (extras != null && extras.get("data") instanceof Bitmap) {
				bitmap = (Bitmap) extras.get("data");
			} else if (data.getData() != null) {
				bitmap = readBitmap(data.getData());
			}
		} else if (requestCode == REQUEST_GALLERY) {
			if (data.getData() != null) {
				bitmap = readBitmap(data.getData());
			}
		}
		if (bitmap == null) {
			showToast("读取图片失败");
			return;
		}
		// Whatever the source size, the upload is always a HEAD_SIZE square.
		postHead(cropSquare(bitmap, HEAD_SIZE));
	}

	/** 上传头像，成功后显示新头像 */
	private void postHead(final Bitmap head) {
		// When offline, the chosen image is dropped and nothing is uploaded.
		if (!checkNewWork(true)) {
			return;
		}
		showLoading("正在上传头像...");
		// The callback captures head, so the same cropped bitmap is shown after a successful
		// upload without downloading the new URL.
		user.queryPostUserPhoto(this, head, new Runnable() {

			@Override
			public void run() {
				hideLoading();
				if (isFinishing()) {
					return;
				}
				// Success is read from user.isResult here, while the text edits read
				// getReturnUserDTO().isResult().
				if (user.isResult()) {
					headImage.setImageBitmap(head);
					showToast("头像修改成功");
				} else {
					showToast("头像上传失败，请稍后再试");
				}
			}
		});
	}

	/** 按Uri读取图片：缩小到合适大小，并按照片的拍摄方向转正 */
	private Bitmap readBitmap(Uri uri) {
		// There are two paths. A decodable file path is sampled down and rotated upright.
		// Otherwise, or when decoding the file fails, the content stream is decoded at a fixed
		// sample of 2 with no rotation.
		String path = getPath(uri);
		if (path != null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first decode only fills outWidth and outHeight and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// 缩到不小于4倍头像边长即可，例如3000×2000的照片取样为4
			while (opts.outWidth / (sample * 2) >= HEAD_SIZE * 4
					&& opts.outHeight / (sample * 2) >= HEAD_SIZE * 4) {
				// The loop doubles the sample while both halved sides stay at least 640; for
				// 1280×960 the height gives 480, so the sample stays 1.
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			// Only the second, real decode uses inSampleSize; the loop keeps it a power of two,
			// which is what the decoder applies.
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap != null) {
				// EXIF orientation can only be read from a file path, so the stream fallback below
				// cannot correct rotation.
				return rotaingImageView(bitmap, readPictureDegree(path));
			}
		}
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A fixed halving, because the image size is unknown without opening the stream a
			// second time.
			opts.inSampleSize = 2;
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Uri对应的本地文件路径，取不到时返回null */
	private String getPath(Uri uri) {
		// file Uris already carry the path. Other Uris are queried for the DATA column, and the
		// method returns null when the provider does not supply it.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		android.database.Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex returns -1 when the provider has no such column.
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** 从中间裁成正方形并缩放到size×size */
	private static Bitmap cropSquare(Bitmap src, int size) {
		int w = src.getWidth();
		int h = src.getHeight();
		// Crop from the centre: a 750×500 image gives side 500 starting at x 125 and y 0, and is
		// then scaled to 160×160.
		int side = Math.min(w, h);
		Bitmap square = Bitmap.createBitmap(src, (w - side) / 2, (h - side) / 2,
				side, side);
		// When the short side already equals size, the crop is returned unscaled.
		if (side == size) {
			return square;
		}
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	/**
	 * 读取照片的拍摄方向
	 * 
	 * @param path
	 *            图片的本地路径
	 * @return 需要顺时针旋转的角度：0、90、180或270
	 */
	public static int readPictureDegree(String path) {
		// Only the three plain rotation tags map to an angle; mirrored orientations, a missing tag
		// and read errors all give 0.
		int degree = 0;
		if (TextUtils.isEmpty(path)) {
			return degree;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把图片顺时针旋转指定角度；角度为0时原样返回
	 */
	public static Bitmap rotaingImageView(Bitmap bitmap, int degree) {
		// degree % 360 == 0 covers both 0 and 360; a null bitmap is passed through unchanged.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// createBitmap may return the same object, which must not be recycled; otherwise the
		// source is recycled and callers must not use it afterwards.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
