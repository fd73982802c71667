/*
 * The analyzer used when coverage is not measured: it records nothing and runs code with a plain ReleaseActor.
 */
package com.valrenia.npl.testing.coverage

import com.google.common.collect.Multimap
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.runtime.IExecutionActor
import com.valrenia.npl.lang.runtime.ReleaseActor
import java.io.File
import java.net.URL

object NoCoverageAnalyzer : CoverageAnalyzer {
    override fun registerSources(files: List<File>) {
    }

    override fun registerCodeToCover(protoMap: Multimap<URL, Proto<Type>>) {
    }

    override fun executionActor(): IExecutionActor = ReleaseActor()

    override fun writeReport() {
    }

    override fun writeSummary(log: (String) -> Unit) {
    }
}
