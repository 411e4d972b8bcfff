/*
 * Launches the camera, the image picker and the crop screen for an activity, turns picked image
 * URIs into file paths, and writes 64x64 thumbnails. Output files sit under PathManager's
 * persistent data path, which must be set first. TakePhoto records the file it made in a static
 * field that getPhotoFilePath reads later, so only the latest capture is remembered. Results of
 * the launched screens come back to the calling activity's onActivityResult under the request code
 * passed in; failures show a message looked up by resource name.
 */
package com.valrovan.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PhotoTool {

	/**
	 * Null until TakePhoto first gets past the camera check; each later capture overwrites it.
	 */
	static private String photoPath;

	// 启动相机拍照
	static Uri TakePhoto(Activity activity, String fileName, String appAuthority, int requestCode) {
		// Returns null when the camera probe fails; otherwise returns the output URI even if no
		// app could start the capture.
		Uri imageUri = null;
		boolean isCameraCanUse = checkCameraCanUse();
		if (!isCameraCanUse) {
			AndroidTools.ShowErrorMsg(activity.getString(activity.getResources().getIdentifier("camera_disable", "string", activity.getPackageName())));
		} else {
			// With persistentDataPath "/d" and fileName "p.jpg" the file is "/d/p.jpg"; createFile
			// removes any earlier file of that name first.
			String filePath = PathManager.Instance().persistentDataPath + "/" + fileName;
			File photoFile = PhotoTool.createFile(filePath);
			photoPath = photoFile.getPath();

			// From API 24 a file URI may not be handed to another app, so a FileProvider URI is
			// used; a null or empty authority becomes the package name plus ".fileprovider", for
			// example "a.b.fileprovider".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String authority = appAuthority;
				if (authority == null || authority.isEmpty()) {
					authority = activity.getPackageName() + ".fileprovider";
				}
				imageUri = FileProvider.getUriForFile(activity, authority, photoFile);
			} else {
				imageUri = Uri.fromFile(photoFile);
			}

			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
				}
				// The camera app writes the full-size image to this URI instead of returning a
				// thumbnail in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				activity.startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				AndroidTools.ShowErrorMsg(activity.getString(activity.getResources().getIdentifier("camera_disable", "string", activity.getPackageName())));
			}
		}
		return imageUri;
	}

	static void ChooseImage(Activity activity, int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			AndroidTools.ShowErrorMsg(activity.getString(activity.getResources().getIdentifier("album_open_failed", "string", activity.getPackageName())));
		}
	}

	// 进行图片截图
	static String CropImage(Activity activity, Uri uri, String imagePath, String fileName, int faceWidth, int faceHeight, int requestCode) {
		// The path is returned at once, before the crop screen runs, and also when launching it
		// fails; the file is not created here.
		String filePath = PathManager.Instance().persistentDataPath + "/" + fileName;
		try {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra("outputX", faceWidth);
			intent.putExtra("outputY", faceHeight);
			intent.putExtra("imagePath", imagePath);
			intent.putExtra("cropPath", filePath);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			AndroidTools.ShowErrorMsg(activity.getString(activity.getResources().getIdentifier("crop_image_failed", "string", activity.getPackageName())));
			e.printStackTrace();
		}

		return filePath;
	}

	static String getPhotoFilePath() {
		return photoPath;
	}

	static String getImagePathByUri(Activity activity, Uri uri) {
		// Both helpers return null when no path can be found.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) // 4.4及以上系统使用这个方法处理图片
			return getImagePathOnKitKat(activity, uri);
		else
			return getImagePathBeforeKitKat(activity, uri);
	}

	static void CutSmallImage(String srcPath, String dstPath, Activity activity) {
		Bitmap source = BitmapFactory.decodeFile(srcPath);
		if (source == null) {
			AndroidTools.ShowErrorMsg(activity.getString(activity.getResources().getIdentifier("get_portrait_failed", "string", activity.getPackageName())));
			return;
		}
		// The thumbnail is always 64 by 64, so a 640x480 image is squeezed to a square rather than
		// cropped.
		Bitmap bitmap = Bitmap.createScaledBitmap(source, 64, 64, true);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Written as JPEG at quality 90 whatever extension the destination name has.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
		try {
			// The folder is everything before the last '/', so "/a/b/c.jpg" gives "/a/b"; a path
			// with no '/' throws here and ends in the catch with the error message.
			String dirPath = dstPath.substring(0, dstPath.lastIndexOf('/'));
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			try (FileOutputStream fileOutputStream = new FileOutputStream(dstPath)) {
				fileOutputStream.write(byteArrayOutputStream.toByteArray());
				fileOutputStream.flush();
			}
			byteArrayOutputStream.close();
		} catch (Exception e) {
			Log.e("Unity", e.toString());
			AndroidTools.ShowErrorMsg(activity.getString(activity.getResources().getIdentifier("get_portrait_failed_unity", "string", activity.getPackageName())));
		}
	}

	static private boolean checkCameraCanUse() {
		boolean isCanUse = false;
		Camera camera = null;
		try {
			// Opens camera 0 only as a probe, then releases it so the capture app can use it. Any
			// exception leaves camera null, which counts as unusable.
			camera = Camera.open(0);
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		} catch (Exception e) {

		}
		// An exception after open still leaves a non-null camera, which is released and counted as
		// usable.
		if (camera != null) {
			camera.release();
			isCanUse = true;
		}
		return isCanUse;
	}

	public static File createFile(String fileName) {
		File file = new File(fileName);
		// An existing file is deleted so the capture starts from a new empty file; if creation
		// fails, for example because the folder is missing, the error is printed and the File is
		// still returned.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	static private String getImagePathBeforeKitKat(Activity activity, Uri uri) {
		// Before API 19 the URI is queried as it is, with no selection.
		return getRealImagePath(activity, uri, null);
	}

	/**
	 * Media document ids look like "image:42": the part after ':' becomes the selection "_id=42"
	 * on external images.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	static private String getImagePathOnKitKat(Activity activity, Uri uri) {
		String imagePath = null;
		if (DocumentsContract.isDocumentUri(activity, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				String id = docId.split(":")[1];
				String selection = MediaStore.Images.Media._ID + "=" + id;
				imagePath = getRealImagePath(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// Download ids are numeric, or on newer devices "raw:" followed by the file path.
				// Other ids yield null.
				if (docId.startsWith("raw:")) {
					imagePath = docId.substring(4);
				} else if (TextUtils.isDigitsOnly(docId)) {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
					imagePath = getRealImagePath(activity, contentUri, null);
				}
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			imagePath = getRealImagePath(activity, uri, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file URI already carries the path; any other scheme leaves the result null.
			imagePath = uri.getPath();
		}
		return imagePath;
	}

	static private String getRealImagePath(Activity activity, Uri uri, String selection) {
		String path = null;
		// The selection is used as a raw where clause with no arguments; null matches every row.
		Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
				// Only the first row is read. The result is null when there is no cursor, no row
				// or no data column.
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
