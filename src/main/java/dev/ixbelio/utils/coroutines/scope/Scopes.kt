package dev.ixbelio.utils.coroutines.scope

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * A scope on Dispatchers.Default; a failing child does not cancel the others.
 */
open class DefaultCoroutineScope(name: String? = null) : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Default + CoroutineName(name ?: "DefaultCoroutineScope")
}

/**
 * A scope on Dispatchers.Main (posted, not immediate); a failing child does not cancel the others.
 */
open class MainCoroutineScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
}
