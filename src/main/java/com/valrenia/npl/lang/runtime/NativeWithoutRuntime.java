/*
 * Runtime-free counterpart of Native: it wraps Java functions into NativeImplWithoutRuntime
 * lambdas. Each overload puts a non-null receiver in front of the arguments in one list, then
 * passes that list and the type creator to the wrapped function. The type arguments are passed on
 * only where the function accepts them.
 */
package com.valrenia.npl.lang.runtime;

import com.valrenia.npl.lang.PluginTypeCreator;
import com.valrenia.npl.lang.TypeInstanceRef;
import com.valrenia.npl.lang.Value;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Stream;

public class NativeWithoutRuntime {

    /**
     * The type arguments are discarded in this overload.
     */
    public static NativeImplWithoutRuntime create(final BiFunction<List<Value>, PluginTypeCreator, Value> create) {
        return (final Value self, final List<Value> arguments, final List<TypeInstanceRef> typeArguments, PluginTypeCreator typeCreator) -> {
            // With self=s and arguments=[x] this yields [s,x]; a null self yields [x].
            var all = Stream.concat(Stream.of(self).filter(Objects::nonNull), arguments.stream()).toList();
            return create.apply(all, typeCreator);
        };
    }

    /**
     * Takes a TriFunction so the type arguments reach the wrapped code.
     */
    public static NativeImplWithoutRuntime create(final TriFunction<List<Value>, List<TypeInstanceRef>, PluginTypeCreator, Value> create) {
        return (final Value self, final List<Value> arguments, final List<TypeInstanceRef> typeArguments, PluginTypeCreator typeCreator) -> {
            var all = Stream.concat(Stream.of(self).filter(Objects::nonNull), arguments.stream()).toList();
            return create.apply(all, typeArguments, typeCreator);
        };
    }

}
