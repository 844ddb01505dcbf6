/*
 * Serves two fixed tabs. Position 0 is a new playlist fragment that receives the bundle given at
 * construction, and every other position is an offline fragment without arguments. Titles follow
 * the same split.
 */
package com.lorvavio.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvavio.OfflineFragment;
import com.lorvavio.PlayListFragment;

public class MyTracksPagerAdapter extends FragmentStatePagerAdapter{
	FragmentManager fm;
	Bundle bundle;
	public MyTracksPagerAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		this.fm = fm;
		this.bundle = bundle;
	}
	@Override
	public Fragment getItem(int pos) {
		Fragment frag = null;
		if(pos == 0){
			frag = new PlayListFragment();
		 	// The same bundle instance becomes the arguments of every playlist fragment created.
		 	frag.setArguments(bundle);
		} else 
				frag = new OfflineFragment();
		return frag;
	}

	@Override
	public int getCount() {
		return 2;
	}
	@Override
	public CharSequence getPageTitle(int pos) {
		if(pos == 0){
			return "لیستهای پخش";
		} else {
			return "دانلود شده ها";
		}
	}
}
