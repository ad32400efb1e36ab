package tv.zenvotor.smartclientandroid.lib.di

import org.koin.core.KoinComponent

/**
 * Gives access to one ad's Koin instance through getKoin(). Classes built with an IKoinDi
 * delegate to it, so their get() and inject() resolve in that instance.
 */
interface IKoinDi : KoinComponent {
    /**
     * Whether the instance has been fully set up.
     */
    val loaded: Boolean
}
