/*
 * Wraps a NativeImpl as a Value so a native function can be held and passed like any other value;
 * invoking it hands the runtime, receiver, arguments and type arguments unchanged to the wrapped
 * implementation.
 */
package com.valrenia.npl.lang.runtime.builtins

import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.NativeImpl
import com.valrenia.npl.lang.runtime.RuntimeDelegate

/**
 * A natively implemented function, named by the qualified name a [com.valrenia.npl.lang.BuiltinReference]
 * carries.
 */
class BuiltinValue(
    val name: String,
    private val impl: NativeImpl,
) : Value(), NativeImpl {
    override val type: TypeInstanceRef = TypeRef.builtinValue

    /**
     * Holds no nested values, so walks over a value's contents end here.
     */
    override fun valuesInside(): List<Value> = emptyList()

    override fun invoke(
        runtime: RuntimeDelegate,
        self: Value?,
        arguments: List<Value>,
        typeArguments: List<TypeInstanceRef>,
    ): Value = impl.invoke(runtime, self, arguments, typeArguments)

    override fun toString(): String = "builtin $name"
}
