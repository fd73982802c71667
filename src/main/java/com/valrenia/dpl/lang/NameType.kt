/*
 * Declares a Type subclass that carries only its given name.
 */
package com.valrenia.dpl.lang

class NameType(name: String) : Type(name)
