/*
 * A Type that takes its name from the wrapped FunctionType and keeps that function as a field.
 */
package com.valrenia.dpl.lang

class NotificationType(val function: FunctionType) : Type(function.name)
