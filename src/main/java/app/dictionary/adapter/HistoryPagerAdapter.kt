/*
 * Serves a fixed number of pages to a ViewPager2 from fragments added in order through
 * addFragment. addFragment must be called at least itemCount times before pages are created,
 * because createFragment indexes the list directly.
 */
package app.dictionary.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cyvelia.hindienglishkeyboard.activities.HistoryActivity

@SuppressLint("WrongConstant")
class HistoryPagerAdapter(private val itemCount: Int, context: HistoryActivity) :
    FragmentStateAdapter(context) {

    private val fragments = ArrayList<Fragment>()

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }
}
