/*
 * Lets the user edit one bio text. The title, hint and starting text come from the launching
 * Intent's "title", "hint" and "text" extras. Done returns the edited text under "text" with
 * result code RESULT_OK. Back leaves through onBackPressed without setting any result.
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;

public class ChangeBioActivity extends BaseActivity {
	/**
	 * Value 100, which differs from Activity.RESULT_OK (-1); callers must compare against this
	 * field.
	 */
	public static int RESULT_OK = 100;
	private TitleView mTitleView;
	private EditText mEditText;
	private String title;
	private String hint;
	private String text;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bio);
		initData();
		initView();
	}
	
	/**
	 * A missing extra leaves its field null, and initView reads these fields, so this must run
	 * first.
	 */
	private void initData(){
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		hint = intent.getStringExtra("hint");
		text = intent.getStringExtra("text");
	}
	
	private void initView(){
		mTitleView = (TitleView) findViewById(R.id.change_bio_title);
		mTitleView.setTitle(title);
		Button leftButton = UIUtil.getBackButton(this);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitleView.setLeftView(leftButton);
		TextView rightButton = UIUtil.getTextButton(this, "Done", R.color.white);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDone();
			}
		});
		mTitleView.setRightView(rightButton);
		
		mEditText = (EditText) findViewById(R.id.change_bio_et);
		mEditText.setHint(hint);
		// A null or blank starting text leaves the box empty so the hint shows.
		if(!StringUtil.isBlank(text)){
			mEditText.setText(text);
		}
	}
	
	private void btnDone(){
		Intent intent = new Intent();
		intent.putExtra("text", mEditText.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
