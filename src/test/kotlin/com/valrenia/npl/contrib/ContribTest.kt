/*
 * Checks that NPL sources packed in a zip in the contrib directory, and natives registered by a
 * classpath plugin, are compiled with a user's test source and can be called from it. `zip` writes
 * a `greetings.zip` with a `config.json` naming a minimum platform version and one NPL package.
 * The first test runs a source through `TestExecutor` with a contrib configuration pointing at
 * that directory. The second calls `DefaultNplContribLoader` directly to show that the minimum
 * version decides whether the zip is loaded.
 */
package com.valrenia.npl.contrib

import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.runtime.NativeWithoutRuntime
import com.valrenia.npl.testing.NplMigrationTestListener
import com.valrenia.npl.testing.TestExecutor
import com.valrenia.npl.testing.coverage.NoCoverageAnalyzer
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The native plugin this test puts on the classpath (META-INF/services, npl-contrib-native/acme/loud). */
class LoudNatives : NativeImplWithoutRuntimePlugin() {
    /**
     * Registers `shout` under the path `/acme/loud/shout` so the `use acme.loud.shout` line in the
     * test source resolves to it; the first argument is cast to `TextValue`, so an argument of
     * another type fails the cast.
     */
    override fun initialize() {
        registry["/acme/loud/shout"] = NativeWithoutRuntime.create { args, _ -> TextValue((args[0] as TextValue).value.uppercase()) }
    }
}

class ContribTest {
    @TempDir
    lateinit var dir: Path

    /**
     * The `use` block closes the stream, which finishes the archive; only the `minimum_version`
     * value differs between calls.
     */
    private fun zip(minimumVersion: String) {
        ZipOutputStream(Files.newOutputStream(dir.resolve("greetings.zip"))).use { zip ->
            zip.putNextEntry(ZipEntry("config.json"))
            zip.write("""{"platform": {"minimum_version": "$minimumVersion"}}""".toByteArray())
            // The entry path `acme/greetings` matches the package `acme.greetings` declared inside
            // it.
            zip.putNextEntry(ZipEntry("acme/greetings/greetings.npl"))
            zip.write("package acme.greetings;\n\nfunction greet(name: Text) returns Text -> \"hello \" + name;\n".toByteArray())
        }
    }

    @Test
    fun `a contrib zip and a classpath native are compiled with the user's sources and called from a test`() {
        zip("1.0.0")
        val test = Source.create(
            """
            package app;

            use acme.greetings.greet;
            use acme.loud.shout;

            @test
            function test_contrib(test: Test) {
                test.assertEquals("hello bob", greet("bob"), "greets");
                test.assertEquals("HI", shout("hi"), "shouts");
            };
            """.trimIndent(),
        )
        val listener = NplMigrationTestListener()
        // The second argument is `enforceTag`, turned off here; no platform version is passed, so
        // the contrib configuration's default applies.
        val configuration = CompilerConfiguration(null, false, nplContribConfiguration = NplContribConfiguration(dir.toString()))

        TestExecutor.run(listener, listOf(test), configuration, NoCoverageAnalyzer)

        // Both lists are joined so a single assertion shows every compile and test exception in
        // its failure message.
        assertEquals(emptyList<Throwable>(), listener.compilationExceptions + listener.testExceptions)
        // The count is 2 for the single `test_contrib` function, which makes two `assertEquals`
        // calls.
        assertEquals(2, listener.successfulTests)
    }

    @Test
    fun `a zip whose minimum version is above the platform version is skipped`() {
        zip("2.0.0")
        // A minimum of 2.0.0 under platform 1.9.0 yields no sources, while under 2.0.0 the zip's
        // one source loads, so a minimum equal to the platform version passes.
        assertEquals(emptyList<Source>(), DefaultNplContribLoader().load(NplContribConfiguration(dir.toString(), "1.9.0")))
        assertEquals(1, DefaultNplContribLoader().load(NplContribConfiguration(dir.toString(), "2.0.0")).size)
    }
}
