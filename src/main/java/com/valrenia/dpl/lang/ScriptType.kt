/*
 * Script type identified only by the name it passes to Type.
 */
package com.valrenia.dpl.lang

class ScriptType(name: String) : Type(name)
