/*
 * Closure that parses a time-literal token as an ISO date-time into a TimeLiteralExpr.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.TimeLiteralContext
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

internal class AstVisitorVisitTimeLiteralClosure(private val ctx: TimeLiteralContext) : () -> TimeLiteralExpr {
    override fun invoke(): TimeLiteralExpr {
        val s = ctx.TIME_LITERAL().text
        return try {
            // ZonedDateTime.parse fails here when the text has no offset or zone.
            TimeLiteralExpr(ZonedDateTime.parse(s, DateTimeFormatter.ISO_DATE_TIME))
        } catch (e: DateTimeParseException) {
            // Parse failures become a SyntaxErrorException with the literal text and the node's
            // source info.
            throw SyntaxErrorException("invalid time-literal $s", AstBuilder.getSourceInfo(ctx))
        }
    }
}
