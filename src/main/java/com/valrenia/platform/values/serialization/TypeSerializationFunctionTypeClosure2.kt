package com.valrenia.platform.values.serialization

import com.valrenia.proto.TypeOuterClass

/**
 * Function reference to [TypeOuterClass.FunctionType.Builder.setReceiver].
 */
internal object TypeSerializationFunctionTypeClosure2 :
    (
        TypeOuterClass.FunctionType.Builder,
        TypeOuterClass.TypeRepr?,
    ) -> TypeOuterClass.FunctionType.Builder {
    override operator fun invoke(
        p0: TypeOuterClass.FunctionType.Builder,
        p1: TypeOuterClass.TypeRepr?,
    ): TypeOuterClass.FunctionType.Builder = p0.setReceiver(p1)
}
