/*
 * Compares two runtime frames by their view maps: they must have the same size, and every left key
 * must be present on the right with a value that eq accepts.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.runtime.Frame

fun eqFrame(l: Frame, r: Frame): Boolean = l === r || l.view().let { lv ->
    r.view().let { rv ->
        lv === rv || eqInt(lv.size, rv.size) &&
                lv.all { (key, value) -> rv[key]?.let { rvt -> rvt eq value } == true }
    }
}
