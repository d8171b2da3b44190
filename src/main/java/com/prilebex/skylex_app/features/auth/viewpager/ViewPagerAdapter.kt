/*
 * Feeds a ViewPager from the pagerItems list. Each page is a freshly inflated layout filled with
 * the item's image, title and text. That view is added to the container and also returned as the
 * page key, so isViewFromObject can compare by equality and destroyItem removes the same view.
 */
package com.prilebex.skylex_app.features.auth.viewpager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.prilebex.skylex_app.R

class ViewPagerAdapter(val context: Context) : PagerAdapter() {

    /**
     * Assigning a new list does not notify the pager by itself; getCount simply reads the list's
     * size.
     */
    var pagerItems: List<ViewPagerItem> = ArrayList()

    override fun isViewFromObject(view: View, `object`: Any): Boolean = (view == `object`)

    override fun getCount(): Int = pagerItems.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val imageLayout = inflater.inflate(R.layout.fragment_view_pager_container, container, false)

        val image = imageLayout.findViewById(R.id.image) as ImageView
        val title = imageLayout.findViewById(R.id.title) as TextView
        val text = imageLayout.findViewById(R.id.text) as TextView

        image.setImageResource(pagerItems[position].image)
        title.text = pagerItems[position].title
        text.text = pagerItems[position].text

        container.addView(imageLayout)
        return imageLayout
    }

    /**
     * The cast assumes the adapter is attached to a ViewPager container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
