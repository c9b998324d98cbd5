/*
 * Supplies the four pages of a view pager, choosing fragments by the version id given at
 * construction. Id 101 gets the child-oriented set and any other id gets the data-pick set. Pages
 * 1 and 3 are the same in both sets. Returning POSITION_NONE makes the pager rebuild its pages
 * whenever it is told the data changed.
 */
package cn.solretec.healthmanager.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdpater extends FragmentPagerAdapter{

    private int versionId;

    /**
     * version_id is fixed for the adapter's lifetime, so switching page sets needs a new adapter.
     */
    public MyFragmentPagerAdpater(FragmentManager fm,int version_id) {
        super(fm);
        this.versionId = version_id;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Only positions 0 and 2 differ between the two sets. A position outside 0–3 leaves f
        // null.
        if(versionId == 101){
            if(position == 0){
                f = ChildMainFragment.newInstance();
            }
            else if(position == 1){
                f = DataChartFragment.newInstance();
            }
            else if(position == 2){
                f = RemoteAssistFragment.newInstance();
            }
            else if(position == 3){
                f = UserCenterFragment.newInstance();
            }
        }
        else{
            if(position == 0){
                f = DataPickFragment.newInstance();
            }
            else if(position == 1){
                f = DataChartFragment.newInstance();
            }
            else if(position == 2){
                f = CommonToolsFragment.newInstance();
            }
            else if(position == 3){
                f = UserCenterFragment.newInstance();
            }
        }
        return f;
    }

    @Override
    public int getCount() {
        // Must stay in step with the four positions handled in getItem.
        return 4;
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE marks every current page as stale, so notifyDataSetChanged() removes and
        // re-adds them all instead of keeping them in place.
        return FragmentPagerAdapter.POSITION_NONE;
    }
}
