/*
 * Supplies one page per title to a ViewPager, taking the page count and tab labels from the titles
 * array. Page fragments are built on demand by the IFragment callback, which the state adapter may
 * call again for a position after it has discarded that page.
 */
package cn.rennevex.netdisk.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.rennevex.netdisk.fragment.BaseFragment;

public class DiskPagerAdapter extends FragmentStatePagerAdapter
{

    private String[] mTitles;

    private IFragment mCallbackFragment;


    public DiskPagerAdapter(FragmentManager fm, String[] titles,IFragment callBackFragment)
    {
        super(fm);
        mTitles = titles;
        mCallbackFragment = callBackFragment;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return mTitles[position];
    }

    @Override
    public int getCount()
    {
        return mTitles.length;
    }

    @Override
    public Fragment getItem(int position)
    {
      return  mCallbackFragment.buildFragment(position);

    }

    public interface IFragment
    {
        BaseFragment buildFragment(int position);
    }

}
