package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The saved-work pager: its one page is the list of saved videos.
 */
public class SavePagerAdapter extends FragmentPagerAdapter {

    public SavePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new CreationsFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
