/*
 * Reports an index outside a collection of the given size; code 9.
 */
package com.valrenia.dpl.lang.runtime

class IndexExceedsBoundsRuntimeErrorException(idx: Int, bounds: Int) :
    RuntimeErrorException(9, "Index '$idx' exceeds collection size $bounds")
