/*
 * Shows one of a user's messenger usernames as a coloured row with dismiss, open-app and copy
 * buttons. setData stores the Username, colour and listener, and the click handlers wired in
 * initView read those fields later, so setData must run before any button is tapped. Both opening
 * and copying branch on username.key over SNAPCHAT, KIK and INSTAGRAM and report the choice to
 * analytics.
 */
package com.valbelix.addme.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.model.Username;
import com.valbelix.lib.utils.CommonUtil;
import com.valbelix.lib.utils.UmengUtil;

import java.util.HashMap;
import java.util.Map;

public class UsernameView extends RelativeLayout {
	/**
	 * Called when the dismiss button is tapped. The view does not remove or hide itself.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}
	
	private OnDismissListener mListener;

	private Context mContext;

	private RelativeLayout mRoot;
	private TextView mType;
	private TextView mUsername;
	private ImageView mDismiss;
	private ImageView mGoto;
	private ImageView mCopy;
	
	/**
	 * Assigned by setData and read by the goto and copy handlers on each tap.
	 */
	public Username username;
	
	public UsernameView(Context context) {
		super(context);
		initView(context);
	}

	public UsernameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UsernameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_username, this);
		mRoot = (RelativeLayout) view.findViewById(R.id.root);
		mType = (TextView) view.findViewById(R.id.tv_type);
		mUsername = (TextView) view.findViewById(R.id.tv_username);
		mDismiss = (ImageView) view.findViewById(R.id.btn_dismiss);
		mDismiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping dismiss before a listener has been set does nothing.
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
		mGoto = (ImageView) view.findViewById(R.id.btn_goto);
		mGoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A key other than the three handled below opens nothing, and the event is logged
				// with an empty map.
				Map<String, String> kvs = new HashMap<String, String>();
				if ("SNAPCHAT".equals(username.key)) {
					kvs.put("type", "snapcaht");
					try {
						Intent snapchat = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + username.username));  
				        // Binding the intent to the Snapchat package keeps the link from opening
				        // in a browser. If the app is missing, startActivity throws and a toast is
				        // shown instead.
				        snapchat.setPackage("com.snapchat.android");  
				        mContext.startActivity(snapchat);
					} catch (ActivityNotFoundException e) {
						CommonUtil.showToast(mContext, "Snapchat not installed");
					}
				} else if ("KIK".equals(username.key)) {
					kvs.put("type", "kik");
					try {
						// No package is set here, so any installed app that handles the kik-share
						// scheme may open it.
						Intent kik = new Intent(Intent.ACTION_VIEW, Uri.parse("kik-share://kik.com/u/" + username.username));  
						mContext.startActivity(kik);
					} catch (ActivityNotFoundException e) {
						CommonUtil.showToast(mContext, "Kik Messager not installed");
					}
				} else if ("INSTAGRAM".equals(username.key)) {
					kvs.put("type", "instagram");
					Uri uri = Uri.parse("http://instagram.com/_u/" + username.username);
					Intent insUser = new Intent(Intent.ACTION_VIEW, uri);
					// The intent is tied to the Instagram package, and a missing app is reported
					// by a toast.
					insUser.setPackage("com.instagram.android");
					try {
						mContext.startActivity(insUser);
					} catch (ActivityNotFoundException e) {
						CommonUtil.showToast(mContext, "Instagram not installed");
					}
				}
				UmengUtil.onUmengEvent(mContext, "profile_add", kvs);
			}
		});
		mCopy = (ImageView) view.findViewById(R.id.btn_copy);
		mCopy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses android.text.ClipboardManager, whose setText replaces the clipboard content
				// with the plain username.
				ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(username.username);
				CommonUtil.showToast(mContext, "Copied!");
				
				Map<String, String> kvs = new HashMap<String, String>();
				if ("SNAPCHAT".equals(username.key)) {
					kvs.put("type", "snapcaht");
				} else if ("KIK".equals(username.key)) {
					kvs.put("type", "kik");
				} else if ("INSTAGRAM".equals(username.key)) {
					kvs.put("type", "instagram");
				}
				UmengUtil.onUmengEvent(mContext, "profile_copy", kvs);
			}
		});
	}
	
	/**
	 * color is a colour resource id, resolved through getResources, not a raw colour value. When
	 * self is true the dismiss button is hidden, otherwise it is shown. Setting it both ways keeps
	 * a reused view correct.
	 */
	public void setData(Username username, int color, boolean self, OnDismissListener listener) {
		mListener = listener;
		// TODO 可能会出现空指针异常
		this.username = username;
		mRoot.setBackgroundColor(getResources().getColor(color));
		mType.setText(username.key);
		mUsername.setText(username.username);
		if (self) {
			mDismiss.setVisibility(View.GONE);
		} else {
			mDismiss.setVisibility(View.VISIBLE);
		}
	}
}
