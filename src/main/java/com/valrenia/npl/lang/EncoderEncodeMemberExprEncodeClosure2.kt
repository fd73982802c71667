package com.valrenia.npl.lang

/**
 * Function object that passes its bound encoder and member expression on to
 * Encoder.encodeMemberField.
 */
internal class EncoderEncodeMemberExprEncodeClosure2(private val encoder: Encoder, private val expr: MemberExpr) :
    (TypeRef, String) -> OpGetValue {
    override fun invoke(typeRef: TypeRef, name: String): OpGetValue {
        return encoder.encodeMemberField(expr, typeRef, name)
    }
}
