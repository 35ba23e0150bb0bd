/*
 * Hosts the app's main screen: a side drawer built from a table of pages, a single container in
 * which page fragments are swapped, and a toolbar whose send and search actions and title follow
 * the current page and selection. initPages fills the page table, and onCreate builds the drawer
 * items from it. Drawer clicks then run onDrawerItemClick, navigateTo and showPage; showPage
 * creates each fragment on first visit and after that only hides or shows fragments. The send
 * fragment reports its selection count through PageSwitchListener into updateTitle, which stores
 * the selectedCount that toolbar sends depend on. Opening the send or receive panel locks the
 * drawer until DrawerUnlockListener runs; the back key and the exit dialog close panels through
 * dismissPanels.
 */
package com.pelleria.share

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.MenuItemCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.flurry.android.FlurryAgent
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.pelleria.share.stats.Analytics
import com.pelleria.share.log.AppVersion
import com.pelleria.share.log.BuildInfo
import com.pelleria.share.log.DeviceIds
import com.pelleria.share.log.Logger
import com.pelleria.share.log.OnHideListener
import com.pelleria.share.log.OnIconClickedListener
import com.pelleria.share.log.UiUtils
import com.pelleria.share.media.ScanManager
import com.pelleria.share.settings.Preferences
import com.pelleria.share.transfer.TransferManager
import com.pelleria.share.ui.browse.ShareModulesFragment
import com.rey.material.app.Dialog
import com.rey.material.app.ToolbarManager
import com.rey.material.widget.EditText
import dz.core.release.ReleaseRegistry as ClientManager
import dz.http.ext.AsyncTaskRunner
import dz.http.ext.LogExtensions.logDebug
import dz.http.ext.ToastUtils
import dz.transfer.sdk.model.TTDevice

/**
 * onCreate registers this activity as the toolbar's menu listener, so toolbar item taps arrive in
 * onMenuItemClick.
 */
class MainActivity : ActionBarActivity(), Toolbar.OnMenuItemClickListener {

    companion object {
        const val TAG = "MainActivity"

        const val ITEM_HOME = 0
        const val ITEM_RECV = 1
        const val ITEM_SEND_HISTORY = 2
        const val ITEM_RECV_HISTORY = 3
        const val ITEM_HOT_SHARE = 4
        const val ITEM_VERSION = 5
        const val ITEM_SHARE_ME = 6

        /**
         * Pages, drawer items and analytics names are keyed and compared against the fields of
         * this object.
         */
        val menuIds = MainActivityConstants.INSTANCE
    }

    private var rootView: ViewGroup? = null
    private var drawer: Drawer? = null

    private var toolbar: Toolbar? = null
    private var toolbarManager: ToolbarManager? = null

    /**
     * Both panel controllers are created on first use and then reused for the life of the
     * activity.
     */
    private var sendPanel: SendPanelController? = null
    private var recvPanel: ReceivePanelController? = null
    private var accountNameView: TextView? = null

    /**
     * Captured from the toolbar in onCreate; updateTitle restores it when the selection count
     * returns to zero.
     */
    private var defaultTitle: String? = null

    private var reminderDialogs: ReminderDialogs? = null

    /**
     * Last count set by updateTitle; onMenuItemClick refuses to send while it is zero.
     */
    private var selectedCount: Int = 0
    /**
     * The latest transfer dialogs are kept so that dismissPanels and onKeyDown can ask whether one
     * is still showing.
     */
    private var sendTask: TransferDialog? = null
    private var recvTask: TransferDialog? = null

    private var pageContainer: FrameLayout? = null

    /**
     * Insertion order is kept, so the drawer lists pages in the order initPages adds them.
     */
    private var pages = LinkedHashMap<Int, PageInfo>()
    /**
     * The page now displayed; showPage uses it to skip re-showing the same page and to hide it
     * before another is shown.
     */
    private var currentPage: PageInfo? = null
    /**
     * Set only when showPage first adds a SendFragment; onCreate navigates home, so this is set
     * before any send starts.
     */
    var currentFragment: SendFragment? = null
        private set

    // for ui
    private var searchVisible = true
    /**
     * Read by onPrepareOptionsMenu to show or hide the search box and send button; navigateTo sets
     * both and then invalidates the menu.
     */
    private var sendVisible = true

    /**
     * onCreate stores the receive-history drawer item here, and RecvConfirmListener selects it
     * after the receive dialog reports false.
     */
    var recvItem: IDrawerItem? = null
    var hotShareItem: IDrawerItem? = null

    /**
     * Only used to number the log line in onCreateOptionsMenu.
     */
    private var menuCreateCount = 0

    private val pageSwitchListener = PageSwitchListener()

    private val drawerUnlockListener = DrawerUnlockListener()

    private val sendConfirmListener = SendConfirmListener()

    private val recvConfirmListener = RecvConfirmListener()

    /**
     * A SendFragment calls this whenever its selection changes, which keeps the toolbar title and
     * selectedCount in step with it.
     */
    inner class PageSwitchListener : OnCountChangedListener {
        override fun onCountChanged(count: Int) {
            updateTitle(count)
        }
    }

    /**
     * Installed as the hide listener of both panels, undoing lockDrawer once a panel goes away.
     */
    inner class DrawerUnlockListener : OnHideListener {
        override fun execute() {
            unlockDrawer()
        }
    }

    /**
     * Handed to ReceivePanelController. It reads both devices from TransferManager and opens a
     * receiving dialog (false) with the remote device first. If there is no remote device, it logs
     * an error and opens nothing.
     */
    inner class RecvConfirmListener : OnHideListener {
        override fun execute() {
            var device = TransferManager.getInstance().getRemoteDevice()
            var device_ = TransferManager.getInstance().getLocalDevice()
            if (device == null) {
                Logger.logError(TAG, "mOnRecvPanelConfirmToRecvData from device is null")
            } else {
                recvTask = TransferDialog(false, device, device_)
                // A false result moves the drawer selection to the item stored in recvItem.
                recvTask!!.show(this@MainActivity, object : OnIconClickedListener<Boolean> {
                    override fun onResult(from: Boolean) {
                        if (!from) {
                            drawer?.let {
                                it.setSelection(recvItem)
                            }
                        }
                    }
                })
            }
        }
    }

    // when send clicked, show send dialog
    inner class SendConfirmListener : OnIconClickedListener<TTDevice> {
        /**
         * Called with the device picked in the send panel; opens a sending dialog (true) from the
         * local device to that device.
         */
        override fun onResult(ttDevice: TTDevice) {
            sendTask = TransferDialog(true, TransferManager.getInstance().getLocalDevice(), ttDevice)
            sendTask!!.show(this@MainActivity, object : OnIconClickedListener<Boolean> {
                override fun onResult(from: Boolean) {
                    // remove all selects
                    currentFragment!!.clearSelections()
                    // Whatever the result, selections are cleared and the count is reset to zero,
                    // which restores the default title and sets selectedCount to 0.
                    updateTitle(0)
                }
            })
        }
    }

    /**
     * Sets the toolbar flags and title for the chosen id. Home shows search and send; the three
     * other pages hide both. The version id only logs. Any other id keeps the previous flags and
     * title.
     */
    private fun navigateTo(itemId: Int) {
        if (itemId == menuIds.home) {
            // home selected, send
            searchVisible = true
            sendVisible = true
            toolbar!!.setTitle(R.string.app_name)
        } else if (itemId == menuIds.sendHistory) {
            searchVisible = false
            sendVisible = false
            toolbar!!.setTitle(resources.getString(R.string.side_menu_send_history))
        } else if (itemId == menuIds.recvHistory) {
            searchVisible = false
            sendVisible = false
            toolbar!!.setTitle(resources.getString(R.string.side_menu_recv_history))
        } else if (itemId == menuIds.hotShare) {
            searchVisible = false
            sendVisible = false
            toolbar!!.setTitle(resources.getString(R.string.side_menu_hot_share))
        } else if (itemId == menuIds.versionItem) {
            logDebug("version clicked", menuIds.appKey)
        }

        // Invalidating first makes onPrepareOptionsMenu apply the new flags; showPage then swaps
        // the fragment.
        supportInvalidateOptionsMenu()
        showPage(itemId)
    }

    /**
     * With count 3, the title becomes the side_menu_send text followed by " (3 " plus the plural
     * items string and ")"; a count of 1 uses the singular item string. Only the zero branch
     * invalidates the menu.
     */
    private fun updateTitle(count: Int) {
        // set title,  create home page title: send item(xx)
        if (count == 0) {
            toolbar!!.title = defaultTitle
            supportInvalidateOptionsMenu()
            selectedCount = count
        } else {
            val name = resources.getString(R.string.side_menu_send)
            val itemStr: String
            if (count != 1) {
                itemStr = resources.getString(R.string.items)
            } else {
                itemStr = resources.getString(R.string.item)
            }
            val title = name + " (" + count + " " + itemStr + ")"
            toolbar!!.title = title
            selectedCount = count
        }
    }

    /**
     * A null item or the sticky version item is ignored completely, with no analytics. Receive
     * opens its panel and share-me opens a dialog without changing the drawer selection. Other
     * items are selected, and the false argument keeps the drawer from calling this handler again,
     * before navigating.
     */
    private fun onDrawerItemClick(position: Int, item: IDrawerItem?) {
        logDebug("on drawer item clicked: " + position + ", item: {" + item + "}",
                menuIds.appKey)

        if (item != null && item.identifier != menuIds.versionItem) {
            if (item.identifier == menuIds.recv) {
                showRecvPanel()
            } else if (item.identifier == menuIds.shareMe) {
                showShareDialog()
            } else {
                drawer!!.setSelection(item, false)
                navigateTo(item.identifier)
            }

            // Recorded for every handled item, including receive and share-me.
            Analytics.statSideMenuClicked(getMenuClickName(item.identifier))
        }
    }

    /**
     * Maps a drawer id to its analytics event name; any id not listed, such as the version item,
     * gives the unknown name.
     */
    fun getMenuClickName(menuId: Int): String {
        if (menuId == menuIds.recv) {
            return "menu_recv_click"
        } else if (menuId == menuIds.home) {
            return "menu_send_click"
        } else if (menuId == menuIds.shareMe) {
            return "menu_share_me_click"
        } else if (menuId == menuIds.hotShare) {
            return "menu_hot_share_click"
        } else if (menuId == menuIds.recvHistory) {
            return "menu_recv_his_click"
        } else if (menuId == menuIds.sendHistory) {
            return "menu_send_his_click"
        }

        return "menu_unknown_click"
    }

    /**
     * The field starts with the stored name and the cursor after it. On OK, blank text does
     * nothing and the dialog stays open. Otherwise the header label, preferences and
     * TransferManager's device name are updated in that order, and the dialog hides.
     */
    private fun showChangeNameDialog() {
        val dialog = Dialog(this)
        dialog.cancelable(true)
        dialog.title(R.string.change_name)
        dialog.contentView(R.layout.dialog_change_account_name)
        val editText = dialog.findViewById<View>(R.id.text_account_name) as EditText
        dialog.positiveAction(R.string.ok)
        dialog.negativeAction(R.string.cancel)

        editText.setText(Preferences.getUserName(this))
        // put the cursor at the end of the current name
        val end = editText.text.length
        editText.setSelection(end, end)

        dialog.positiveActionClickListener(View.OnClickListener {
            val accountName = editText.text.toString()
            if (!TextUtils.isEmpty(accountName)) {
                accountNameView!!.text = accountName
                Preferences.setUserName(this@MainActivity, accountName)
                dialog.hide()

                TransferManager.getInstance().setDeviceName(accountName)
                Analytics.statChangeName()
            }
        })
        dialog.negativeActionClickListener(View.OnClickListener {
            dialog.hide()
        })

        dialog.show()
    }

    /**
     * Shown by onKeyDown while a transfer panel or dialog is open; OK closes the transfer through
     * dismissPanels before closing itself.
     */
    private fun showExitDialog() {
        val dialog = Dialog(this)
        dialog.title(R.string.back_key_cancel)
        dialog.negativeAction(R.string.cancel)
        dialog.positiveAction(R.string.ok)

        dialog.negativeActionClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.positiveActionClickListener(View.OnClickListener {
            dismissPanels()
            dialog.dismiss()
        })

        dialog.show()
    }

    /**
     * The hide listener is set again on each call so the drawer unlocks whenever the panel hides.
     * The drawer is locked after the panel is shown.
     */
    private fun showRecvPanel() {
        if (recvPanel == null) {
            recvPanel = ReceivePanelController(this, rootView, recvConfirmListener)
        }
        recvPanel!!.setListener(drawerUnlockListener)
        recvPanel!!.show()
        lockDrawer()
    }

    private fun showShareDialog() {
        val shareFragment = ShareMeDialog()
        shareFragment.show(supportFragmentManager, "shareMeDialog")
    }

    /**
     * The send side is checked first, so the receive side is only closed when nothing is sending.
     * If a send panel and a send dialog are both visible, only the panel is hidden, but
     * stopSending runs either way; the receive side ends with resetTransfer instead.
     */
    private fun dismissPanels() {
        // if send or recv panel shows, close it
        var sendPanelShow = (sendPanel?.isVisible() ?: false)
        var sendTaskShow = (sendTask?.isShowing() ?: false)
        var recvPanelShow = (recvPanel?.isVisible() ?: false)
        var recvTaskShow = (recvTask?.isShowing() ?: false)

        if (sendPanelShow || sendTaskShow) {
            if (sendPanelShow) {
                sendPanel!!.hideAfter(0)
            } else {
                sendTask!!.dismiss()
            }
            TransferManager.getInstance().stopSending()
        } else if (recvPanelShow || recvTaskShow) {
            if (recvPanelShow) {
                recvPanel!!.hideAfter(0)
            } else {
                recvTask!!.dismiss()
            }
            TransferManager.getInstance().resetTransfer()
        }
    }

    /**
     * Passes the current fragment's selection to the device picker; onMenuItemClick calls this
     * only when selectedCount is nonzero.
     */
    private fun sendSelected() {
        val selectedApps = getSelectedItems()
        showDeviceList(selectedApps)
    }

    private fun getSelectedItems(): List<*> {
        return currentFragment!!.getSelectedItems()
    }

    /**
     * With LOCK_MODE_LOCKED_CLOSED the user cannot open the drawer until unlockDrawer runs.
     */
    private fun lockDrawer() {
        // lock drawer until hidden
        drawer!!.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun unlockDrawer() {
        drawer!!.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * This opens the panel that picks a target device for the selected items. Choosing a device
     * starts the send dialog through sendConfirmListener. As in showRecvPanel, the drawer is locked
     * until the panel hides.
     */
    fun showDeviceList(items: List<*>) {
        if (sendPanel == null) {
            sendPanel = SendPanelController(this, rootView)
        }
        sendPanel!!.setListener(drawerUnlockListener)
        sendPanel!!.open(items, sendConfirmListener)
        lockDrawer()
    }

    /**
     * Must run before the drawer is built in onCreate, because the drawer items come from this
     * map. The receive and share-me pages have no fragment class, so showPage creates nothing for
     * them. The two history pages share HistoryFragment but each PageInfo keeps its own instance.
     */
    fun initPages() {
        val sendFrag=PageInfo(getString(R.string.side_menu_send),
                R.drawable.ic_side_menu_send, SendFragment::class.java)
        pages.put(menuIds.home, sendFrag)

        val recvFrag=PageInfo(getString(R.string.side_menu_recv),
                R.drawable.ic_side_menu_recv)
        pages.put(menuIds.recv, recvFrag)

        val shareFrag = PageInfo(getString(R.string.side_menu_hot_share), null, ShareModulesFragment::class.java)
        pages.put(menuIds.hotShare, shareFrag)

        val sendHistoryFrag = PageInfo(getString(R.string.side_menu_send_history), null, HistoryFragment::class.java)
        pages.put(menuIds.sendHistory, sendHistoryFrag)

        val recvHistoryPage = PageInfo(getString(R.string.side_menu_recv_history), null, HistoryFragment::class.java)
        pages.put(menuIds.recvHistory, recvHistoryPage)

        val shareMe = PageInfo(getString(R.string.share_me_menu))
        pages.put(menuIds.shareMe, shareMe)
    }

    /**
     * Tap-run state for checkShowVersion: how many taps so far and when the run began (0 when no
     * run is open).
     */
    private var clickCount = 0
    private var firstClickTime = 0L

    /**
     * This shows a hidden build-info toast. It needs six taps on the header icon within 3000 ms,
     * because the toast appears once clickCount is above 5. A run of taps that passes 3000 ms
     * starts counting again, whatever its count.
     */
    fun checkShowVersion() {
        logDebug("checkShowVer", menuIds.appKey)
        // A tap more than 3000 ms after the first one of the run starts a new run.
        if (firstClickTime > 0 &&
                System.currentTimeMillis() - firstClickTime > 3000) {
            clickCount = 0
            firstClickTime = 0L
        }

        // The first tap of a run records the start time used for both window checks.
        if (clickCount == 0) {
            firstClickTime = System.currentTimeMillis()
        }
        clickCount++

        if (clickCount > 5 &&
                (System.currentTimeMillis() - firstClickTime) < 3000) {
            // Example: taps at 0, 500, 1000, 1500, 2000 and 2500 ms make clickCount 6 on the last
            // tap, and 2500 < 3000, so the toast shows and the run resets.
            val des = BuildInfo.describe(this)
            ToastUtils.showToast(
                    des + ",  " +
                            AppVersion.getVersionName(this) + "  " +
                            AppVersion.getVersionCode(this) +
                            // pass debug flag
                            "  debug: ${false}"
                    , this)
            clickCount = 0
            firstClickTime = 0L
        }
    }

    /**
     * Order matters: pages exist before the drawer is built, and the drawer and toolbar exist
     * before the first navigateTo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initPages()

        rootView = findViewById(R.id.rootView) as ViewGroup
        pageContainer = findViewById(R.id.page_container) as FrameLayout

        // prepare toolbar
        val mToolbar = findViewById(R.id.toolbar) as Toolbar
        toolbar = mToolbar
        setSupportActionBar(mToolbar)
        // Read after setSupportActionBar, so this is the title the toolbar shows on its own before
        // any page changes it.
        defaultTitle = toolbar!!.title.toString()

        // version name
        val versionName = getString(R.string.version)
        val version = versionName + " " + DeviceIds.getVersionName(this)
        // prepare side menu
        val builder = DrawerBuilder().withActivity(this).withToolbar(mToolbar)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(false).withHeader(R.layout.account_header).withDrawerWidthDp(270)

        // Each page becomes a drawer item whose identifier is its map key; the receive-history and
        // hot-share items are kept for later programmatic selection.
        val iterator = pages.iterator()
        while (iterator.hasNext()) {
            val (k, v) = iterator.next()
            val pair = v // name and icon
            val item = PrimaryDrawerItem().withName(pair.getName()).withIdentifier(k).withCheckable(false)
            pair.getIcon()?.let { item.withIcon(it) }
            if (k == menuIds.recvHistory) {
                recvItem = item
            } else if (k == menuIds.hotShare) {
                hotShareItem = item
            }
            builder.addDrawerItems(item)
        }

        // The version line is a sticky secondary item, so it stays in the drawer apart from the
        // page list; its clicks are ignored in onDrawerItemClick.
        val versionItem = SecondaryDrawerItem().withTextColorRes(R.color.grey).withName(version).withIdentifier(menuIds.versionItem).withEnabled(true)
        versionItem.withCheckable(false)

        // The listener returns false, so the drawer's own click handling still runs;
        // withSavedInstance lets the drawer restore its state after recreation.
        builder.addStickyDrawerItems(versionItem).withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener {
            parent, view, position, id, selectedItem -> onDrawerItemClick(position, selectedItem); false
        }).withSavedInstance(savedInstanceState)

        drawer = builder.build()

        // set account name
        accountNameView = drawer!!.header.findViewById<TextView>(R.id.txt_account_name)
        accountNameView!!.text = Preferences.getUserName(this)
        accountNameView!!.setOnClickListener({
            showChangeNameDialog()
        })

        // Each tap on the header icon counts toward the hidden build-info toast.
        drawer!!.header.findViewById<View>(R.id.icon)!!.setOnClickListener {
            checkShowVersion()
        }

        toolbarManager = ToolbarManager(this, mToolbar, 0, R.style.ToolbarRippleStyle, R.anim.abc_fade_in, R.anim.abc_fade_out)
        // While the toolbar manager shows a group other than 0, the navigation button returns to
        // group 0 and reports a back state instead of opening the drawer; drawer slide progress is
        // only mirrored in group 0.
        toolbarManager!!.setNavigationManager(object : ToolbarManager.BaseNavigationManager(R.style.NavigationDrawerDrawable, this@MainActivity, mToolbar, drawer!!.drawerLayout) {
            override fun onNavigationClick() {
                if (toolbarManager!!.currentGroup != 0) {
                    toolbarManager!!.currentGroup = 0
                }else{
                    drawer!!.openDrawer()
                }
            }

            override fun isBackState(): Boolean {
                if (super.isBackState() || toolbarManager!!.currentGroup != 0) {
                    return true
                }

                return false
            }

            override fun shouldSyncDrawerSlidingProgress(): Boolean {
                if (super.shouldSyncDrawerSlidingProgress() && toolbarManager!!.currentGroup == 0)
                    return true

                return false
            }
        })

        toolbar!!.setOnMenuItemClickListener(this)

        // A reminder choice of 1 opens the receive panel; 2 shows the hot-share page and selects
        // its drawer item; other values do nothing.
        reminderDialogs = ReminderDialogs()
        reminderDialogs!!.showReminder(this, DialogInterface.OnClickListener {
            dialog, which ->
            if (which == 1) {
                // enter receive panel
                showRecvPanel()
            } else if (which == 2) {
                navigateTo(menuIds.hotShare)
                drawer?.let { it.setSelection(hotShareItem) }
            }
        })

        // The first navigation adds the SendFragment, which sets currentFragment and the count
        // listener.
        navigateTo(menuIds.home)

        // Install or upgrade analytics run on a background runner so onCreate is not blocked.
        AsyncTaskRunner.instance.submit {
            Analytics.statInstallOrUpgrade()
        }
    }

    // true to be displayed, otherwise false.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val has = toolbar!!.menu.hasVisibleItems()
        Logger.log(TAG, "onCreateOptionsMenu:$menu times:${menuCreateCount++} hasVisibleItem:$has")
        if (!has) {
            toolbarManager!!.createMenu(R.menu.menu_main)
        }
        return true
    }

    /**
     * Tears down the shared UI handler, running scans and the client registry after the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        UiUtils.resetHandler()
        ScanManager.getInstance(this).stopAll()
        ClientManager.instance.release()
    }

    /**
     * Back is handled in order: an open drawer is closed; an active transfer panel or dialog asks
     * for confirmation; a nonzero drawer selection goes back with setSelection(0, true), whose
     * true lets the drawer fire its click listener. Otherwise a second press within 2000 ms goes
     * to the default handling. Example: presses at t and t+1500 pass the second one on, while
     * t+2500 shows the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logDebug("back clickded drawer: " + drawer, menuIds.appKey);
            if (drawer!!.isDrawerOpen) {
                // close drawer
                drawer!!.closeDrawer();
                return true;
            }

            if ((sendPanel?.isVisible() ?: false) || (sendTask?.isShowing() ?: false)
                    || (recvPanel?.isVisible() ?: false) || (recvTask?.isShowing() ?: false)) {
                // a transfer panel or dialog is open, show dialog reminder
                showExitDialog();
            } else if (drawer!!.currentSelection != 0) {
                // not at home page, return to home page
                drawer!!.setSelection(0, true);
                logDebug("set drawer to 0", menuIds.appKey);
                return true
            } else {
                val currentTime = System.currentTimeMillis();
                val isDoubleClick = currentTime - lastBackTime > 0 && currentTime - lastBackTime < 2000
                lastBackTime = System.currentTimeMillis();
                if (isDoubleClick) {
                    return super.onKeyDown(keyCode, event)
                }

                Toast.makeText(this, R.string.tap_to_exit, Toast.LENGTH_SHORT).show()
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event)
        }

        return consumed;
    }

    /**
     * Starts at 0, so the first press is never a double press: the gap to the current time is far
     * above 2000 ms.
     */
    private var lastBackTime = 0L;

    /**
     * Only the send item is handled; with nothing selected the tip is shown and the click still
     * counts as handled.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        var handled = true

        if (menuItem.itemId == R.id.tb_send) {
            if (selectedCount == 0) {
                // show tips
                Toast.makeText(this, R.string.no_item_selected_tip, Toast.LENGTH_SHORT).show()
            } else {
                sendSelected()
                Analytics.statToolbarSend(selectedCount)
            }
        } else {
            handled = false
        }
        return handled
    }

    /**
     * The flags set by navigateTo are applied on each invalidation, and search text is routed to
     * currentFragment cast to a query listener; a null fragment passes a null listener.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // sync action bar toggle state
        toolbarManager!!.onPrepareMenu()

        val searchItem = toolbar!!.menu.findItem(R.id.tb_search_box)
        val sendItem = toolbar!!.menu.findItem(R.id.tb_send)

        if (sendItem != null) {
            sendItem.isVisible = sendVisible
        }

        if (searchItem != null) {
            searchItem.isVisible = searchVisible
        }

        var searchView = MenuItemCompat.getActionView(toolbar!!.menu.findItem(R.id.tb_search_box)) as SearchView?
        searchView?.setOnQueryTextListener(currentFragment as SearchView.OnQueryTextListener?)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Starts the Flurry analytics session; onStop ends it, so sessions follow the activity's
     * visible lifetime.
     */
    override fun onStart() {
        super.onStart()
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY")
    }

    override fun onStop() {
        super.onStop()
        FlurryAgent.onEndSession(this)
    }

    /**
     * Same page: nothing happens. Otherwise the previous fragment is hidden, not removed, so its
     * state survives. On a first visit the fragment is created, added, wired and stored; later
     * visits only show the stored one. Example: home, send history, home adds SendFragment, hides
     * it and adds a HistoryFragment, then hides that and shows the stored SendFragment. Pages
     * without a fragment class still become currentPage.
     */
    fun showPage(itemId: Int) {
        val pageInfo = pages.get(itemId)
        logDebug("want show page ${pageInfo?.getName()} ${pageInfo?.hashCode()}",
              menuIds.appKey)

        if (currentPage != null) {
            logDebug("currentPage is not null, ${currentPage?.getName()} ${currentPage?.hashCode()}",
                  menuIds.appKey)

            if (currentPage == pageInfo)
                return

            // hide current page
            if (currentPage!!.getFragment() != null) {
                logDebug("hide prev page: ${currentPage?.getFragment()}",
                        menuIds.appKey)
                supportFragmentManager
                        .beginTransaction()
                        .hide(currentPage!!.getFragment()!! as Fragment)
                        .commit()
            } else {
                logDebug("prev page is null",
                    menuIds.appKey)
            }
        }

        // create fragment if fragment is null
        val fragment = pageInfo!!.getFragment() ?: if (pageInfo.getFragmentClz() != null) {
            // Class.newInstance needs an accessible no-argument constructor in each fragment
            // class.
            pageInfo.getFragmentClz()!!.newInstance() as BaseFragment?
        } else null

        if (fragment == null) {
            // do nothing
        } else if (pageInfo.getFragment() == null) {
            logDebug("addFragment: ${fragment}", menuIds.appKey)
            // add new fragment
            supportFragmentManager.beginTransaction()
                    .add(pageContainer!!.getId(), fragment as Fragment)
                    .commit()


            if (fragment is SendFragment) {
                // sender fragment update selected count
                fragment.setCountListener(pageSwitchListener)
                currentFragment = fragment
            }

            if (fragment is HistoryFragment) {
                // The same HistoryFragment class serves both history pages; true marks the sent
                // list and false the received list.
                fragment.setSentHistory(itemId == menuIds.sendHistory)
            }

            pageInfo.setFragment(fragment)
            currentPage = pageInfo
            return
        }

        if (fragment != null) {
            // show current page
            logDebug("show Fragment: ${fragment}", menuIds.appKey)
            supportFragmentManager.beginTransaction()
                    .show(fragment as Fragment)
                    .commit()
        }

        currentPage = pageInfo
    }
}
