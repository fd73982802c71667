/*
 * Groups the steps of a coverage run: registering sources and the protos whose lines need
 * covering, giving out the recording actor, and writing a report and summary.
 */
package com.valrenia.npl.testing.coverage

import com.google.common.collect.Multimap
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.runtime.IExecutionActor
import java.io.File
import java.net.URL

interface CoverageAnalyzer {
    fun registerSources(files: List<File>)

    fun registerCodeToCover(protoMap: Multimap<URL, Proto<Type>>)

    fun executionActor(): IExecutionActor

    fun writeReport()

    fun writeSummary(log: (String) -> Unit)
}
