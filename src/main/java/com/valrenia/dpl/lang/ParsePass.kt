/*
 * Parses one source URL at a time and adds its warnings to the context, then its syntax errors to
 * the context or its statements to the caller's parsedSources map.
 */
package com.valrenia.dpl.lang

import java.net.URL

class ParsePass(context: CompilerContext, private val parsedSources: MutableMap<URL, List<Statement>>) :
    CompilerPass(context) {
    override fun forUrl(url: URL) {
        // getValue throws NoSuchElementException when no contents are loaded for the URL.
        val parseResult = Parser.parse(context.fileContents.getValue(url))
        context.warnings.addAll(parseResult.warnings)
        when (parseResult) {
            is ParseFailure -> context.errors.addAll(parseResult.syntaxErrors)
            is ParseSuccess -> parsedSources[url] = parseResult.statements
        }
    }
}
