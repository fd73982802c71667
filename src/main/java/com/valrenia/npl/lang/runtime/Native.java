/*
 * Adapts plain Java functions into NativeImpl lambdas. Each overload merges the receiver and the
 * call arguments into one list, then hands the function that list plus, depending on the overload,
 * the runtime delegate, the type arguments or both. The delegate and type arguments are dropped
 * when the wrapped function does not take them.
 */
package com.valrenia.npl.lang.runtime;

import com.valrenia.npl.lang.TypeInstanceRef;
import com.valrenia.npl.lang.Value;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public class Native {

    /**
     * A one-parameter lambda picks this overload and a two-parameter lambda picks the BiFunction
     * overload, so the two do not clash.
     */
    public static NativeImpl create(Function<List<Value>, Value> create) {
        return (final RuntimeDelegate runtime, final Value self, final List<Value> arguments, final List<TypeInstanceRef> typeArguments) -> {
            // A null self is filtered out, so with self=s and arguments=[a,b] the list is [s,a,b],
            // and with a null self it is [a,b]; Stream.toList returns an unmodifiable list.
            var all = Stream.concat(Stream.of(self).filter(Objects::nonNull), arguments.stream()).toList();
            return create.apply(all);
        };
    }

    public static NativeImpl create(final BiFunction<List<Value>, List<TypeInstanceRef>, Value> create) {
        return (final RuntimeDelegate runtime, final Value self, final List<Value> arguments, final List<TypeInstanceRef> typeArguments) -> {
            var all = Stream.concat(Stream.of(self).filter(Objects::nonNull), arguments.stream()).toList();
            return create.apply(all, typeArguments);
        };
    }

    /**
     * The runtime delegate is passed through so the function can call back into the running
     * program.
     */
    public static NativeImpl withRuntime(final BiFunction<RuntimeDelegate, List<Value>, Value> create) {
        return (final RuntimeDelegate runtime, final Value self, final List<Value> arguments, final List<TypeInstanceRef> typeArguments) -> {
            var all = Stream.concat(Stream.of(self).filter(Objects::nonNull), arguments.stream()).toList();
            return create.apply(runtime, all);
        };
    }

    /**
     * Takes the full set of inputs: the delegate, the merged value list and the type arguments.
     */
    public static NativeImpl withRuntime(final TriFunction<RuntimeDelegate, List<Value>, List<TypeInstanceRef>, Value> create) {
        return (final RuntimeDelegate runtime, final Value self, final List<Value> arguments, final List<TypeInstanceRef> typeArguments) -> {
            var all = Stream.concat(Stream.of(self).filter(Objects::nonNull), arguments.stream()).toList();
            return create.apply(runtime, all, typeArguments);
        };
    }
}
