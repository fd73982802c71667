/*
 * Builds the scope of names each source file may use by resolving its `use` statements and its
 * forced uses against the root package. Each dotted name is split into a slash-separated namespace
 * and a final name, and looked up package by package. A resolved type contributes one entry for
 * itself plus one per derived type. A name that cannot be resolved adds an error to the context
 * and contributes no entries. The new scope replaces the file's stored scope and is built over the
 * previous one, or over IntrinsicScope when there is none.
 */
package com.valrenia.npl.lang

import java.net.URL

class BuildUseScopePass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val fileScopes: MutableMap<URL, Scope>,
) : CompilerPass(context) {
    override fun forUrl(url: URL) {
        // Duplicate names are dropped here, and the source of the first occurrence is kept; forced
        // uses are not checked against these.
        val parsedUseEntries =
            parsedSources
                .getValue(url)
                .filterIsInstance<UseStmt>()
                .map { use -> use.qualifiedName.joinToString(".") { it.name } to use.source }
                .distinctBy { it.first }
                .flatMap { (qualifiedName, source) -> qualifiedName.toEntry(source) }
        val forceUseEntries =
            context.fileContents
                .getValue(url)
                .forceUse
                .flatMap { qualifiedName ->
                    qualifiedName.toEntry(SourceInfo(context.fileContents.getValue(url), IntRange.EMPTY))
                }

        val entries = parsedUseEntries + forceUseEntries
        fileScopes[url] = buildScope(ImportedContext, fileScopes[url] ?: IntrinsicScope, entries)
    }

    private fun String.toEntry(sourceInfo: SourceInfo): List<Entry> {
        // For "a.b.C", namespace is "a/b" and importedName is "C"; a name without a dot gets
        // namespace "".
        val namespace = substringBeforeLast(".", "").replace(".", "/")
        val importedName = substringAfterLast(".")

        val type = context.rootPackage.getSymbol(split("."))

        return if (type.isEmpty()) {
            // The error is recorded instead of thrown, so the remaining names still resolve.
            context.errors.add(UnresolvedImportErrorException(this, sourceInfo))
            return emptyList()
        } else {
            val typeRef = type.single()

            // Derived types keep their own simple names and traits, but take the imported type's
            // namespace and sourceInfo.
            typeRef.metaTypeRef.derivedTypes.map {
                Entry(it.simpleName, namespace, it.metaTypeRef, typeRef.sourceInfo, it.traits)
            } +
                Entry(importedName, namespace, typeRef.metaTypeRef, typeRef.sourceInfo, typeRef.traits)
        }
    }
}

private fun RootPackage.getSymbol(qualifiedName: List<String>): List<Package.TypeReference> {
    val pkg = qualifiedName.dropLast(1).fold(root) { acc, name -> acc.getSubpackage(name) }
    return pkg.getSymbol(qualifiedName.last())
}
