/*
 * Generic equality helpers shared by the value comparators: container combinators take an element
 * comparator and short-circuit on reference identity and size, scalar helpers delegate to ==, and
 * infix eq overloads route each value kind to its comparator so callers can write a eq b.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.ClosureValue
import com.valrenia.npl.lang.CollectionValue
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ScalarValue
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeRef
import java.math.BigDecimal
import java.time.Duration
import java.time.Period
import java.time.ZonedDateTime

/**
 * Order is ignored: each left element is matched by scanning the right set for any element that eq
 * accepts.
 */
inline fun <T : Any> eqSet(eq: (T, T) -> Boolean, l: Set<T>, r: Set<T>): Boolean = l === r || (
        eqInt(l.size, r.size) && l.all { ll -> r.any { rr -> eq(ll, rr) } }
        )

/**
 * The size check comes first because zip stops at the shorter list, so [1] and [1, 2] would
 * otherwise pass.
 */
inline fun <T : Any> eqList(l: List<T>, r: List<T>, eq: (T, T) -> Boolean): Boolean =
    l === r || (
            eqInt(l.size, r.size) && l.zip(r).all { (ll, rr) -> eq(ll, rr) }
            )

inline fun <K : Any, V : Any> eqPair(
    l: Pair<K, V>,
    r: Pair<K, V>,
    eqKey: (K, K) -> Boolean,
    eqValue: (V, V) -> Boolean,
): Boolean = l === r || (
        eqKey(l.first, r.first) && eqValue(l.second, r.second)
        )

inline fun <V : Any> eqMap(
    eqValue: (V, V) -> Boolean,
    l: Map<String, V>,
    r: Map<String, V>,
): Boolean = l === r || (
        eqInt(l.size, r.size) && l.all { (k, v) -> r[k]?.let { eqValue(it, v) } == true }
        )

inline fun <T : Any> eqLinkedHashSet(
    eq: (T, T) -> Boolean,
    l: LinkedHashSet<T>,
    r: LinkedHashSet<T>,
): Boolean = l === r || (
        eqInt(l.size, r.size) && l.all { ll -> r.any { rr -> eq(ll, rr) } }
        )

/**
 * Two nulls are equal, exactly one null is unequal, and only two non-null values reach eq.
 */
inline fun <T : Any> eqOpt(l: T?, r: T?, eq: (T, T) -> Boolean): Boolean {
    if (l == null && r == null) {
        return true
    }
    return if (l == null || r == null) {
        false
    } else {
        eq(l, r)
    }
}

fun <E : Enum<*>> eqEnum(l: E, r: E) = l == r
fun eqBoolean(l: Boolean, r: Boolean) = l == r
fun eqInt(l: Int, r: Int) = l == r
fun eqBigDecimal(l: BigDecimal, r: BigDecimal) = l == r
fun eqString(l: String, r: String) = l == r
fun eqPeriod(l: Period, r: Period) = l == r
fun eqDuration(l: Duration, r: Duration) = l == r
fun eqZonedDateTime(l: ZonedDateTime, r: ZonedDateTime) = l == r
fun eqProtocolId(l: ProtocolId, r: ProtocolId) = l == r

infix fun String.eq(that: String) = eqString(this, that)
infix fun Int.eq(that: Int) = eqInt(this, that)
infix fun <E : Enum<*>> E.eq(that: E) = eqEnum(this, that)
infix fun ProtocolId.eq(that: ProtocolId) = eqProtocolId(this, that)
infix fun TypeRef.eq(that: TypeRef) = eqTypeRef(this, that)
infix fun ScalarValue<*>.eq(that: ScalarValue<*>) = eqScalarValue(this, that)
infix fun Proto<out Type>.eq(that: Proto<out Type>) = eqProto(this, that)
infix fun ClosureValue.eq(that: ClosureValue) = eqClosureValue(this, that)
infix fun CollectionValue.eq(that: CollectionValue) = eqCollectionValue(this, that)
