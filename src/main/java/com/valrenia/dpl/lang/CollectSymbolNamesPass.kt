/*
 * Declares a symbol in the file's package for each Declaration among the file's statements. It
 * records the returned reference and its qualified name on the declaration's identifier.
 */
package com.valrenia.dpl.lang

import java.net.URL

class CollectSymbolNamesPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
) : CompilerPass(context) {

    override fun forUrl(url: URL) {
        val statements = parsedSources.getValue(url)
        val pkg: Package = context.rootPackage.findPackage(statements)
        statements
            .filterIsInstance<Declaration>()
            .forEach { declaration ->
                val name = declaration.identifier.name
                // The qualified name is read from this reference, so it must be assigned first.
                declaration.identifier.typeRef = pkg.declareSymbol(name, declaration.source)
                declaration.identifier.qualifiedName = declaration.identifier.typeRef!!.qualifiedName
            }
    }

}
