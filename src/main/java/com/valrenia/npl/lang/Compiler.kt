/*
 * Runs a fixed pipeline of compiler passes over the standard library, native and contrib libraries
 * and the user's sources, and returns either a success or a failure. The passes share mutable
 * state created here: parsed statements, package and file scopes, state machine output, prototypes
 * keyed by URL and a flat op list. Each of these is filled by earlier passes and read by later
 * ones. Every pass sees every source URL before the next pass starts, and the first pass that
 * leaves an error stops the pipeline. Standard library files are processed untagged, and user
 * files with the configured tag.
 */
package com.valrenia.npl.lang

import com.google.common.collect.MultimapBuilder
import com.valrenia.npl.contrib.NplContribLoader
import com.valrenia.npl.contrib.NplNativeContribLoader
import com.valrenia.npl.naming.Tag
import com.valrenia.npl.naming.taggerWithTag
import com.valrenia.npl.naming.taggerWithoutTag
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

class Compiler : ICompiler {
    override fun compile(
        sources: List<Source>,
        configuration: CompilerConfiguration,
        stdlibLoader: StandardLibraryLoader,
        nplNativeContribLoader: NplNativeContribLoader,
        nplContribLoader: NplContribLoader,
        outerExports: EntryContainer,
    ): CompileResult {
        // Native and contrib libraries are compiled with the standard library: untagged, and kept
        // apart from the user's prototypes and package files.
        val stdlib = stdlibLoader.load() + nplNativeContribLoader.load() +
            nplContribLoader.load(configuration.nplContribConfiguration)
        val context = CompilerContext(sources, stdlib, configuration, outerExports.globals)
        // A missing tag is treated like an empty one, which selects the untagged tagger below.
        val tag = context.configuration.tag ?: ""

        val tagger = if (tag.isEmpty()) taggerWithoutTag else taggerWithTag(Tag.parse(tag))

        // Holds the standard library scope, shared between the pass that builds it and the package
        // scope passes after it.
        val stdLib = AtomicReference<Scope>()

        val parsed = LinkedHashMap<URL, List<Statement>>()
        val scopes = LinkedHashMap<Package, Scope>()
        val fileExports = LinkedHashMap<URL, Scope>()
        val stateMachines = LinkedHashMap<String, StateAnalyzerOutput>()
        val sorts = MultimapBuilder.hashKeys().arrayListValues().build<URL, Proto<Type>>()
        val opChunk = mutableListOf<Op>()

        // Passes that take a URL predicate come in pairs: standard library files without a tag go
        // first, then user files with the chosen tagger.
        val passes: List<CompilerPass> =
            listOf(
                ParsePass(context, parsed),
                CollectSymbolNamesPass(context, parsed, { context.isInStdlib(it) }, taggerWithoutTag),
                CollectSymbolNamesPass(context, parsed, { !context.isInStdlib(it) }, tagger),
                BuildStandardLibraryScopePass(context, stdLib),
                BuildPackageScopePass(context, parsed, scopes, stdLib, { context.isInStdlib(it) }, taggerWithoutTag),
                BuildPackageScopePass(context, parsed, scopes, stdLib, { !context.isInStdlib(it) }, tagger),
                BuildFileScopePass(context, parsed, scopes, fileExports),
                BuildUseScopePass(context, parsed, fileExports),
                BuildScopePass(context, outerExports.members, ProtocolContext("", null), fileExports),
                BuildScopePass(context, outerExports.locals, FrameContext, fileExports),
                AnnotationsPass(context, parsed),
                Analyzer(context, parsed, fileExports, { context.isInStdlib(it) }, taggerWithoutTag),
                Analyzer(context, parsed, fileExports, { !context.isInStdlib(it) }, tagger),
                StateMachineAnalyzerPass(context, parsed, stateMachines),
                CollectNotificationsPass(context, parsed),
                UsageAnalyzerPass(context, parsed),
                Encoder(context, parsed, sorts, opChunk),
                SerializationRoundTripPass(context, sorts, opChunk),
            )

        for (pass in passes) {
            // A compile error thrown out of a pass ends that pass and is reported like the ones it
            // collects itself.
            try {
                pass.before()
                // URLs arrive in the context's key order, which puts standard library sources
                // before user sources.
                context.sourceUrls.forEach { pass.forUrl(it) }
                pass.after()
            } catch (e: CompileErrorException) {
                context.errors.add(e)
            }
            // This check runs after every pass, so errors that a pass collected without throwing
            // also stop all later passes.
            if (context.errors.isNotEmpty()) {
                return CompileFailure(context.errors)
            }
        }

        // Prototypes without a source URL count as not belonging to the standard library
        val builderTypes = createPrototypes(sorts, { u: URL? -> u?.let { context.isInStdlib(it) } ?: false })
        // Only user files keep their package file mapping in the result.
        val urlMap = context.urlToPackageFile.filterKeys { !context.isInStdlib(it) }
        val symbols = CompileSuccess.Debugger(OpChunk(opChunk), context.rootPackage)
        val warnings = context.warnings

        return CompileSuccess(builderTypes, urlMap, symbols, stateMachines, warnings, outerExports)
    }
}
