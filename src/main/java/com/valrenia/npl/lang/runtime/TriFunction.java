/*
 * Three-argument counterpart of BiFunction, used by the runtime adapters here.
 */
package com.valrenia.npl.lang.runtime;

@FunctionalInterface
public interface TriFunction<A, B, C, R> {
    R apply(A a, B b, C c);
}
