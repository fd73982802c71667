/*
 * Maps the keys of the lang/core and lang/datetime functions to natives. These cover the
 * arithmetic and comparison operators of Number, Text, Symbol and the date-time types, Optional
 * access, logging, duration builders and the clock. Most entries are built by binary and unary,
 * which cast the receiver and argument to their Kotlin value classes; only binary turns a type
 * mismatch into an operand error that names the operation. comparisons expands one compare
 * function into four operator entries, and these are added to the main map. The file also defines
 * integer, which converts a Number argument to an Int, and key, which builds the lookup names that
 * every native map here uses.
 */
package com.valrenia.npl.lang.runtime.builtins

import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.DateTimeValue
import com.valrenia.npl.lang.DurationValue
import com.valrenia.npl.lang.EnumValue
import com.valrenia.npl.lang.LocalDateValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PeriodValue
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.SymbolType
import com.valrenia.npl.lang.SymbolValue
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.UnitValue
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.EmptyOptionalRuntimeErrorException
import com.valrenia.npl.lang.runtime.InvalidIntegerRuntimeErrorException
import com.valrenia.npl.lang.runtime.NativeImpl
import com.valrenia.npl.lang.runtime.Operation
import com.valrenia.npl.lang.runtime.OperandIncompatibilityRuntimeErrorException
import com.valrenia.npl.stdlib.TYPE_ID_DAY_OF_WEEK
import com.valrenia.npl.stdlib.TYPE_NAME_OPTIONAL
import mu.KotlinLogging
import java.time.Duration
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Target of the info, debug and error natives.
 */
private val logger = KotlinLogging.logger {}

/**
 * Natives of the packages lang/core and lang/datetime: the operators of the builtin types and the
 * functions over them.
 */
internal object CoreNatives {
    /**
     * Receiver type id of the Optional methods, built from the stdlib type name.
     */
    private val OPTIONAL = "$TYPE_NAME_OPTIONAL<T>"

    /**
     * Key prefix for lang/core; datetime below does the same for lang/datetime.
     */
    private fun core(name: String, receiver: String? = null) = key("lang/core/$name", receiver)

    private fun datetime(name: String, receiver: String? = null) = key("lang/datetime/$name", receiver)

    /**
     * The reified type parameters let the is-checks below test the real value classes at runtime.
     * arguments.single() throws unless exactly one argument is given.
     */
    private inline fun <reified A : Value, reified B : Value> binary(
        operation: Operation,
        crossinline f: (A, B) -> Value,
    ) = NativeImpl { _, self, arguments, _ ->
        val right = arguments.single()
        if (self !is A || right !is B) {
            // A null receiver is reported as the Unit type, so the error can still name both
            // operand types.
            throw OperandIncompatibilityRuntimeErrorException(operation, (self ?: UnitValue).type.resolved, right.type.resolved)
        }
        f(self, right)
    }

    /**
     * The plain cast means a wrong receiver type raises a ClassCastException, not
     * OperandIncompatibility.
     */
    private inline fun <reified A : Value> unary(crossinline f: (A) -> Value) =
        NativeImpl { _, self, _, _ -> f(self as A) }

    /**
     * lessThan, greaterThan, lessThanOrEqual and greaterThanOrEqual of one receiver type.
     */
    private inline fun <reified A : Value> comparisons(
        receiver: String,
        crossinline compare: (A, A) -> Int,
    ) = mapOf(
        core("lessThan", receiver) to binary<A, A>(Operation.LT) { l, r -> BooleanValue(compare(l, r) < 0) },
        core("greaterThan", receiver) to binary<A, A>(Operation.GT) { l, r -> BooleanValue(compare(l, r) > 0) },
        core("lessThanOrEqual", receiver) to binary<A, A>(Operation.LE) { l, r -> BooleanValue(compare(l, r) <= 0) },
        core("greaterThanOrEqual", receiver) to binary<A, A>(Operation.GE) { l, r -> BooleanValue(compare(l, r) >= 0) },
    )

    /**
     * The enum variant is the java.time constant name, such as MONDAY, under the stdlib
     * day-of-week type.
     */
    private fun dayOfWeek(date: java.time.DayOfWeek) = EnumValue(ProtoRef(TYPE_ID_DAY_OF_WEEK), date.name)

    /**
     * Arguments are joined with single spaces through each value's toString, and the native always
     * returns Unit.
     */
    private fun log(level: (String) -> Unit) = NativeImpl { _, _, arguments, _ ->
        level(arguments.joinToString(" "))
        UnitValue
    }

    /**
     * integer rejects counts that don't convert exactly to an Int before they are widened to Long,
     * so seconds with such a count raises InvalidInteger.
     */
    private fun duration(unit: (Long) -> Duration) =
        NativeImpl { _, _, arguments, _ -> DurationValue(unit(integer(arguments.single()).toLong())) }

    /**
     * None of the keys that comparisons produces appears in this first map, so the + merges below
     * only add entries. DateTime is compared by instant, so equal instants in different zones
     * compare as equal.
     */
    val functions: Map<String, NativeImpl> =
        mapOf(
            // Number
            core("plus", "Number") to binary<NumberValue, NumberValue>(Operation.ADD) { l, r -> l.add(r) },
            core("minus", "Number") to binary<NumberValue, NumberValue>(Operation.SUBTRACT) { l, r -> l.subtract(r) },
            core("multiplyBy", "Number") to binary<NumberValue, NumberValue>(Operation.MULTIPLY) { l, r -> l.multiply(r) },
            core("divideBy", "Number") to binary<NumberValue, NumberValue>(Operation.DIVIDE) { l, r -> l.divide(r) },
            core("remainder", "Number") to binary<NumberValue, NumberValue>(Operation.REMAINDER) { l, r -> l.remainder(r) },
            core("negative", "Number") to unary<NumberValue> { it.negate() },
            // Text
            core("plus", "Text") to binary<TextValue, TextValue>(Operation.CONCATENATE) { l, r -> TextValue(l.value + r.value) },
            // Boolean
            core("not", "Boolean") to unary<BooleanValue> { BooleanValue(!it.value) },
            // Symbol
            core("plus", "Symbol<T>") to binary<SymbolValue, SymbolValue>(Operation.ADD) { l, r -> l.add(r) },
            core("minus", "Symbol<T>") to binary<SymbolValue, SymbolValue>(Operation.SUBTRACT) { l, r -> l.subtract(r) },
            core("multiplyBy", "Symbol<T>") to binary<SymbolValue, NumberValue>(Operation.MULTIPLY) { l, r -> l.multiply(r) },
            core("divideBy", "Symbol<T>") to binary<SymbolValue, NumberValue>(Operation.DIVIDE) { l, r -> l.divide(r) },
            core("remainder", "Symbol<T>") to binary<SymbolValue, NumberValue>(Operation.REMAINDER) { l, r -> l.remainder(r) },
            core("negative", "Symbol<T>") to unary<SymbolValue> { it.negate() },
            // DateTime
            core("plus", "DateTime") to binary<DateTimeValue, DurationValue>(Operation.ADD) { l, r -> DateTimeValue(l.value + r.value) },
            core("minus", "DateTime") to binary<DateTimeValue, DurationValue>(Operation.SUBTRACT) { l, r -> DateTimeValue(l.value - r.value) },
            // LocalDate
            core("plus", "LocalDate") to binary<LocalDateValue, PeriodValue>(Operation.ADD) { l, r -> LocalDateValue(l.value + r.value) },
            core("minus", "LocalDate") to binary<LocalDateValue, PeriodValue>(Operation.SUBTRACT) { l, r -> LocalDateValue(l.value - r.value) },
            // Duration
            core("plus", "Duration") to binary<DurationValue, DurationValue>(Operation.ADD) { l, r -> DurationValue(l.value + r.value) },
            core("minus", "Duration") to binary<DurationValue, DurationValue>(Operation.SUBTRACT) { l, r -> DurationValue(l.value - r.value) },
            core("negative", "Duration") to unary<DurationValue> { DurationValue(it.value.negated()) },
            // Period
            core("plus", "Period") to binary<PeriodValue, PeriodValue>(Operation.ADD) { l, r -> PeriodValue(l.value + r.value) },
            core("minus", "Period") to binary<PeriodValue, PeriodValue>(Operation.SUBTRACT) { l, r -> PeriodValue(l.value - r.value) },
            core("negative", "Period") to unary<PeriodValue> { PeriodValue(it.value.negated()) },
            // Optional
            core("isPresent", OPTIONAL) to unary<StructValue> { BooleanValue(it.slots.containsKey("result")) },
            core("getOrElse", OPTIONAL) to NativeImpl { _, self, arguments, _ -> (self as StructValue).slots["result"] ?: arguments.single() },
            core("getOrFail", OPTIONAL) to unary<StructValue> { it.slots["result"] ?: throw EmptyOptionalRuntimeErrorException() },
            // A symbol type called with a number; the type argument is the symbol type called.
            core("amountOf") to
                NativeImpl { _, _, arguments, typeArguments ->
                    val symbol = typeArguments.single()
                    // If the type argument resolves to a SymbolType, the symbol takes that type's
                    // argument(); otherwise it takes the type argument itself. The single argument
                    // must be a NumberValue.
                    SymbolValue(arguments.single() as NumberValue, (symbol.resolved as? SymbolType)?.argument() ?: symbol)
                },
            core("info") to log { logger.info(it) },
            core("debug") to log { logger.debug(it) },
            core("error") to log { logger.error(it) },
            // lang/datetime
            datetime("now") to NativeImpl { runtime, _, _, _ -> DateTimeValue(ZonedDateTime.ofInstant(runtime.runtimeTime, ZoneOffset.UTC)) },
            datetime("seconds") to duration(Duration::ofSeconds),
            datetime("minutes") to duration(Duration::ofMinutes),
            datetime("hours") to duration(Duration::ofHours),
            datetime("days") to duration(Duration::ofDays),
            datetime("dayOfWeek", "DateTime") to unary<DateTimeValue> { dayOfWeek(it.value.dayOfWeek) },
            datetime("dayOfWeek", "LocalDate") to unary<LocalDateValue> { dayOfWeek(it.value.dayOfWeek) },
            datetime("toLocalDate", "DateTime") to unary<DateTimeValue> { LocalDateValue(it.value.toLocalDate()) },
            datetime("atStartOfDay", "LocalDate") to
                NativeImpl { _, self, arguments, _ ->
                    val zone = (arguments.single() as StructValue).slots.getValue("id") as TextValue
                    // The zone struct's "id" slot must be Text, and ZoneId.of throws for an
                    // unknown id. The result is midnight of the receiver's date in that zone.
                    DateTimeValue((self as LocalDateValue).value.atStartOfDay(ZoneId.of(zone.value)))
                },
        ) +
            comparisons<NumberValue>("Number") { l, r -> l.value.compareTo(r.value) } +
            comparisons<TextValue>("Text") { l, r -> l.value.compareTo(r.value) } +
            comparisons<SymbolValue>("Symbol<T>") { l, r -> l.value.value.compareTo(r.value.value) } +
            comparisons<DateTimeValue>("DateTime") { l, r -> l.value.toInstant().compareTo(r.value.toInstant()) } +
            comparisons<LocalDateValue>("LocalDate") { l, r -> l.value.compareTo(r.value) } +
            comparisons<DurationValue>("Duration") { l, r -> l.value.compareTo(r.value) }
}

/**
 * The whole number a Number argument holds.
 */
internal fun integer(value: Value): Int =
    try {
        (value as NumberValue).value.intValueExact()
    } catch (e: ArithmeticException) {
        // intValueExact throws when the number can't be converted exactly to an Int, and that
        // becomes this runtime error. A non-Number argument fails the cast above instead and is
        // not caught.
        throw InvalidIntegerRuntimeErrorException(value)
    }

/**
 * The qualified name the compiler gives a function: "/" + "<receiver type id>::" for methods + its
 * package-qualified name.
 */
internal fun key(
    qualifiedName: String,
    receiver: String? = null,
) = "/" + (receiver?.let { "$it::" } ?: "") + qualifiedName
