package com.valrenia.npl.lang

/**
 * Supplies the NPL sources of the standard library, the root package `lang`.
 */
interface StandardLibraryLoader {
    fun load(): List<Source>
}

/**
 * Reads the standard library shipped as resources with the compiler. The sources are read once and
 * shared by every compilation.
 */
object DefaultStandardLibraryLoader : StandardLibraryLoader {
    private val resources =
        listOf(
            "lang/core/core.npl",
            "lang/collection/collection.npl",
            "lang/datetime/datetime.npl",
            "lang/test/test.npl",
        )

    private val sources by lazy {
        resources.map { Source.fromClasspath(DefaultStandardLibraryLoader::class.java.classLoader.getResource(it)) }
    }

    override fun load(): List<Source> = sources
}
