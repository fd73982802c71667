/*
 * Reports an index beyond a collection's size, quoting both numbers.
 */
package com.valrenia.npl.lang.runtime

class IndexExceedsBoundsRuntimeErrorException(idx: Int, bounds: Int) :
    RuntimeErrorException(9, "Index '$idx' exceeds collection size $bounds")
