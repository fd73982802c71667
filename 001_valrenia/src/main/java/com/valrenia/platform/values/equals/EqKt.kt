package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.ProtocolId
import java.math.BigDecimal
import java.time.Duration
import java.time.Period
import java.time.ZonedDateTime

inline fun <T : Any> eqSet(eq: (T, T) -> Boolean, l: Set<T>, r: Set<T>): Boolean = l === r || (
        eqInt(l.size, r.size) && l.all { ll -> r.any { rr -> eq(ll, rr) } }
        )

inline fun <T : Any> eqList(eq: (T, T) -> Boolean, l: List<T>, r: List<T>): Boolean =
    l === r || (
            eqInt(l.size, r.size) && l.zip(r).all { (ll, rr) -> eq(ll, rr) }
            )

inline fun <K : Any, V : Any> eqPair(
    eqKey: (K, K) -> Boolean,
    eqValue: (V, V) -> Boolean,
    l: Pair<K, V>,
    r: Pair<K, V>,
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

inline fun <T : Any> eqOpt(eq: (T, T) -> Boolean, l: T?, r: T?): Boolean {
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
