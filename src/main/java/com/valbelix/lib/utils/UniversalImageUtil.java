package com.valbelix.lib.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class UniversalImageUtil {

	/**
	 * Loads the image at url into the view in the background (Glide); the view's current drawable
	 * stays as placeholder until it arrives.
	 */
	public static void displayImage(String url, ImageView imageView) {
		Glide.with(imageView.getContext()).load(url).placeholder(imageView.getDrawable()).into(imageView);
	}
}
