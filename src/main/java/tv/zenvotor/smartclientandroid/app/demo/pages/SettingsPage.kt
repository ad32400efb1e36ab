/*
 * Shows a debug settings screen whose fields mirror the properties of an IDebugSettings, to which
 * the class delegates its property reads and writes. onViewCreated sets up the spinner adapters,
 * hooks a reset callback into the hosting TopLevel activity, fills every field through
 * loadSettings(), and then attaches listeners so each edit writes its setting back at once. Each
 * load method shows the stored override first and otherwise falls back to the SxConfiguration, the
 * adSlot or a resource default. Most store methods write null when the field matches that
 * fallback, so only real overrides stay set. onDestroyView stores all fields once more and
 * detaches from the activity.
 */
package tv.zenvotor.smartclientandroid.app.demo.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.iab.omid.library.smartcliptv.adsession.ImpressionType
import dev.ixbelio.utils.misc.cast
import java.util.Locale
import kotlin.math.max
import tv.zenvotor.smartclientandroid.app.demo.R
import tv.zenvotor.smartclientandroid.app.demo.TopLevel
import tv.zenvotor.smartclientandroid.lib.dto.SxClickType
import tv.zenvotor.smartclientandroid.lib.dto.SxConfiguration
import tv.zenvotor.smartclientandroid.lib.dto.SxConnectionType
import tv.zenvotor.smartclientandroid.lib.dto.SxDeviceType
import tv.zenvotor.smartclientandroid.lib.utils.IDebugSettings

/**
 * The settings object serves twice: as the delegate for every IDebugSettings member used below,
 * and, once at construction, as the source of the configuration used for fallbacks.
 */
class SettingsPage(
    settings: IDebugSettings
) : Fragment(),
    IDebugSettings by settings {

    /**
     * Set just before a programmatic selection change of customAdTagsSpinner, so that its listener
     * skips exactly one callback instead of clearing or replacing the ad tag text. The listener
     * resets it when it skips.
     */
    private var ignoreNextSelectionEvent = false

    /**
     * Set while loadSettings() fills the fields. The opener, closer, bumper and OMID store steps
     * read several fields, so while a reset refills them one by one they store nothing.
     */
    private var loading = false

    /**
     * Read once when the page is built, so a later change to settings.configuration is not seen
     * here. Without a configuration, a default SxConfiguration supplies the fallbacks for the load
     * and store methods.
     */
    private val config = settings.configuration ?: SxConfiguration()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_settings, container, false)

    /**
     * Order matters: the adapters must exist before loadSettings() selects positions in them. Most
     * listeners are attached only after that first fill, so its setText calls write nothing back.
     * The device type and network spinners get their listeners first, but these only re-store what
     * was just loaded.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init spinner for custom ad tags
        view.findViewById<Spinner>(R.id.customAdTagsSpinner).also {
            // Each array entry becomes a row map with the single key "Value", bound to R.id.text
            // in item_view. Position 0 acts as the custom entry throughout this class.
            it.adapter = SimpleAdapter(
                view.context,
                resources
                    .getStringArray(R.array.settings_ad_tags_entries)
                    .map { entry -> mapOf("Value" to entry) },
                R.layout.item_view,
                arrayOf("Value"),
                intArrayOf(R.id.text)
            )
        }

        // Position 0 is the no-change entry, followed by each SxDeviceType's toString().
        // storeDeviceType maps the selected text back through valueOf after upper-casing it.
        view.findViewById<Spinner>(R.id.customDeviceType)
            .also { spinner ->
                spinner.adapter = ArrayAdapter(
                    view.context,
                    android.R.layout.simple_list_item_1,
                    listOf(getString(R.string.settings_no_change_entry)) + SxDeviceType.values().map { it.toString() })
            }
            .onItemSelected { storeDeviceType() }
        // Same layout as the device type spinner, but storeNetworkReachability passes the selected
        // text to valueOf without upper-casing it.
        view.findViewById<Spinner>(R.id.customNetworkReachability)
            .also { spinner ->
                spinner.adapter = ArrayAdapter(
                    view.context,
                    android.R.layout.simple_list_item_1,
                    listOf(getString(R.string.settings_no_change_entry)) + SxConnectionType.values().map { it.toString() })
            }
            .onItemSelected { storeNetworkReachability() }

        // handle on click reset action
        activity?.cast<TopLevel>()?.setOnSettingsReset {
            // A reset refills every field while all listeners are attached, so each refill can
            // fire its store step. The loading flag keeps the stores that read several fields
            // quiet until the refill ends.
            loadSettings()
        }

        // Initial fill of every field from the delegated settings.
        loadSettings()

        // fill the ad tag url edit text with the selected entry, or clear it when the custom entry is selected
        view.findViewById<Spinner>(R.id.customAdTagsSpinner).onItemSelected { position ->
            if (ignoreNextSelectionEvent) {
                ignoreNextSelectionEvent = false
                return@onItemSelected
            }
            if (position == 0) {
                view.findViewById<TextInputEditText>(R.id.customAdTagUrlEditText).text?.clear()
            } else {
                // This setText fires the afterTextChanged listener below. Because the text then
                // matches a predefined tag, that listener leaves the spinner where it is.
                view.findViewById<TextInputEditText>(R.id.customAdTagUrlEditText).setText(
                    resources.getStringArray(R.array.settings_ad_tags_entries)[position],
                    TextView.BufferType.EDITABLE
                )
            }
            // storeAdTag also runs from the text listener. Both calls read the same field, so the
            // second one writes the same value again.
            storeAdTag()
        }
        view.findViewById<TextInputEditText>(R.id.customAdTagUrlEditText).afterTextChanged {
            val availableAdTags = resources.getStringArray(R.array.settings_ad_tags_entries)
            // Text that matches no predefined tag switches the spinner to the custom entry. The
            // flag stops that switch from clearing the text again through the selection listener.
            // A spinner already on entry 0 fires no callback, so the flag is set only when it moves.
            val spinner = view.findViewById<Spinner>(R.id.customAdTagsSpinner)
            if (it.toString() !in availableAdTags && spinner.selectedItemPosition != 0) {
                ignoreNextSelectionEvent = true
                spinner.setSelection(/*no change*/ 0)
            }
            // Example: typing "x" while entry 2 is selected moves the spinner to 0, the selection
            // listener skips once and keeps "x", and storeAdTag stores "x" unless it equals the
            // slot's tag.
            storeAdTag()
        }

        view.findViewById<TextInputEditText>(R.id.customAdTitleEditText).afterTextChanged {
            storeAdTitle()
        }

        view.findViewById<TextInputEditText>(R.id.customAdvertiserIdEditText).afterTextChanged {
            storeAdvertiserId()
        }
        view.findViewById<TextInputEditText>(R.id.adSkipOffsetEditText).afterTextChanged {
            storeSkipOffset()
        }
        view.findViewById<TextInputEditText>(R.id.customDisplayWidthEditText)
            .afterTextChanged { storeDisplayWidth() }
        view.findViewById<TextInputEditText>(R.id.customDisplayHeightEditText)
            .afterTextChanged { storeDisplayHeight() }
        view.findViewById<TextInputEditText>(R.id.customDesiredBitrateEditText)
            .afterTextChanged { storeDesiredBitrate() }
        view.findViewById<TextInputEditText>(R.id.customDesiredMimetypesEditText)
            .afterTextChanged { storeDesiredMimeTypes() }
        // The text field and the force switch both call storeOpenerSettings, which reads both
        // views, so either change rewrites both settings. The closer and bumper pairs below work
        // the same way.
        view.findViewById<TextInputEditText>(R.id.settingsOpenerEditTextEditText)
            .afterTextChanged { storeOpenerSettings() }
        view.findViewById<Switch>(R.id.settingsOpenerForce)
            .setOnCheckedChangeListener { _, _ -> storeOpenerSettings() }
        view.findViewById<TextInputEditText>(R.id.settingsCloserEditTextEditText)
            .afterTextChanged { storeCloserSettings() }
        view.findViewById<Switch>(R.id.settingsCloserForce)
            .setOnCheckedChangeListener { _, _ -> storeCloserSettings() }
        view.findViewById<TextInputEditText>(R.id.settingsBumperEditTextEditText)
            .afterTextChanged { storeBumperSettings() }
        view.findViewById<Switch>(R.id.settingsBumperForce)
            .setOnCheckedChangeListener { _, _ -> storeBumperSettings() }
        // These two switches are stored as they are, with no comparison against a default.
        view.findViewById<Switch>(R.id.settingsSeparationForOutstream)
            .setOnCheckedChangeListener { _, _ -> storeSeparationForOutstreamSettings() }
        view.findViewById<Switch>(R.id.useCoreAsProgressSourceSwitch)
            .setOnCheckedChangeListener { _, _ -> storeUseCoreAsProgressSource() }
        view.findViewById<AppCompatSpinner>(R.id.contentVideoSpinner)
            .onItemSelected { storeContentVideoUrl() }
        // Load and store treat the spinner position as the SxClickType ordinal, so the entries
        // must follow the order of SxClickType.values().
        view.findViewById<Spinner>(R.id.customClickType)
            .onItemSelected { storeClickType() }
        view.findViewById<Switch>(R.id.showMuteButtonSwitch)
            .setOnCheckedChangeListener { _, _ -> storeShowMuteButton() }
        view.findViewById<TextInputEditText>(R.id.userAgentEditText)
            .afterTextChanged { storeUserAgent() }

        // All four OMID views call storeOmid, which rewrites all four OMID settings together.
        view.findViewById<TextInputEditText>(R.id.omidPartnerNameEditText)
            .afterTextChanged { storeOmid() }

        view.findViewById<TextInputEditText>(R.id.omidPartnerSdkOrAppVersionEditText)
            .afterTextChanged { storeOmid() }

        view.findViewById<TextInputEditText>(R.id.omidContentUriEditText)
            .afterTextChanged { storeOmid() }

        // The spinner position is used as the ImpressionType ordinal by loadOmid and storeOmid.
        view.findViewById<Spinner>(R.id.omidImpressionTypeSpinner)
            .onItemSelected { storeOmid() }
    }

    /**
     * storeSettings must run before super.onDestroyView, while requireView() still returns the
     * view. The reset callback is then replaced with a no-op, so a later reset cannot call
     * loadSettings() and with it requireView() on a page that has no view.
     */
    override fun onDestroyView() {
        storeSettings()
        activity?.cast<TopLevel>()?.also {
            it.setMenuItemType(null)
            it.setOnSettingsReset { }
        }
        // Hides the soft keyboard if a view of the activity still has focus.
        hideKeyboard()
        super.onDestroyView()
    }

    /**
     * Fills every field from the settings. While loading is true, the opener, closer, bumper and
     * OMID store steps return at once, so a half-refilled group of fields is never written back.
     */
    private fun loadSettings() {
        loading = true
        loadAdTag()
        loadAdTitle()
        loadAdvertiserId()
        loadSkipOffset()
        loadDeviceType()
        loadNetworkReachability()
        loadDisplayWidth()
        loadDisplayHeight()
        loadDesiredBitrate()
        loadDesiredMimeTypes()
        loadOpenerSettings()
        loadCloserSettings()
        loadBumperSettings()
        loadSeparationForOutstream()
        loadUseCoreAsProgressSource()
        loadContentVideoUrl()
        loadClickType()
        loadShowMuteButton()
        loadUserAgent()
        loadOmid()
        loading = false
    }

    private fun loadAdTag() {
        val adTags = resources.getStringArray(R.array.settings_ad_tags_entries)
        // prefer the ad tag set by the user, else use the one from adSlot.adTag or the default
        val currentAdTag = this.adTag ?: adSlot?.adTag ?: adTags[1]

        // don't fail with IndexOfBoundException, if no entry matched.
        val selectedAdTagIndex = max(0, adTags.indexOf(currentAdTag))

        // The spinner moves first. The ignore flag set next covers the callback that this
        // selection can still deliver later.
        requireView().findViewById<Spinner>(R.id.customAdTagsSpinner)
            .apply { setSelection(selectedAdTagIndex) }
        // The selection callback that follows must not clear the custom tag shown below.
        ignoreNextSelectionEvent = selectedAdTagIndex == 0

        // With the custom entry selected, the field shows the current tag. Any other selection
        // shows that entry's text.
        val adTag = adSlot.let {
            // Example: a stored tag found in no entry gives indexOf -1 and index 0, so the field
            // shows that stored tag. A tag equal to entry 3 gives index 3, and the field shows
            // adTags[3].
            if (selectedAdTagIndex == /*custom tag selected*/ 0) {
                currentAdTag
            } else {
                null
            }
        } ?: adTags[selectedAdTagIndex]

        requireView().findViewById<TextInputEditText>(R.id.customAdTagUrlEditText)
            .setText(adTag, TextView.BufferType.EDITABLE)
    }

    /**
     * config.title is a string resource id, and 0 means no title. Example: no stored title and
     * title 0 give an empty field.
     */
    private fun loadAdTitle() {
        requireView().findViewById<TextInputEditText>(R.id.customAdTitleEditText)
            .setText(adTitle ?: config.title.takeUnless { it == 0 }?.let { getString(it) } ?: "", TextView.BufferType.EDITABLE)
    }

    /**
     * The stored advertiser id wins. Otherwise the configured ifa is shown.
     */
    private fun loadAdvertiserId() {
        requireView().findViewById<TextInputEditText>(R.id.customAdvertiserIdEditText)
            .setText(this.advertiserId ?: config.ifa, TextView.BufferType.EDITABLE)
    }

    /**
     * A configured skipAdDuration of zero or less counts as unset. Example: no override and
     * skipAdDuration 0 give an empty field, and storeSkipOffset turns that empty text into null.
     */
    private fun loadSkipOffset() {
        requireView().findViewById<TextInputEditText>(R.id.adSkipOffsetEditText)
            .setText((skipOffset ?: config.skipAdDuration.takeUnless { it <= 0 })?.toString() ?: "", TextView.BufferType.EDITABLE)
    }

    /**
     * Entries are matched by their text. If a stored type matches no entry, the selection stays
     * where it was. With no stored type, the spinner goes to the no-change entry 0.
     */
    private fun loadDeviceType() {
        deviceType.let { type ->
            if (type == null) {
                // With no stored type, the spinner moves to the no-change entry 0.
                return@let null
            } else {
                // pre-select correct value in spinner
                requireView().findViewById<Spinner>(R.id.customDeviceType).apply {
                    // The loop does not stop at a match, so if several entries had the same text,
                    // the last one would be selected.
                    for (i in 0 until adapter.count) {
                        if (adapter.getItem(i).toString() == deviceType.toString()) {
                            setSelection(i)
                        }
                    }
                }
                return@let type
            }
        }.also { type ->
            if (type == null) {
                requireView()
                    .findViewById<Spinner>(R.id.customDeviceType)
                    .setSelection(/* no change*/0)
            }
        }
    }

    /**
     * Same matching as loadDeviceType, applied to SxConnectionType entries.
     */
    private fun loadNetworkReachability() {
        networkReachability.let { reachability ->
            if (reachability == null) {
                return@let null
            } else {
                // pre-select correct value in spinner
                requireView().findViewById<Spinner>(R.id.customNetworkReachability).apply {
                    for (i in 0 until adapter.count) {
                        if (adapter.getItem(i).toString() == networkReachability.toString()) {
                            setSelection(i)
                        }
                    }
                }
                return@let reachability
            }
        }.also { type ->
            if (type == null) {
                requireView()
                    .findViewById<Spinner>(R.id.customNetworkReachability)
                    .setSelection(/*no change*/0)
            }
        }
    }

    /**
     * Without a stored width, the field shows getDisplayWidth for the current context. It is
     * cleared only when neither value is available, which happens when the fragment has no
     * context.
     */
    private fun loadDisplayWidth() {
        displayWidth.let { width ->
            width ?: context?.let { getDisplayWidth(it) }
        }?.also { width ->
            requireView().findViewById<TextInputEditText>(R.id.customDisplayWidthEditText)
                .setText(width.toString(), TextView.BufferType.EDITABLE)
        }.also {
            if (it == null) {
                requireView().findViewById<TextInputEditText>(R.id.customDisplayWidthEditText).editableText.clear()
            }
        }
    }

    /**
     * Same fallback as loadDisplayWidth, using the stored height or getDisplayHeight.
     */
    private fun loadDisplayHeight() {
        displayHeight.let { height ->
            height ?: context?.let { getDisplayHeight(it) }
        }?.also { height ->
            requireView().findViewById<TextInputEditText>(R.id.customDisplayHeightEditText)
                .setText(height.toString(), TextView.BufferType.EDITABLE)
        }.also {
            if (it == null) {
                requireView().findViewById<TextInputEditText>(R.id.customDisplayHeightEditText).editableText.clear()
            }
                }
    }

    /**
     * The stored bitrate wins over the configured one, and a value of zero or less clears the
     * field. This also applies to a stored override of zero or less.
     */
    private fun loadDesiredBitrate() {
        desiredBitrate.let {
            (it ?: config.desiredBitrate).takeUnless { bitrate -> bitrate <= 0 }
        }?.also { bitrate ->
            requireView().findViewById<TextInputEditText>(R.id.customDesiredBitrateEditText)
                .setText(bitrate.toString(), TextView.BufferType.EDITABLE)
        }.also {
            if (it == null) {
                requireView().findViewById<TextInputEditText>(R.id.customDesiredBitrateEditText).editableText.clear()
        }
    }
    }

    /**
     * The list is shown joined with ",". storeDesiredMimeTypes compares the text against this same
     * joined form.
     */
    private fun loadDesiredMimeTypes() {
        requireView().findViewById<TextInputEditText>(R.id.customDesiredMimetypesEditText)
            .setText(
                (desiredMimeTypes ?: config.desiredMimeTypes).joinToString(","),
                TextView.BufferType.EDITABLE
            )
    }

    private fun loadOpenerSettings() {
        requireView().findViewById<TextInputEditText>(R.id.settingsOpenerEditTextEditText)
            .setText(this.opener ?: adSlot?.opener ?: "", TextView.BufferType.EDITABLE)
        // The text is set before the switch. Without the loading guard, the text change would call
        // storeOpenerSettings while the switch still shows the old state, and the two would be
        // stored as a mismatched pair.
        requireView().findViewById<Switch>(R.id.settingsOpenerForce).isChecked =
            this.forceOpener ?: adSlot?.forceOpener ?: false
    }

    private fun loadCloserSettings() {
        requireView().findViewById<TextInputEditText>(R.id.settingsCloserEditTextEditText)
            .setText(this.closer ?: adSlot?.closer ?: "", TextView.BufferType.EDITABLE)
        requireView().findViewById<Switch>(R.id.settingsCloserForce).isChecked =
            this.forceCloser ?: adSlot?.forceCloser ?: false
    }

    private fun loadBumperSettings() {
        requireView().findViewById<TextInputEditText>(R.id.settingsBumperEditTextEditText)
            .setText(this.bumper ?: adSlot?.bumper ?: "", TextView.BufferType.EDITABLE)
        requireView().findViewById<Switch>(R.id.settingsBumperForce).isChecked =
            this.forceBumper ?: adSlot?.forceBumper ?: false
    }

    /**
     * There is no fallback here, because the delegated value is not nullable where it is read.
     */
    private fun loadSeparationForOutstream() {
        requireView().findViewById<Switch>(R.id.settingsSeparationForOutstream).apply {
            isChecked = this@SettingsPage.separationForOutstream
        }
    }

    private fun loadUseCoreAsProgressSource() {
        requireView().findViewById<Switch>(R.id.useCoreAsProgressSourceSwitch).apply {
            isChecked = this@SettingsPage.useCoreAsProgressSource
        }
    }

    /**
     * Selects the entry whose url part, after ": ", equals the stored video. With nothing stored,
     * position 1 is selected.
     */
    private fun loadContentVideoUrl() {
        this.contentVideo?.also { contentVideo ->
            requireView().findViewById<AppCompatSpinner>(R.id.contentVideoSpinner).apply {
                for (i in 0 until adapter.count) {
                    if (adapter.getItem(i).toString().split(": ")[1] == contentVideo) {
                            setSelection(i)
                    }
                }
            }
        } ?: requireView().findViewById<AppCompatSpinner>(R.id.contentVideoSpinner).apply {
            setSelection(1) // specifying null, should lead to a selection of some content video
        }
    }

    /**
     * The stored click type, or else the configured one, picks its position by ordinal.
     */
    private fun loadClickType() {
        requireView().findViewById<Spinner>(R.id.customClickType)
            .setSelection((clickType ?: config.clickType).ordinal)
    }

    private fun loadShowMuteButton() {
        requireView().findViewById<Switch>(R.id.showMuteButtonSwitch).apply {
            // Falls back to the configured mute toggle setting and then to true when that is also
            // null.
            isChecked = this@SettingsPage.showMuteButton ?: config.showMuteToggleButton ?: true
        }
    }

    private fun loadUserAgent() {
        requireView().findViewById<TextInputEditText>(R.id.userAgentEditText)
            .setText(
                this.userAgent ?: config.userAgent,
                TextView.BufferType.EDITABLE
            )
    }

    /**
     * Each OMID field shows the stored override, then the value from config.omidConfig, then an
     * empty string. The impression type defaults to UNSPECIFIED.
     */
    private fun loadOmid() {
        val omidConfig = config.omidConfig
        requireView().findViewById<TextInputEditText>(R.id.omidPartnerNameEditText)
            .setText(omidPartnerName ?: omidConfig.partnerName ?: "", TextView.BufferType.EDITABLE)

        requireView().findViewById<TextInputEditText>(R.id.omidPartnerSdkOrAppVersionEditText)
            .setText(
                omidPartnerSdkOrAppVersion ?: omidConfig.partnerSdkOrAppVersion ?: "",
                TextView.BufferType.EDITABLE
            )

        requireView().findViewById<TextInputEditText>(R.id.omidContentUriEditText)
            .setText(omidContentUri ?: omidConfig.contentUri ?: "", TextView.BufferType.EDITABLE)

        requireView().findViewById<Spinner>(R.id.omidImpressionTypeSpinner)
            .setSelection((omidImpressionType ?: omidConfig.impressionType ?: ImpressionType.UNSPECIFIED).ordinal)
    }

    /**
     * Called from onDestroyView, where loading is false, so the guarded store steps run too. Each
     * step reads its view and writes one or more settings.
     */
    private fun storeSettings() {
        storeAdTag()
        storeAdTitle()
        storeAdvertiserId()
        storeSkipOffset()
        storeDeviceType()
        storeNetworkReachability()
        storeDisplayWidth()
        storeDisplayHeight()
        storeDesiredBitrate()
        storeDesiredMimeTypes()
        storeOpenerSettings()
        storeCloserSettings()
        storeBumperSettings()
        storeSeparationForOutstreamSettings()
        storeContentVideoUrl()
        storeClickType()
        storeShowMuteButton()
        storeUserAgent()
        storeOmid()
    }

    /**
     * Non-blank text wins. With blank text, a predefined spinner entry above 0 supplies the tag.
     * Blank text together with the custom entry gives null.
     */
    private fun storeAdTag() {
        val adTag = requireView().findViewById<TextInputEditText>(R.id.customAdTagUrlEditText).text
            ?.takeIf { it.isNotBlank() }?.toString()
            ?: requireView().findViewById<Spinner>(R.id.customAdTagsSpinner)
                .takeIf { it.selectedItemPosition > 0 }?.let { spinner ->
                    resources.getStringArray(R.array.settings_ad_tags_entries)[spinner.selectedItemPosition]
                }

        // A tag equal to adSlot's tag (or, without a slot, to the default entry 1) is stored as
        // null, so the slot's own tag applies.
        this.adTag = adTag?.nullWhenUnchanged(adSlot?.adTag ?: resources.getStringArray(R.array.settings_ad_tags_entries)[1])
    }

    /**
     * Blank text becomes null. A title equal to the resolved configured title also becomes null.
     */
    private fun storeAdTitle() {
        this.adTitle =
            requireView().findViewById<TextInputEditText>(R.id.customAdTitleEditText).text.toString().nullIfBlank()
                .nullWhenUnchanged(config.title.takeUnless { it == 0 }?.let { getString(it) })
    }

    /**
     * Blank text, or text equal to the configured ifa, clears the override.
     */
    private fun storeAdvertiserId() {
        this.advertiserId =
            requireView().findViewById<TextInputEditText>(R.id.customAdvertiserIdEditText).text.toString().nullIfBlank()
                .nullWhenUnchanged(config.ifa)
    }

    private fun storeSkipOffset() {
        // Empty or non-numeric text gives null from toIntOrNull. A value equal to skipAdDuration
        // also gives null. In both cases the override is cleared, so skipAdDuration applies.
        this.skipOffset = requireView()
            .findViewById<TextInputEditText>(R.id.adSkipOffsetEditText)
            .text.toString()
            .toIntOrNull()
            .nullWhenUnchanged(config.skipAdDuration)
    }

    /**
     * The no-change entry gives null. Any other entry is upper-cased with the default locale and
     * turned into an SxDeviceType with valueOf.
     */
    private fun storeDeviceType() {
        this.deviceType = requireView()
            .findViewById<Spinner>(R.id.customDeviceType)
            .selectedItem.toString()
                    .takeIf { it.isNotBlank() }
            ?.takeIf { it != context?.getString(R.string.settings_no_change_entry) }?.toUpperCase(Locale.getDefault())
            ?.let { SxDeviceType.valueOf(it) }
    }

    /**
     * Like storeDeviceType, but the text goes to SxConnectionType.valueOf without upper-casing.
     */
    private fun storeNetworkReachability() {
        this.networkReachability = requireView()
            .findViewById<Spinner>(R.id.customNetworkReachability)
            .selectedItem.toString()
            .takeIf { it.isNotBlank() }
            ?.takeIf { it != context?.getString(R.string.settings_no_change_entry) }
            ?.let { SxConnectionType.valueOf(it) }
    }

    /**
     * Only a number that differs from the current width is written. Example: with 1920 stored,
     * typing 1280 stores 1280. Typing 1920 again, clearing the field or entering non-numeric text
     * writes nothing, so the earlier value stays. With nothing stored, the comparison is made
     * against the screen width.
     */
    private fun storeDisplayWidth() {
        requireView()
            .findViewById<TextInputEditText>(R.id.customDisplayWidthEditText)
            .text.toString()
            .toIntOrNull()
            ?.let {
                it.nullWhenUnchanged(displayWidth ?: context?.let(::getDisplayWidth))
            }
            ?.also { this.displayWidth = it }
    }

    /**
     * Same rules as storeDisplayWidth, compared against the stored height or getDisplayHeight.
     */
    private fun storeDisplayHeight() {
        requireView()
            .findViewById<TextInputEditText>(R.id.customDisplayHeightEditText)
            .text.toString()
            .toIntOrNull()
            ?.let {
                it.nullWhenUnchanged(displayHeight ?: context?.let(::getDisplayHeight))
            }
            ?.also { this.displayHeight = it }
    }

    /**
     * Blank or non-numeric text, or a number equal to the current or configured bitrate, writes
     * nothing. Only a different number replaces the stored value.
     */
    private fun storeDesiredBitrate() {
        requireView()
            .findViewById<TextInputEditText>(R.id.customDesiredBitrateEditText)
            .text.toString()
            .nullIfBlank()
            ?.toIntOrNull()
            ?.let {
                it.nullWhenUnchanged(desiredBitrate ?: config.desiredBitrate)
            }
            ?.also { this.desiredBitrate = it }
    }

    /**
     * Text equal to the current joined list writes nothing. Other text is split on "," without
     * trimming, and blank text stores null. Example: "video/mp4,video/webm" becomes a list of two
     * entries.
     */
    private fun storeDesiredMimeTypes() {
        requireView()
            .findViewById<TextInputEditText>(R.id.customDesiredMimetypesEditText)
            .text.toString()
            .nullWhenUnchanged(
                (desiredMimeTypes ?: config.desiredMimeTypes).joinToString(",")
            )
            ?.also {
                this.desiredMimeTypes = it.nullIfBlank()?.split(",")
            }
    }

    /**
     * Skipped during loadSettings(). Blank text or text equal to the slot's opener becomes null.
     */
    private fun storeOpenerSettings() {
        if (loading) return
        this.opener =
            requireView().findViewById<TextInputEditText>(R.id.settingsOpenerEditTextEditText).text.toString().nullIfBlank()
                .nullWhenUnchanged(adSlot?.opener)
        // The switch state is stored as null when it equals the slot's forceOpener, or false when
        // there is no slot.
        this.forceOpener =
            requireView().findViewById<Switch>(R.id.settingsOpenerForce).isChecked.nullWhenUnchanged(adSlot?.forceOpener ?: false)
    }

    private fun storeCloserSettings() {
        if (loading) return
        this.closer =
            requireView().findViewById<TextInputEditText>(R.id.settingsCloserEditTextEditText).text.toString().nullIfBlank()
                .nullWhenUnchanged(adSlot?.closer)
        this.forceCloser =
            requireView().findViewById<Switch>(R.id.settingsCloserForce).isChecked.nullWhenUnchanged(adSlot?.forceCloser ?: false)
    }

    private fun storeBumperSettings() {
        if (loading) return
        this.bumper =
            requireView().findViewById<TextInputEditText>(R.id.settingsBumperEditTextEditText).text.toString().nullIfBlank()
                .nullWhenUnchanged(adSlot?.bumper)
        this.forceBumper = requireView().findViewById<Switch>(R.id.settingsBumperForce).isChecked
            .nullWhenUnchanged(adSlot?.forceBumper ?: false)
    }

    /**
     * Stored as is, with no comparison against a default.
     */
    private fun storeSeparationForOutstreamSettings() {
        this.separationForOutstream = requireView()
            .findViewById<Switch>(R.id.settingsSeparationForOutstream).isChecked
    }

    private fun storeUseCoreAsProgressSource() {
        this.useCoreAsProgressSource = requireView()
            .findViewById<Switch>(R.id.useCoreAsProgressSourceSwitch).isChecked
    }

    /**
     * A url equal to the bunny_mid string is stored as null.
     */
    private fun storeContentVideoUrl() {
        // spinner entries are formatted as "<name>: <url>", take just the video url
        this.contentVideo =
            requireView().findViewById<AppCompatSpinner>(R.id.contentVideoSpinner)
                .selectedItem.toString().split(": ")[1].nullWhenUnchanged(getString(R.string.bunny_mid))
    }

    /**
     * The spinner position indexes SxClickType.values(). A type equal to the configured one
     * becomes null.
     */
    private fun storeClickType() {
        this.clickType = SxClickType.values()[requireView().findViewById<Spinner>(R.id.customClickType).selectedItemPosition]
            .nullWhenUnchanged(config.clickType)
    }

    /**
     * When config.showMuteToggleButton is null, neither switch state equals it, so the state is
     * always stored.
     */
    private fun storeShowMuteButton() {
        this.showMuteButton = requireView().findViewById<Switch>(R.id.showMuteButtonSwitch)
            .isChecked.nullWhenUnchanged(config.showMuteToggleButton)
    }

    /**
     * Blank text, or text equal to the configured user agent, clears the override.
     */
    private fun storeUserAgent() {
        this.userAgent = requireView().findViewById<TextInputEditText>(R.id.userAgentEditText).text.toString().nullIfBlank().nullWhenUnchanged(config.userAgent)
    }

    /**
     * Skipped during loadSettings(). The partner name and version are compared as they are, while
     * a blank content URI becomes null before its comparison.
     */
    private fun storeOmid() {
        if (loading) return
        val omidConfig = config.omidConfig

        this.omidPartnerName = requireView().findViewById<TextInputEditText>(R.id.omidPartnerNameEditText).text.toString().nullWhenUnchanged(omidConfig.partnerName)

        this.omidPartnerSdkOrAppVersion = requireView().findViewById<TextInputEditText>(R.id.omidPartnerSdkOrAppVersionEditText).text.toString().nullWhenUnchanged(omidConfig.partnerSdkOrAppVersion)

        this.omidContentUri = requireView().findViewById<TextInputEditText>(R.id.omidContentUriEditText).text.toString().nullIfBlank().nullWhenUnchanged(omidConfig.contentUri)

        // Position and configured ordinal are compared as ints. Only a differing position is
        // turned back into an ImpressionType.
        this.omidImpressionType = requireView().findViewById<Spinner>(R.id.omidImpressionTypeSpinner)
            .selectedItemPosition
            .nullWhenUnchanged(omidConfig.impressionType.ordinal)
            ?.let { ImpressionType.values()[it] }
    }

    /**
     * Returns null for a null or blank string, and otherwise the string unchanged.
     */
    private fun String?.nullIfBlank() = takeUnless { it.isNullOrBlank() }

    /**
     * Compares with equals. Example: 5.nullWhenUnchanged(5) gives null, and 6.nullWhenUnchanged(5)
     * gives 6. A null receiver gives null in every case.
     */
    private fun <T> T.nullWhenUnchanged(originalContent: T) =
        this.takeIf { it != originalContent }

    /**
     * Returns null when there is no activity or no focused view, and otherwise the result of
     * hideSoftInputFromWindow. onDestroyView ignores this result.
     */
    private fun Fragment.hideKeyboard(): Boolean? = activity?.let { activity ->
        activity.currentFocus?.let {
            val imm = getInputMethodManager(this)
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
