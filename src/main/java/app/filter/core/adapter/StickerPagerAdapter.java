/*
 * Keeps the sticker picker's pages as two parallel lists, each fragment and its pack name added
 * together, so index i of one always matches index i of the other. getPosition finds a page by
 * name, and clear followed by new addFragment calls rebuilds the set; only the shown page is
 * resumed.
 */
package app.filter.core.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the sticker picker, one fragment per pack, each found again by its pack name.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, null);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void clear() {
        fragments.clear();
        titles.clear();
    }

    /** The page of the pack named title, or -1. */
    public int getPosition(String title) {
        // A null name returns -1 at once, so pages added without a title are never matched; a
        // repeated name finds its first page.
        return title == null ? -1 : titles.indexOf(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** Pages are rebuilt whenever the packs are read again. */
    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE for every object makes the pager treat all current pages as gone
        // after notifyDataSetChanged and fetch them again through getItem.
        return POSITION_NONE;
    }
}
