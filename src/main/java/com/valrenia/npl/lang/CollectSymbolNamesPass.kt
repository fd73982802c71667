/*
 * Gives each top-level declaration in an accepted source file a symbol in that file's package. For
 * each URL that passes the filter, the pass reads the parsed statements and finds the package they
 * belong to. It declares a symbol for every declaration, with traits taken from the declaration's
 * kind and its deprecated and experimental annotations. It then stores that symbol and its
 * qualified name back on the declaration's identifier. Protocol declarations also get one extra
 * symbol for each derived type id.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins
import com.valrenia.npl.naming.DerivedTypeNameUtils
import java.net.URL

class CollectSymbolNamesPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val filter: (URL) -> Boolean,
    private val tagger: (String) -> String,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        if (!filter(url)) {
            return
        }

        // getValue throws if the URL has no parsed statements, so every URL that passes the filter
        // must be a key of parsedSources.
        val statements = parsedSources.getValue(url)
        val pkg = context.rootPackage.findPackage(statements)
        val isInStdLib = context.isInStdlib(url)

        // Statements that are not declarations get no symbol.
        val declarations = statements.filterIsInstance<Declaration>()
        for (decl in declarations) {
            // A declaration that cannot carry annotations counts as having none, so it is never
            // deprecated or experimental.
            val annotations = (decl as? SupportsAnnotation)?.annotations ?: emptyList()

            // find keeps only the first matching annotation, so a repeated annotation has its
            // later messages ignored.
            val experimentalAnnotation = annotations.find { it.name == Builtins.DefinedAnnotation.experimental.name }
            val deprecatedAnnotation = annotations.find { it.name == Builtins.DefinedAnnotation.deprecated.name }

            // The side-effect flag is set only for stdlib sources whose declaration is a function
            // named in the list below.
            val symbol =
                pkg.declareSymbol(
                    decl.identifier.name,
                    tagger,
                    decl.source,
                    TypeTraits(
                        isConstant = decl is ConstDecl,
                        isReceiverSyntax = decl.identifier.isReceiverSyntax,
                        isDeprecated = deprecatedAnnotation != null,
                        isExperimental = experimentalAnnotation != null,
                        isProtocolDecl = decl is ProtocolDecl,
                        deprecatedMessage = deprecatedAnnotation?.message,
                        experimentalMessage = experimentalAnnotation?.message,
                        producesSideEffects = isInStdLib && decl.producesSideEffects(),
                    ),
                    decl.templateParameters.map { it.name },
                )
            if (decl is ProtocolDecl) {
                // Each derived type gets its own symbol, named from the protocol name and the id's
                // simple name, and shares one fresh TypeTraits instance with its DerivedType
                // entry.
                ProtocolType.DerivedTypeId.entries.forEach { id ->
                    val traits = TypeTraits()
                    val ownerName = DerivedTypeNameUtils.buildDerivedTypeName(decl.identifier.name, id.simpleName)
                    symbol.derivedTypes.add(
                        DerivedType(
                            derivedTypeId = id,
                            simpleName = ownerName,
                            metaTypeRef = pkg.declareSymbol(ownerName, tagger, decl.source, traits, emptyList()),
                            traits = traits,
                        ),
                    )
                }
            }

            // The identifier points at the protocol's own symbol, not at any derived-type symbol.
            decl.identifier.metaTypeRef = symbol
            decl.identifier.qualifiedName = symbol.name
        }
    }

    private val stdlibFunctionsProducingSideEffects =
        listOf(
            "info",
            "debug",
            "error",
            "setTime",
            "sleep",
            "comment",
            "assertEquals",
            "assertNotEquals",
            "assertTrue",
            "assertFalse",
            "assertFailsWith",
            "assertFails",
            "plan",
            "expectNotifications",
        )

    /**
     * The name is compared without its package, so any stdlib function called, for example, sleep
     * counts as producing side effects.
     */
    private fun Declaration.producesSideEffects() = (this as? FunctionDecl)?.let { it.identifier.name in stdlibFunctionsProducingSideEffects } ?: false
}
