package tv.zenvotor.smartclientandroid.lib

import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import tv.zenvotor.smartclientandroid.lib.di.IKoinDi
import tv.zenvotor.smartclientandroid.lib.di.KoinDi
import tv.zenvotor.smartclientandroid.lib.di.constantsModule
import tv.zenvotor.smartclientandroid.lib.di.modules.IParams
import tv.zenvotor.smartclientandroid.lib.di.modules.InstreamParams
import tv.zenvotor.smartclientandroid.lib.di.modules.OutstreamParams
import tv.zenvotor.smartclientandroid.lib.di.modules.instreamModule
import tv.zenvotor.smartclientandroid.lib.di.modules.outstreamModule
import tv.zenvotor.smartclientandroid.lib.utils.applyDebugSettings

/**
 * Builds one Koin application per ad and ends it again. The controller is registered in the
 * application it belongs to.
 */
class SxAdSlotController private constructor(
    private val koinDi: KoinDi
) {

    /**
     * Closes the ad's Koin application. Instances registered with a release on close are released
     * then.
     */
    fun release() = koinDi.close()

    companion object {

        fun create(params: InstreamParams): KoinDi =
            create(params.applyDebugSettings()) { instreamModule(it) }

        fun create(params: OutstreamParams): KoinDi =
            create(params.applyDebugSettings()) { outstreamModule(it) }

        /**
         * The use-case module is built after the instance itself is registered, and building it
         * loads the shared modules.
         */
        private fun <T : IParams> create(params: T, useCaseModule: KoinApplication.(T) -> Module): KoinDi {
            val koinApplication = koinApplication { }
            val koinDi = KoinDi(koinApplication)
            val controller = SxAdSlotController(koinDi)
            koinApplication.modules(
                module {
                    single { koinDi } bind IKoinDi::class
                    single { controller }
                },
                constantsModule()
            )
            koinApplication.modules(koinApplication.useCaseModule(params))
            koinDi.loaded = true
            return koinDi
        }
    }
}
