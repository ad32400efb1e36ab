/*
 * Supplies Koin with an event type stream taken from the resolved WebViewController, choosing the
 * stream by the SxAdUseCase bound in the container.
 */
package tv.zenvotor.smartclientandroid.lib.di.modules

import dev.ixbelio.utils.observable.IObservable2

import org.koin.core.definition.Definition

import tv.zenvotor.smartclientandroid.lib.dto.SxAdUseCase
import tv.zenvotor.smartclientandroid.lib.dto.SxEventType
import tv.zenvotor.smartclientandroid.lib.smartcorefacade.WebViewController

// Instream uses the filtered event type stream, outstream the unfiltered one.
internal val EventTypeObservableDefinition: Definition<IObservable2<Any?, SxEventType?>> = {
    when(get<SxAdUseCase>()) {
        // The when is the lambda's result with no else branch, so adding an SxAdUseCase value
        // stops compilation until a stream is picked for it here.
        SxAdUseCase.INSTREAM -> get<WebViewController>().eventTypeObservable
        SxAdUseCase.OUTSTREAM -> get<WebViewController>().eventTypeUnfilteredObservable
    }
}
