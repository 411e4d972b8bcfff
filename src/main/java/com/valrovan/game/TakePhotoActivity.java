/*
 * Runs a short photo pipeline that Unity starts: it takes a camera photo or picks an album image,
 * crops it to a fixed size and tells Unity where the cropped file is. The "type" extra chooses the
 * route, camera permissions are checked first, and each step starts the next from onActivityResult
 * by request code until the crop returns and the Activity finishes. imageUri and cropPath are kept
 * across steps and saved in the instance state, because the system may recreate this Activity
 * while the camera, gallery or crop screen is in front. Every cancel, failure or unknown type ends
 * by calling finish.
 */
package com.valrovan.game;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.InputStream;

public class TakePhotoActivity extends Activity {
    /**
     * These request codes tell onActivityResult which step has just returned.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_CROP_PHOTO = 3;
    /**
     * Separate code for the runtime permission request, checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 115;
    //原图路径
    private static final String RAW_PATH = "image_raw.jpg";
    //裁剪后图片路径
    private static final String CROP_PATH = "image_temp.jpg";
    //裁剪后图片保存路径
    private String cropPath;
    /**
     * Uri given to the camera as its output target, needed again when the camera result comes back
     * to pass to the crop step.
     */
    private Uri imageUri;
    /**
     * FileProvider authority used to share the raw photo file with the camera app.
     */
    private String authority;
    /**
     * Passed to PhotoTool.CropImage as the requested crop width and height.
     */
    private static final int SIZE_X = 256;
    private static final int SIZE_Y = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the authority declared for the support FileProvider in the manifest; if it is
        // missing, a guessed authority is used and an error message is shown, but the flow still
        // continues.
        try {
            ComponentName componentName = new ComponentName(getApplicationContext(), FileProvider.class);
            ProviderInfo providerInfo = getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA);
            authority = providerInfo.authority;
        } catch (Exception e) {
            authority = getPackageName() + ".fileprovider";
            AndroidTools.ShowErrorMsg(getString(getResources().getIdentifier("camera_disable","string",getPackageName())));
            e.printStackTrace();
        }
        Intent intent = getIntent();
        // Only "takePhoto" and "selectPhoto" start a flow; any other value finishes the Activity
        // at once.
        String type = intent.getStringExtra("type");
        if (savedInstanceState != null) {
            // Recreated while the camera, album or crop screen is open: its result is still to come.
            cropPath = savedInstanceState.getString("cropPath");
            imageUri = savedInstanceState.getParcelable("imageUri");
        } else if (type.equals("takePhoto")) {
            // The camera route needs both camera and storage permissions; if either is missing,
            // both are requested and the photo is taken from onRequestPermissionsResult instead.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, PERMISSION_REQUEST_CODE);
            } else {
                onClickTakePhoto();
            }
        } else if (type.equals("selectPhoto")) {
            onClickChooseImage();
        } else {
            TakePhotoActivity.this.finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE){
            // an interrupted request delivers empty results
            if (grantResults.length >= 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                onClickTakePhoto();
            } else {
                AndroidTools.ShowErrorMsg(getString(getResources().getIdentifier("authorize_please","string",getPackageName())));
                TakePhotoActivity.this.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;

        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The album result supplies a content Uri, which is resolved to a file path
                    // and cropped into CROP_PATH, starting the crop step.
                    path = PhotoTool.getImagePathByUri(this, data.getData());
                    cropPath = PhotoTool.CropImage(this, data.getData(), path, CROP_PATH, SIZE_X, SIZE_Y, REQUEST_CODE_CROP_PHOTO);
                } else {
                    TakePhotoActivity.this.finish();
                }
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera wrote its output to imageUri, so that Uri and PhotoTool's stored
                    // photo path feed the crop.
                    path = PhotoTool.getPhotoFilePath();
                    cropPath = PhotoTool.CropImage(this, imageUri, path, CROP_PATH, SIZE_X, SIZE_Y, REQUEST_CODE_CROP_PHOTO);
                } else {
                    TakePhotoActivity.this.finish();
                }
                break;
            case REQUEST_CODE_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The crop step writes to cropPath, so the exported file is read from there,
                    // and the Activity closes whether the export succeeds or fails.
                    exportCropPath(Uri.fromFile(new File(cropPath)));
                    TakePhotoActivity.this.finish();
                } else {
                    TakePhotoActivity.this.finish();
                }
                break;
            default:
                TakePhotoActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both values lets a recreated Activity continue the crop and export steps.
        outState.putString("cropPath", cropPath);
        outState.putParcelable("imageUri", imageUri);
    }

    public void onClickTakePhoto() {
        // Keeps the output Uri returned by PhotoTool, because the camera result does not return
        // it.
        imageUri = PhotoTool.TakePhoto(this, RAW_PATH, authority, REQUEST_CODE_TAKE_PHOTO);
    }

    public void onClickChooseImage() {
        PhotoTool.ChooseImage(this, REQUEST_CODE_CHOOSE_PHOTO);
    }

    /**
     * Checks that the cropped file can be opened and is not empty before telling Unity; Unity
     * always receives "/image_temp.jpg" as the file name, never the full cropPath.
     */
    private void exportCropPath(Uri uri) {
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // A stream with zero available bytes is treated as a failed crop, while a null stream
            // goes to the else branch and is still reported to Unity.
            if (null != inputStream && inputStream.available() == 0) {
                AndroidTools.ShowErrorMsg(getString(getResources().getIdentifier("camera_disable","string",getPackageName())));
            } else {
                AndroidTools.sendUnityMessage("OnTakePhoto", "/" + CROP_PATH);
            }
        } catch (Exception e) {
            // Failures to open or read the file show the same camera error message that is used
            // for an empty file.
            AndroidTools.ShowErrorMsg(getString(getResources().getIdentifier("camera_disable","string",getPackageName())));
            e.printStackTrace();
        }
    }
}
