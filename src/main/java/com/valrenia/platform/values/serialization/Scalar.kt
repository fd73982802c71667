/*
 * Converts between the language's scalar values and protobuf Scalar messages. Text and booleans
 * map to typed fields, and numbers go through the BigDecimal helpers. Date-times, dates, durations
 * and periods travel as their java.time ISO-8601 strings and are read back with the matching parse
 * method. Parties use a separate Party message, so deserializeScalar treats a PARTY case as an
 * error, like an unset or null case.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.DateTimeValue
import com.valrenia.npl.lang.DurationValue
import com.valrenia.npl.lang.LocalDateValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PeriodValue
import com.valrenia.npl.lang.ScalarValue
import com.valrenia.npl.lang.TextValue
import com.valrenia.proto.ScalarOuterClass.Party
import com.valrenia.proto.ScalarOuterClass.Scalar

import java.time.Duration
import java.time.LocalDate
import java.time.Period
import java.time.ZonedDateTime

/**
 * Wraps the receiver string unchanged as the party field of a new Party message.
 */
fun String.serializeParty(): Party = Party.newBuilder().setParty(this).build()

/**
 * Each branch sets exactly one field of the Scalar oneof, so the message's scalarCase names the
 * value's kind.
 */
fun <V> ScalarValue<V>.serializeScalar(): Scalar =
    when (this) {
        is TextValue -> Scalar.newBuilder().setText(value).build()
        is NumberValue -> Scalar.newBuilder().setNumber(value.serializeBigDecimal()).build()
        is BooleanValue -> Scalar.newBuilder().setBoolean(value).build()
        is DateTimeValue -> Scalar.newBuilder().setDateTime(value.toString()).build()
        is DurationValue -> Scalar.newBuilder().setDuration(value.toString()).build()
        is PeriodValue -> Scalar.newBuilder().setPeriod(value.toString()).build()
        is LocalDateValue -> Scalar.newBuilder().setLocalDate(value.toString()).build()
    }

fun Scalar.deserializeScalar(): ScalarValue<*> =
    when (this.scalarCase) {
        Scalar.ScalarCase.TEXT -> TextValue(this.text)
        Scalar.ScalarCase.NUMBER -> NumberValue(this.number.deserializeBigDecimal())
        Scalar.ScalarCase.BOOLEAN -> BooleanValue(this.boolean)
        // ZonedDateTime.parse expects the zone-bearing form that ZonedDateTime.toString writes, so
        // offset-only or zone-less strings fail here with a DateTimeParseException.
        Scalar.ScalarCase.DATE_TIME -> DateTimeValue(ZonedDateTime.parse(this.dateTime))
        Scalar.ScalarCase.LOCAL_DATE -> LocalDateValue(LocalDate.parse(this.localDate))
        Scalar.ScalarCase.DURATION -> DurationValue(Duration.parse(this.duration))
        Scalar.ScalarCase.PERIOD -> PeriodValue(Period.parse(this.period))
        // These cases have no ScalarValue counterpart here, so the exception reports the
        // unexpected case.
        Scalar.ScalarCase.SCALAR_NOT_SET,
        Scalar.ScalarCase.PARTY,
        null ->
            throw DeserializationException(
                ScalarValue::class.java.simpleName,
                scalarCase,
            )
    }
