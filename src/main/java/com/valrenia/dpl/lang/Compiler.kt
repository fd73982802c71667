/*
 * Compiles sources by running a fixed list of passes that share one CompilerContext and several
 * maps keyed by file URL or package. Each pass gets before, then forUrl for every source URL in
 * order, then after. Compilation stops at the first pass that leaves errors. On success the
 * collected ops and prototypes are packed into a script prototype, which is returned with the root
 * package as globals table, the warnings and the analyzer output.
 */
package com.valrenia.dpl.lang

import com.google.common.collect.ArrayListMultimap
import com.valrenia.util.Source
import java.net.URL

class Compiler : ICompiler {

    override fun compile(sources: List<Source>, flags: CompilerFlags, outerExports: EntryContainer): CompileResult {
        val ctx = CompilerContext(sources, flags, outerExports.globals)
        val parsedSources = mutableMapOf<URL, List<Statement>>()
        val packageScopes = mutableMapOf<Package, Scope>()
        val fileScopes = mutableMapOf<URL, Scope>()
        val analyzerOutput = mutableMapOf<URL, AnalyzerOutput>()
        val prototypes = ArrayListMultimap.create<String, Prototype>()
        val ops = mutableListOf<Op>()

        // Order matters: later passes read maps filled by earlier ones, and each scope pass wraps
        // the file scope left by the one before, so outer members and then locals are layered
        // after the use-statement scope.
        val compilerPasses = listOf(
            ParsePass(ctx, parsedSources),
            CollectSymbolNamesPass(ctx, parsedSources),
            BuildPackageScopePass(ctx, parsedSources, packageScopes),
            BuildFileScopePass(ctx, parsedSources, packageScopes, fileScopes),
            BuildUseScopePass(ctx, parsedSources, fileScopes),
            BuildScopePass(ctx, outerExports.members, ProtocolContext(""), fileScopes),
            BuildScopePass(ctx, outerExports.locals, FrameContext, fileScopes),
            AnnotationsPass(ctx, parsedSources),
            Analyzer(ctx, parsedSources, fileScopes),
            StateAnalyzerPass(ctx, parsedSources, analyzerOutput),
            Encoder(ctx, parsedSources, prototypes, ops),
        )

        compilerPasses.forEach { compilerPass ->
            compilerPass.before()
            ctx.sourceUrls.forEach { url -> compilerPass.forUrl(url) }
            compilerPass.after()

            // Errors are checked only between passes, so a pass can report several errors across
            // all files before compilation ends.
            if (ctx.errors.isNotEmpty()) {
                return CompileFailure(ctx.errors)
            }
        }

        val scriptType = ScriptType(flags.baseDir.toString())
        val opChunk = OpChunk(ops)
        val scriptProto = ScriptProto(scriptType, opChunk, prototypes.values().toList())
        val globalsTable = ctx.rootPackage
        return CompileSuccess(scriptProto, globalsTable, ctx.warnings, analyzerOutput, prototypes)
    }
}
