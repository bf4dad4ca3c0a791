package com.talrolia.state.hdvideoplayer.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import nuzar.zek.musicplayer.R;

public class MyImageUtil {

	/**
	 * Shows a frame of the video, or the placeholder where no frame can be read.
	 */
	public void loadImageLocalVideo(String path, ImageView imageView) {
		Bitmap bitmap = path == null ? null
				: ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.video_placeholder);
	}
}
