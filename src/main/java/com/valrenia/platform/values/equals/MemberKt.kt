/*
 * Equality for members, dispatched on the left member's subtype: actions and methods compare name,
 * type id and annotations, while any other member compares name, type id and the public flag.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.Action
import com.valrenia.npl.lang.Member
import com.valrenia.npl.lang.Method

fun eqAction(l: Action, r: Action) = l === r || (
        eqString(l.name, r.name) && eqString(l.type.typeId, r.type.typeId) && l.annotations == r.annotations
        )

fun eqMethod(l: Method, r: Method) = l === r || (
        eqString(l.name, r.name) && eqString(l.type.typeId, r.type.typeId) && l.annotations == r.annotations
        )

fun eqMember(l: Member, r: Member): Boolean = l === r || when (l) {
    is Action -> r is Action && eqAction(l, r)
    is Method -> r is Method && eqMethod(l, r)

    else ->
        r !is Action &&
                r !is Method &&
                eqString(l.name, r.name) &&
                eqString(l.type.typeId, r.type.typeId) &&
                eqBoolean(l.public, r.public)
}
