/*
 * Registers the SDK's interval constants and the OMID library version as named singles.
 * ConstantsDi wraps them in a standalone Koin application that holds nothing else.
 */
package tv.zenvotor.smartclientandroid.lib.di

import com.iab.omid.library.smartcliptv.Omid
import dev.ixbelio.utils.time.duration.IDurationEx
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.utils.Constants

/**
 * The SDK's constants, by name.
 */
fun constantsModule(): Module = module {
    // A lookup must use both this exact name and the IDurationEx type.
    single<IDurationEx>(named("TIME_UPDATE_INTERVAL")) { Constants.TIME_UPDATE_INTERVAL }
    single<IDurationEx>(named("EVENT_REQUESTER_INTERVAL")) { Constants.EVENT_REQUESTER_INTERVAL }
    single<IDurationEx>(named("SEQUENCER_CHECK_INTERVAL")) { Constants.SEQUENCER_CHECK_INTERVAL }
    // Read from the OMID library when the single is first resolved.
    single<String>(named("OMID_VERSION")) { Omid.getVersion() }
}

/**
 * A Koin instance with only the constants, for use outside any ad.
 */
class ConstantsDi : IKoinDi {

    /**
     * A separate Koin application that this class never closes.
     */
    private val constants: Koin = koinApplication { modules(constantsModule()) }.koin

    /**
     * Always true, since the application is complete once it is constructed.
     */
    override val loaded: Boolean = true

    override fun getKoin(): Koin = constants
}
