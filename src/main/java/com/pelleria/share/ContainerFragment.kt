package com.pelleria.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelleria.share.log.UiUtils
import com.rey.material.widget.TabPageIndicator
import dz.http.ext.LogExtensions.logInfo

abstract class ContainerFragment : BaseFragment() {

    val fragments: ArrayList<BaseFragment?>?
        get() = modulePagerAdapter?.fragments
    private var modulePagerAdapter: ModulePagerAdapter? = null
    private var tabIndicator: TabPageIndicator? = null
    private var viewPager: CustomViewPager? = null
    private val modules: ArrayList<ModuleInfo> = ArrayList()

    /**
     * Sets up the content; called once the content view has been created.
     */
    abstract fun setupContent()

    /**
     * Called when the pager adapter has created the fragment of a page.
     */
    abstract fun onFragmentCreated(fragment: BaseFragment)

    /**
     * Returns the modules shown as pages.
     */
    fun getModules(): ArrayList<ModuleInfo> = modules

    /**
     * Adds a page module; when [init] is set, the view pager gets a new adapter.
     */
    open fun addModule(module: ModuleInfo, init: Boolean): ContainerFragment {
        // Without init the module is only stored; an adapter already attached is not notified and
        // keeps its old page count.
        modules.add(module)
        if (init)
            // Each call with init creates a fresh adapter sized to the modules present at that
            // moment, so modules should be added before the last call that passes true.
            initViewPager()
        return this
    }

    companion object {
        @JvmField var tag = "ContainerFragment"
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.send_page, container, false)

        tabIndicator = view.findViewById<TabPageIndicator>(R.id.main_tpi)
        viewPager = view.findViewById<CustomViewPager>(R.id.view_pager)
        // A generated id gives each fragment's pager its own id, so fragment pages restored by id
        // do not collide between pagers.
        viewPager?.id = UiUtils.generateViewId()
        setupContent()
        return view
    }

    /**
     * Creates the page adapter and attaches it to the view pager and the tab indicator.
     */
    private fun initViewPager() {
        // The assertion throws if this runs before createContentView has set the pager.
        logInfo("initViewPager ${viewPager!!.hashCode()}", ContainerFragment.tag)
        modulePagerAdapter = ModulePagerAdapter(this, childFragmentManager)
        viewPager?.setAdapter(modulePagerAdapter)
        tabIndicator?.setViewPager(viewPager)
        // Up to three pages on each side of the current one stay alive.
        viewPager?.setOffscreenPageLimit(3)
    }
}
