package com.valrenia.npl.lang

/**
 * An Op node holding only a ProtoRef, extending OpLeaf rather than listing any child ops.
 */
data class OpLoadProto(val ref: ProtoRef) : OpLeaf()
