/*
 * Declares the test runner's command-line options with the argparser library: extra files and
 * directories to compile, the files or functions under test, the output format and the contrib
 * library path. The contrib library path is then used to build a compiler configuration.
 */
package com.valrenia.npl.testing

import com.valrenia.npl.contrib.NplContribConfiguration
import com.valrenia.npl.lang.CompilerConfiguration
import com.xenomachina.argparser.ArgParser
import com.xenomachina.argparser.default

import java.io.File
import java.nio.file.Paths

class TestingArgs(parser: ArgParser) {
    val nplContribPath by parser.storing(
        "--nplContribPath",
        help = "NPL contributor libraries' path"
    ).default("/npl-contrib")

    val files by parser.adding(
        "-F", "--file",
        help = "list of files to compile"
    ) { File(this) }
    val directories by parser.adding(
        "-D", "--dir",
        help = "list of directories to traverse to collect files to compile"
    ) { File(this) }

    /**
     * Appending WHOLE_FILE and taking two parts maps "a.npl" to (a.npl, "") and "a.npl#f" to
     * (a.npl, "f"). Any further "#" parts are dropped.
     */
    val testPlan by parser.positionalList(
        "FILES",
        help = "files under test; either /path/file.npl for all tests in file, or /path/file.npl#test_this for a specific function",
        sizeRange = 1..Int.MAX_VALUE
    ) {
        (this.split("#") + WHOLE_FILE).take(2).let { (file, function) ->
            Paths.get(file).toFile() to function
        }
    }

    /**
     * TAP is used when neither flag is given.
     */
    val format by parser.mapping(
        "--tap" to OutputFormat.TAP,
        "--teamcity" to OutputFormat.TEAMCITY,
        help = "output format"
    ).default(OutputFormat.TAP)

    val compilerConfiguration = TestRunnerSourceLoader.compilerConfiguration(
        null,
        NplContribConfiguration(
            nplContribPath
        )
    )

    companion object {
        const val WHOLE_FILE = ""
    }
}
