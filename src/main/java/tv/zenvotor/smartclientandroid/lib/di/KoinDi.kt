package tv.zenvotor.smartclientandroid.lib.di

import org.koin.core.Koin
import org.koin.core.KoinApplication

/**
 * One ad's Koin application. Each instance counts in [KoinDiCounter] until it is closed.
 */
class KoinDi(val koinApplication: KoinApplication) : IKoinDi {

    override var loaded: Boolean = false

    private var closed = false

    init {
        KoinDiCounter.count += 1
    }

    override fun getKoin(): Koin = koinApplication.koin

    /**
     * Closes the Koin application; a second call does nothing.
     */
    fun close() {
        if (closed) return
        closed = true
        loaded = false
        koinApplication.close()
        KoinDiCounter.count -= 1
    }
}
