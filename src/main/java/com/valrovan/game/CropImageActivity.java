package com.valrovan.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows an image for square cropping and writes the crop as a JPEG to cropPath, scaled to outputX
 * by outputY. It returns RESULT_OK on confirm and 0 on back or when the crop cannot be written.
 */
public class CropImageActivity extends Activity {

	private ImageMoveView imageMoveView;
	private String cropPath;
	private int outputY;
	private int outputX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are looked up by name at run time.
		setContentView(getResources().getIdentifier("image_move_view", "layout", getPackageName()));
		// btnBack
		Button btnBack = (Button) findViewById(getResources().getIdentifier("btn_back", "id", getPackageName()));
		// btnConfirm
		Button btnConfirm = (Button) findViewById(getResources().getIdentifier("btn_confirm", "id", getPackageName()));

		imageMoveView = (ImageMoveView) findViewById(getResources().getIdentifier("image_move_view", "id", getPackageName()));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropImageActivity.this.setResult(RESULT_CANCELED);
				CropImageActivity.this.finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no file was written, the result is cancelled, as on back.
				CropImageActivity.this.setResult(saveImage(imageMoveView.outputCropImage()) ? RESULT_OK : RESULT_CANCELED);
				CropImageActivity.this.finish();
			}
		});
		initIntentConfig();
	}

	private void initIntentConfig() {
		Intent intent = getIntent();
		cropPath = intent.getStringExtra("cropPath");
		String imagePath = intent.getStringExtra("imagePath");
		// Both output sizes default to 256.
		outputX = intent.getIntExtra("outputX", 256);
		outputY = intent.getIntExtra("outputY", 256);

		imageMoveView.setCropRatio(1);
		imageMoveView.setCropBorder(80);
		imageMoveView.setMaxScale(5);
		imageMoveView.startToDecodeImage(imagePath);
	}

	private boolean saveImage(Bitmap bitmap) {
		// No bitmap when no image could be loaded.
		if (bitmap == null)
			return false;
		File file = PhotoTool.createFile(cropPath);
		Bitmap scaledBitmap = setImageSize(bitmap, outputX, outputY);
		
		try (FileOutputStream fos = new FileOutputStream(file)) {

			boolean written = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			return written;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Bitmap setImageSize(Bitmap bitmap, int w, int h) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each axis is scaled separately. A 512x512 crop becomes 256x256 at 0.5; a crop that is
		// not square would be distorted.
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

}
