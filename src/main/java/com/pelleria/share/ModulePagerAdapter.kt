/*
 * Gives a ViewPager one page per module held by the owning ContainerFragment. Each page's fragment
 * is built by reflection from the module's class the first time it is asked for, then kept for
 * reuse. `fragments` gets one null slot per module when the adapter is constructed.
 * `createFragment` fills a slot on first request and passes the new fragment to the owner's
 * `onFragmentCreated`. The page count and the titles are read from the owner's module list on
 * every call.
 */
package com.pelleria.share

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.pelleria.share.log.Logger
import dz.http.ext.LogExtensions
import java.util.Locale

class ModulePagerAdapter(private val owner: ContainerFragment, fm: FragmentManager) : FragmentPagerAdapter(fm) {
    val fragments: ArrayList<BaseFragment?> = ArrayList(owner.getModules().size)


    override fun getItem(position: Int): Fragment? {
        return createFragment(position)
    }

    override fun getCount(): Int {
        val size = owner.getModules().size
        LogExtensions.logInfo("get size: $size for ${owner.javaClass.simpleName}", ContainerFragment.tag)
        return size
    }

    /**
     * FragmentPagerAdapter tags its fragments with this id. Adding the adapter's hash code keeps
     * ids from two adapter instances apart, so a new adapter does not pick up an older adapter's
     * fragments. For example, a hash code of 1000 at position 2 gives 1002.
     */
    override fun getItemId(position: Int): Long {
        return (hashCode() + position).toLong()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The title is the module name in upper case, using the device's default locale.
        return owner.getModules()[position].getModuleName().uppercase(Locale.getDefault())
    }

    fun createFragment(position: Int): BaseFragment {
        LogExtensions.logDebug("getItem, position: $position module size: ${owner.getModules().size} fragment size: ${fragments.size}", ContainerFragment.tag)
        var fragment: BaseFragment? = fragments[position]
        // If `newInstance` or the cast throws, the exception is logged and the slot stays null, so
        // the next request for this position tries again.
        if (fragment == null) {
            // not created yet, create it
            try {
                val o = owner.getModules()[position].getModuleClass().newInstance()
                fragment = o as BaseFragment
                fragments[position] = fragment
                Logger.log(ContainerFragment.tag, "create new fragment:" + fragment)
                owner.onFragmentCreated(fragment)
            } catch (e: java.lang.Exception) {
                LogExtensions.logWarning("exp: $e", ContainerFragment.tag)
                e.printStackTrace()
            }

        }

        return fragment!!
    }

    init {
        for (i in owner.getModules().indices) {
            fragments.add(null)
        }
        LogExtensions.logInfo("init mFragments size: ${fragments.size} module size: ${owner.getModules().size}", ContainerFragment.tag)
    }
}
