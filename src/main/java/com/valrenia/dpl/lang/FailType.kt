/*
 * Singleton type named Fail, which FailValue uses as its type.
 */
package com.valrenia.dpl.lang

object FailType : Type("Fail")
