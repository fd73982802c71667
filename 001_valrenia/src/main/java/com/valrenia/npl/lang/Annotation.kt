package com.valrenia.npl.lang

data class Annotation(
    val annotation: String,
    val message: String? = null,
)
