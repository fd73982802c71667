/*
 * Virtual-time kernel that adds a stream of error messages for plugin callers.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.runtime.VirtualTimeKernel
import java.time.Clock
import reactor.core.publisher.Flux
import reactor.core.publisher.Sinks

class PluginKernel(
    clock: Clock = Clock.systemUTC(),
) : VirtualTimeKernel(clock) {
    /**
     * The replay sink keeps every message, so a late subscriber still receives all earlier errors.
     */
    private val errorEmitter = Sinks.many().replay().all<String>()

    fun error(message: String) {
        // With FAIL_FAST, a failed emission, such as concurrent emitNext calls, throws instead of
        // retrying.
        errorEmitter.emitNext(message, Sinks.EmitFailureHandler.FAIL_FAST)
    }

    /**
     * publish().refCount() shares one upstream subscription among all current subscribers.
     */
    fun getErrorFlux(): Flux<String> = errorEmitter.asFlux().publish().refCount()
}
