/*
 * Checks the annotations in each parsed source, walking every statement and all its descendants.
 * Each node that supports annotations is checked three ways: its annotation names must not repeat,
 * each name must be a defined annotation, and the node's kind must be one of that annotation's
 * allowed targets. Protocol declarations and everything nested in them map to protocol targets.
 * Other statements map to top-level targets. The first failure stops the walk for that source and
 * is recorded in the context's errors, while other sources are still checked.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins
import java.net.URL

/**
 * Pass for handling and validating custom annotations.
 */
class AnnotationsPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
) : CompilerPass(context) {
    companion object {
        /**
         * Names of all defined annotations. Checking membership here first means the later valueOf
         * call never gets an unknown name.
         */
        private val KNOWN_ANNOTATIONS = Builtins.DefinedAnnotation.entries.map { it.name }
    }

    override fun forUrl(url: URL) {
        val programStatements = parsedSources.getValue(url)

        try {
            // One thrown error ends the loop, so at most one error is recorded per source.
            programStatements.forEach(this::visitStatement)
        } catch (e: CompileErrorException) {
            context.errors.add(e)
        }
    }

    private fun checkNoDuplicates(annotations: List<AnnotationStmt>) {
        // Groups annotations by name. For two annotations both named X, the first one's name and
        // source are reported. Only the first duplicated group found is thrown.
        val duplicates = annotations.groupBy { it.name }.filter { it.value.size > 1 }
        duplicates.forEach { entry ->
            entry.value.first().let { throw DuplicateAnnotationErrorException(it.name, it.source) }
        }
    }

    /**
     * Any node kind other than these three throws IllegalStateException. forUrl only catches
     * CompileErrorException, so this exception is not recorded as a compile error.
     */
    internal fun findProtocolAnnotationTarget(element: ASTNode): Builtins.AnnotationTarget =
        when (element) {
            is ActionDecl -> Builtins.AnnotationTarget.ProtocolAction
            is ProtocolDecl -> Builtins.AnnotationTarget.Protocol
            is FunctionDecl -> Builtins.AnnotationTarget.ProtocolFunction
            else -> throw IllegalStateException("Unsupported element target '$element' for annotation")
        }

    internal fun findTopLevelAnnotationTarget(element: ASTNode): Builtins.AnnotationTarget =
        when (element) {
            is FunctionDecl -> Builtins.AnnotationTarget.TopLevelFunction
            is StructDecl -> Builtins.AnnotationTarget.TopLevelStruct
            is UnionDecl -> Builtins.AnnotationTarget.TopLevelUnion
            is EnumDecl -> Builtins.AnnotationTarget.TopLevelEnum
            is SymbolDecl -> Builtins.AnnotationTarget.TopLevelSymbol
            is IdentifierDecl -> Builtins.AnnotationTarget.TopLevelIdentifier
            is NotificationDecl -> Builtins.AnnotationTarget.Notification
            else -> throw IllegalStateException("Unsupported element target '$element' for annotation")
        }

    private fun visitNode(
        element: ASTNode,
        findTarget: (ASTNode) -> Builtins.AnnotationTarget,
    ) {
        if (element is SupportsAnnotation) {
            checkNoDuplicates(element.annotations)
            element.annotations.forEach { annotation ->
                if (!KNOWN_ANNOTATIONS.contains(annotation.name)) {
                    throw UnknownAnnotationErrorException(annotation.name, annotation.source)
                }
                val definedAnnotation = Builtins.DefinedAnnotation.valueOf(annotation.name)
                val target: Builtins.AnnotationTarget = findTarget(element)
                // Keeps the annotation's allowed targets whose runtime class matches the element's
                // target. An empty result means the annotation is not allowed on this kind of
                // element at all. Otherwise these same-class targets are listed as alternatives.
                val expectedTargets = definedAnnotation.annotationTargets.filterIsInstance(target.javaClass)
                if (expectedTargets.isEmpty()) {
                    throw AnnotationNotSupportedOnElementErrorException(
                        annotation.name,
                        target.description,
                        annotation.source,
                    )
                }
                if (target !in definedAnnotation.annotationTargets) {
                    throw AnnotationOnlyAllowedOnErrorException(
                        annotation.name,
                        expectedTargets.map { it.description },
                        annotation.source,
                    )
                }
            }
        }
        // Children are visited even when the node itself takes no annotations. They keep the same
        // target mapping, so a function inside a protocol maps to ProtocolFunction.
        element.children().forEach { child -> this.visitNode(child, findTarget) }
    }

    private fun visitStatement(statement: Statement) {
        // Only the statement's own type chooses the mapping, and that mapping is then used for its
        // whole subtree.
        if (statement is ProtocolDecl) {
            visitNode(statement, this::findProtocolAnnotationTarget)
        } else {
            visitNode(statement, this::findTopLevelAnnotationTarget)
        }
    }
}
