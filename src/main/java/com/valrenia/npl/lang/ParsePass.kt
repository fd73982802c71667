/*
 * Parses one file's source and files the outcome in shared state: warnings always go to the
 * context, then syntax errors go to the context's errors or the statements go into the map keyed
 * by URL.
 */
package com.valrenia.npl.lang

import java.net.URL

class ParsePass(context: CompilerContext, private val parsedSources: MutableMap<URL, List<Statement>>) :
    CompilerPass(context) {
    override fun forUrl(url: URL) {
        // getValue throws if this URL has no loaded contents.
        val source = context.fileContents.getValue(url)
        val parseResult = Parser.parse(source)

        context.warnings.addAll(parseResult.warnings)

        when (parseResult) {
            is ParseFailure -> {
                context.errors.addAll(parseResult.syntaxErrors)
            }

            is ParseSuccess -> {
                parsedSources[url] = parseResult.statements
            }
        }
    }
}
