/*
 * Base type for plugins; all subclasses share one static map from string keys to runtime-free
 * native implementations.
 */
package com.valrenia.npl.contrib;

import com.valrenia.npl.lang.runtime.NativeImplWithoutRuntime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class NativeImplWithoutRuntimePlugin {

    /**
     * The synchronized wrapper locks each single call, but iterating the map still needs a lock on
     * it.
     */
    public static final Map<String, NativeImplWithoutRuntime> registry = Collections.synchronizedMap(new HashMap<>());

    public abstract void initialize();
}
