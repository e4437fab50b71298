/*
 * Edits a list of at most six hashtag strings. The current tags arrive as one space-separated
 * "tags" extra. Recommended tags are parsed from the cached "recommended" JSON array of objects
 * with a name field, each prefixed with "#". Tapping a recommended tag or pressing Enter in the
 * edit box adds to tags, and tapping a chosen tag removes it; every change calls refreshData to
 * rebuild both TagViews and the count text. Done joins tags with single spaces and returns them as
 * "text" with RESULT_OK (100).
 */
package com.valbelix.addme.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valbelix.addfriends.R;
import com.valbelix.addme.util.StringUtil;
import com.valbelix.addme.util.UIUtil;
import com.valbelix.addme.view.TitleView;
import com.valbelix.lib.utils.Cache;
import com.valbelix.lib.utils.UmengUtil;

import java.util.ArrayList;
import java.util.Arrays;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeTagActivity extends BaseActivity implements View.OnKeyListener,TextWatcher{
	public static int RESULT_OK = 100;
	private TitleView mTitleView;
	private TagView mAddTagView;
	private TagView mDeleteTagView;
	private EditText mTagEdit;
	private TextView mCountText;
	private ArrayList<String> tags;
	private ArrayList<String> recommendedTags;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_tag);
		initData();
		initView();
	}
	
	private void initData(){
		recommendedTags = new ArrayList<String>();
		try {
			// An empty or malformed cached string throws JSONException here and leaves
			// recommendedTags empty.
			JSONArray jsonArray = new JSONArray(Cache.getInstance(this).getPrefString("recommended", ""));
			for(int i = 0; i < jsonArray.length(); i++){
				recommendedTags.add("#" + jsonArray.optJSONObject(i).optString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String tagStrings = getIntent().getStringExtra("tags");
		if(StringUtil.isBlank(tagStrings)){
			tags = new ArrayList<String>();
		}else{
			// "#a #b" splits into ["#a", "#b"]; it is copied into a new ArrayList because
			// Arrays.asList is fixed-size and tags is added to and removed from later.
			tags = new ArrayList<String>(Arrays.asList(tagStrings.split(" ")));
		}
	}
	
	private void initView(){
		mTitleView = (TitleView) findViewById(R.id.change_tag_title);
		mTitleView.setTitle("Tags");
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
		
		mAddTagView = (TagView) findViewById(R.id.tagview);
		mAddTagView.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(int position, Tag tag) {
				// The 6-tag cap and the duplicate check also apply to recommended tags.
				if(tags.size() < 6 && !tags.contains(tag.text)){
					UmengUtil.onUmengEvent(ChangeTagActivity.this, "click_recommend_tag");
					tags.add(tag.text);
					refreshData();
				}
			}
		});
		
		mDeleteTagView = (TagView) findViewById(R.id.tagview2);
		mDeleteTagView.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(int position, Tag tag) {
				// position indexes tags directly, which works because string2DeleteTags builds
				// this view in the same order as tags.
				tags.remove(position);
				refreshData();
			}
		});
		
		mTagEdit = (EditText) findViewById(R.id.change_tag_ev);
		mTagEdit.setOnKeyListener(this);
		mTagEdit.addTextChangedListener(this);
		
		mCountText = (TextView) findViewById(R.id.change_tag_tv);
		
		refreshData();
	}
	
	private void refreshData(){
		// An empty list clears the view through removeAllTags instead of passing an empty list to
		// setTags.
		if(string2AddTags(recommendedTags).size() == 0){
			mAddTagView.removeAllTags();
		}else{
			mAddTagView.setTags(string2AddTags(recommendedTags));
		}
		
		if(string2DeleteTags(tags).size() == 0){
			mDeleteTagView.removeAllTags();
		}else{
			mDeleteTagView.setTags(string2DeleteTags(tags));
		}
		
		// With 4 tags chosen this reads "You can add 2 more tags".
		mCountText.setText("You can add " + (6 - tags.size()) + " more tags");
	}
	
	private ArrayList<Tag> string2AddTags(ArrayList<String> tagStrings){
		ArrayList<Tag> retTags = new ArrayList<Tag>();
		for(String item : tagStrings){
			// Recommended tags already in tags get true as the third Tag argument, and false
			// otherwise.
			if(tags.contains(item)){
				retTags.add(new Tag(true, item, true));
			}else{
				retTags.add(new Tag(true, item, false));
			}
		}
		
		return retTags;
	}
	
	private ArrayList<Tag> string2DeleteTags(ArrayList<String> tagStrings){
		ArrayList<Tag> retTags = new ArrayList<Tag>();
		for(String item : tagStrings){
			retTags.add(new Tag(false, item, false));
		}
		
		return retTags;
	}
	
	private void btnDone(){
		Intent intent = new Intent();
		String text = "";
		// One space between items and none at the ends, the format initData splits; an empty list
		// returns "".
		for(int i = 0; i < tags.size(); i++){
			if(i == 0){
				text += tags.get(i);
			}else{
				text += (" " + tags.get(i));
			}
		}
		intent.putExtra("text", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter acts, and it returns true so that the key is consumed instead
		// of reaching the EditText.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
			// Typing "Music" gives "#music"; an empty box gives just "#" (length 1), which is
			// ignored below.
			String tag = "#" + mTagEdit.getText().toString().toLowerCase();
			// The box is cleared even when the tag is rejected as a duplicate or because six are
			// already chosen.
			mTagEdit.setText("");
			if(tag.length() != 1 && tags.size() < 6){
				if(!tags.contains(tag)){
					tags.add(tag);
					refreshData();
				}
			}
			return true;
		}
		
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// tags may contain neither spaces nor '#', strip them as they are typed
		if(s.toString().contains(" ") || s.toString().contains("#")){
			String text = s.toString().replace("#", "").replace(" ", "");
			// setText fires onTextChanged again, but the cleaned text has neither character, so it
			// stops after one more pass.
			mTagEdit.setText(text);
			mTagEdit.setSelection(start);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
