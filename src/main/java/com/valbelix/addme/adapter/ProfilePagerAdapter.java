/*
 * Feeds a ViewPager one ProfileFragment per UserModel, so the page count equals the list size and
 * page i shows users.get(i).
 */
package com.valbelix.addme.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valbelix.addme.activity.ProfileFragment;
import com.valbelix.addme.model.UserModel;

import java.util.ArrayList;

public class ProfilePagerAdapter extends FragmentPagerAdapter {
	/**
	 * The list is the caller's own; after changing it, call notifyDataSetChanged so the pager sees
	 * the new size.
	 */
	public ArrayList<UserModel> users;

	public ProfilePagerAdapter(FragmentManager fm, ArrayList<UserModel> users) {
		super(fm);
		this.users = users;
	}
	
	@Override
	public Fragment getItem(int position) {
		return ProfileFragment.getInstance(users.get(position));
	}
	
	@Override
	public int getCount() {
		return users.size();
	}
	
}
