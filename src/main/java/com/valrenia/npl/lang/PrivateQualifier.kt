/*
 * A Qualifier subclass with no fields or behaviour of its own, told apart only by its type.
 */
package com.valrenia.npl.lang

class PrivateQualifier : Qualifier()
