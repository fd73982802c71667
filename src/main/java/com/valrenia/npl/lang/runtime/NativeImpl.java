/*
 * Contract for native code the interpreter calls, with the runtime, an optional receiver,
 * arguments and type arguments.
 */
package com.valrenia.npl.lang.runtime;

import com.valrenia.npl.lang.TypeInstanceRef;
import com.valrenia.npl.lang.Value;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface NativeImpl {
    /**
     * self may be null; Native's adapters then leave it out of the merged list.
     */
    Value invoke(RuntimeDelegate runtime, @Nullable Value self, List<Value> arguments, List<TypeInstanceRef> typeArguments);
}
