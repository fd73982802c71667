/*
 * Type named Unacceptable that holds a compile error in errorOnAssignment.
 */
package com.valrenia.dpl.lang

class UnacceptableType(val errorOnAssignment: CompileErrorException) : Type("Unacceptable")
