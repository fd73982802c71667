/*
 * Native code that never sees the runtime delegate and instead gets a PluginTypeCreator, which can
 * be turned into an ordinary NativeImpl.
 */
package com.valrenia.npl.lang.runtime;

import com.valrenia.npl.lang.PluginTypeCreator;
import com.valrenia.npl.lang.TypeInstanceRef;
import com.valrenia.npl.lang.Value;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface NativeImplWithoutRuntime {
    Value invoke(@Nullable Value self, List<Value> arguments, List<TypeInstanceRef> typeArguments, PluginTypeCreator typeCreator);


    /**
     * Builds a fresh PluginTypeCreator on each call, bound to that call's runtime runLoadProto, so
     * only that method is reachable.
     */
    default NativeImpl toNativeImpl() {
        return (RuntimeDelegate runtime, Value self, List<Value> arguments, List<TypeInstanceRef> typeArguments) ->
                this.invoke(self, arguments, typeArguments, new PluginTypeCreator(runtime::runLoadProto));
    }
}
