/*
 * Wraps a StatesType as a Proto and adds no behavior of its own.
 */
package com.valrenia.npl.lang

class StatesProto(type: StatesType) : Proto<StatesType>(type)
