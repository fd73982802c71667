/*
 * Structural equality for list and set values, dispatched by eqCollectionValue on the left value's
 * subtype, where mismatched subtypes are unequal.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.CollectionValue
import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.SetValue

private fun eqListValue(l: ListValue, r: ListValue): Boolean {
    if (l === r) {
        return true
    }
    return l.value.let { lv ->
        r.value.let { rv ->
            lv === rv || eqInt(lv.size, rv.size) && lv.zip(rv).all { (ll, rr) -> ll eq rr }
        }
    }
}

private fun eqSetValue(l: SetValue, r: SetValue): Boolean {
    if (l === r) {
        return true
    }
    return l.value.let { lv ->
        r.value.let { rv -> lv === rv || eqInt(lv.size, rv.size) && lv.all { ll -> rv.any { rr -> ll eq rr } } }
    }
}

fun eqCollectionValue(l: CollectionValue, r: CollectionValue): Boolean = l === r || when (l) {
    is ListValue -> r is ListValue && eqListValue(l, r)
    is SetValue -> r is SetValue && eqSetValue(l, r)
}
