/*
 * Hosts the demo pages, one fragment at a time in R.id.page, chosen from the options menu. open
 * builds the page, replaces the current one at once, then sets the title and menuItemType, which
 * decides whether Reset is shown. menuItemType is saved by name, so after recreation it restores
 * the title and menu while the fragment manager restores the page. Reset resets the debug settings
 * and then runs the callback that a page set with setOnSettingsReset.
 */
@file:Suppress("DEPRECATION") // the deprecated instream pages stay reachable

package tv.zenvotor.smartclientandroid.app.demo

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import tv.zenvotor.smartclientandroid.app.demo.pages.InfoFragment
import tv.zenvotor.smartclientandroid.app.demo.pages.LogOutput
import tv.zenvotor.smartclientandroid.app.demo.pages.SettingsPage
import tv.zenvotor.smartclientandroid.app.demo.pages.instream.HorizontalInstreamPage
import tv.zenvotor.smartclientandroid.app.demo.pages.instream.HorizontalInstreamPageDeprecated
import tv.zenvotor.smartclientandroid.app.demo.pages.instream.VerticalInstreamPage
import tv.zenvotor.smartclientandroid.app.demo.pages.instream.VerticalInstreamPageDeprecated
import tv.zenvotor.smartclientandroid.app.demo.pages.outstream.ScrollPage
import tv.zenvotor.smartclientandroid.app.demo.pages.outstream.SinglePage
import tv.zenvotor.smartclientandroid.app.demo.pages.outstream.SinglePageWithConfig
import tv.zenvotor.smartclientandroid.app.demo.pages.outstream.VerticalAdPage
import tv.zenvotor.smartclientandroid.lib.utils.DebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings
import tv.zenvotor.smartclientandroid.lib.utils.Log

/**
 * The main activity: one page at a time, opened from the options menu, whose items are the pages
 * in this order followed by Reset, shown on the Settings page only.
 */
class TopLevel : AppCompatActivity() {

    /**
     * The order of the entries is the menu order, and each ordinal is the item's id: SINGLE is 0,
     * SETTINGS is 10, all below RESET.
     */
    enum class MenuItemType(@StringRes val title: Int) {
        SINGLE(R.string.single_page_title),
        SINGLE_WITH_CONFIG(R.string.single_page_with_config_title),
        SCROLL(R.string.scroll_page_title),
        VERTICAL(R.string.vertical_page_title),
        INSTREAM_HORIZONTAL(R.string.pre_mid_post_roll_page_title),
        INSTREAM_VERTICAL(R.string.vertical_instream_page_title),
        INSTREAM_HORIZONTAL_DEPRECATED(R.string.pre_mid_post_roll_page_deprecated_title),
        INSTREAM_VERTICAL_DEPRECATED(R.string.vertical_instream_page_deprecated_title),
        LOG(R.string.log_page_title),
        INFO(R.string.info_page_title),
        SETTINGS(R.string.settings_page_title)
    }

    /**
     * The instance the SDK applies to the next ad.
     */
    private val debugSettings: IDebugSettings
        get() = IDebugSettings.debugSettings ?: DebugSettings.initialize()

    /**
     * Null while no page has set its type; then Reset is hidden and nothing is saved for
     * recreation.
     */
    private var menuItemType: MenuItemType? = null

    /**
     * Starts as a no-op, so Reset with no callback set only resets the settings.
     */
    private var onSettingsReset: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // SettingsPage has no no-arg constructor, so a restored one is built here.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == SettingsPage::class.java.name) SettingsPage(debugSettings)
                else super.instantiate(classLoader, className)
        }
        // super.onCreate recreates saved fragments, so the factory set above must already be in
        // place.
        super.onCreate(savedInstanceState)
        Log.initialize(applicationContext)
        setContentView(R.layout.activity_top_level)
        // Only a first start opens a page; after recreation, opening one here would replace the
        // page the fragment manager restored.
        if (savedInstanceState == null) {
            open(MenuItemType.INFO)
        } else {
            // The page itself is restored by the fragment manager; its title and menu are restored here.
            savedInstanceState.getString(MENU_ITEM_TYPE)?.let { MenuItemType.valueOf(it) }?.also {
                title = getString(it.title)
                // Also calls invalidateOptionsMenu, so Reset is shown again when the restored page
                // is Settings.
                setMenuItemType(it)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When the type is null, nothing is saved, and after recreation the title and menu keep
        // their defaults.
        menuItemType?.let { outState.putString(MENU_ITEM_TYPE, it.name) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The ordinal as id lets onOptionsItemSelected map an item back with values(); for
        // example, the LOG item has id 8.
        MenuItemType.values().forEach { menu.add(Menu.NONE, it.ordinal, Menu.NONE, it.title) }
        menu.add(Menu.NONE, RESET, Menu.NONE, R.string.reset_settings)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // onPrepareOptionsMenu runs again after each invalidateOptionsMenu, so a change of
        // menuItemType shows or hides Reset.
        menu.findItem(RESET)?.isVisible = menuItemType == MenuItemType.SETTINGS
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == RESET) {
            debugSettings.reset()
            onSettingsReset()
        } else {
            // An id outside the ordinals (such as a system item) returns super's result here,
            // before open is called.
            open(MenuItemType.values().getOrNull(item.itemId) ?: return super.onOptionsItemSelected(item))
        }
        return true
    }

    fun setMenuItemType(type: MenuItemType?) {
        menuItemType = type
        // Rebuilding the menu makes onPrepareOptionsMenu recompute Reset's visibility from the new
        // type.
        invalidateOptionsMenu()
    }

    fun setOnSettingsReset(callback: () -> Unit) {
        onSettingsReset = callback
    }

    private fun open(type: MenuItemType) {
        val page = when (type) {
            MenuItemType.SINGLE -> SinglePage()
            MenuItemType.SINGLE_WITH_CONFIG -> SinglePageWithConfig()
            MenuItemType.SCROLL -> ScrollPage()
            MenuItemType.VERTICAL -> VerticalAdPage()
            MenuItemType.INSTREAM_HORIZONTAL -> HorizontalInstreamPage()
            MenuItemType.INSTREAM_VERTICAL -> VerticalInstreamPage()
            MenuItemType.INSTREAM_HORIZONTAL_DEPRECATED -> HorizontalInstreamPageDeprecated()
            MenuItemType.INSTREAM_VERTICAL_DEPRECATED -> VerticalInstreamPageDeprecated()
            MenuItemType.LOG -> LogOutput()
            MenuItemType.INFO -> InfoFragment()
            // Passes the same debugSettings instance that Reset and the fragment factory use,
            // created on first use.
            MenuItemType.SETTINGS -> SettingsPage(debugSettings)
        }
        // Committed at once, so the old page's onDestroyView has reset the type before it is set.
        supportFragmentManager.beginTransaction().replace(R.id.page, page).commitNow()
        // Title and type are set only after the new page is in place.
        title = getString(type.title)
        setMenuItemType(type)
    }

    companion object {
        /**
         * The Reset item's id; each page's item has its MenuItemType's ordinal as id.
         */
        const val RESET = 100
        /**
         * The key under which menuItemType's name is kept in the saved state.
         */
        private const val MENU_ITEM_TYPE = "menuItemType"
    }
}
