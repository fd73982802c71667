/*
 * Resolves each file's use statements and the source's forced uses against the root package into
 * entries. It then layers a scope of those entries over the file's current scope under
 * ImportedContext. Names that do not resolve add an error and are skipped.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo
import java.net.URL

class BuildUseScopePass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val fileScopes: MutableMap<URL, Scope>,
) : CompilerPass(context) {

    override fun forUrl(url: URL) {
        fun toEntry(qualifiedName: String, sourceInfo: SourceInfo): Entry? {
            // For "a.b.C" the namespace is "a/b" and the imported name is "C"; a name without dots
            // gets an empty namespace and is imported whole.
            val namespace = qualifiedName.substringBeforeLast(".", "").replace(".", "/")
            val importedName = qualifiedName.substringAfterLast(".")
            val type = context.rootPackage.getSymbol(qualifiedName.split("."))
            return if (type != null) {
                Entry(importedName, namespace, type, type.sourceInfo, false)
            } else {
                // The failing import is dropped instead of stopping here, so unresolved names in
                // every file are all reported before the compiler halts after this pass.
                context.errors.add(UnresolvedImportErrorException(qualifiedName, sourceInfo))
                null
            }
        }

        // use statements
        val entries = parsedSources.getValue(url)
            .filterIsInstance<UseStmt>()
            .mapNotNull { useStmt ->
                val qualifiedName = useStmt.qualifiedName.joinToString(".") { it.name }
                toEntry(qualifiedName, useStmt.source)
            }

        // forced uses of the source file
        val forceUseEntries = context.fileContents.getValue(url).forceUse.mapNotNull { qualifiedName ->
            toEntry(qualifiedName, SourceInfo(context.fileContents.getValue(url), IntRange.EMPTY))
        }

        val allEntries = entries + forceUseEntries
        val scope = fileScopes[url] ?: IntrinsicScope
        fileScopes[url] = buildScope(ImportedContext, scope, allEntries)
    }
}
