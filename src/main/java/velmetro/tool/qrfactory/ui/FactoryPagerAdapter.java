/*
 * Supplies the pager's three tab pages, with titles from a fixed array and fragments from a list
 * that the constructor builds and refreshAllFragments rebuilds with new instances. Because
 * getItemPosition reports every page as gone, notifyDataSetChanged makes the pager drop its
 * current pages and ask getItem again, so a refresh shows the new fragments.
 */
package velmetro.tool.qrfactory.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import velmetro.tool.qrfactory.factory.AllQRFragment;
import velmetro.tool.qrfactory.factory.CreatedQRFragment;
import velmetro.tool.qrfactory.factory.ScannedQRFragment;

/**
 * Simple PagerAdapter implementation for handling the different fragments 
 * of each tab
 * 
 * refreshAllFragments() recreates the fragments of all tabs at once
 * 
 */
public class FactoryPagerAdapter extends FragmentStatePagerAdapter {
	private static final String[] TAB_TITLES = new String[] {
		"All",
		"Scanned",
		"Created"
	};
	
	// array of fragments
	private ArrayList<Fragment> _fragments;
	
	public FactoryPagerAdapter(FragmentManager fm) {
		super(fm);
		
		// The order here must match TAB_TITLES, since getItem and getPageTitle use the same
		// position.
		final ArrayList<Fragment> frags = new ArrayList<Fragment>();
		frags.add(new AllQRFragment());
		frags.add(new ScannedQRFragment());
		frags.add(new CreatedQRFragment());
		
		_fragments = frags;
	}

	@Override
	public int getCount() {
		return TAB_TITLES.length;
	}
	
	@Override
	public Fragment getItem(int position) {
		return _fragments.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Treating every page as removed is what forces the pager to recreate all pages after a
		// refresh.
		return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index within the three titles; for example, position 4 gives 4 % 3
		// = 1, which is "SCANNED".
		return TAB_TITLES[position % TAB_TITLES.length].toUpperCase();
	}
	
	public void refreshAllFragments() {
		final ArrayList<Fragment> frags = new ArrayList<Fragment>();
		frags.add(new AllQRFragment());
		frags.add(new ScannedQRFragment());
		frags.add(new CreatedQRFragment());
		
		_fragments = frags;
		
		this.notifyDataSetChanged();
	};
}
