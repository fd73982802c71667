/*
 * Gathers NPL sources shipped under npl-contrib-native directories on the classpath. Each time the
 * loader is constructed, it first resets and re-initialises the native implementation plugins that
 * ServiceLoader finds.
 */
package com.valrenia.npl.contrib

import com.valrenia.npl.lang.Source
import com.valrenia.platform.featureflags.FeatureFlags
import com.valrenia.platform.featureflags.Features
import java.util.ServiceLoader
import org.springframework.core.io.support.PathMatchingResourcePatternResolver

class DefaultNplNativeContribLoader : NplNativeContribLoader {
    init {
        // Locked so that concurrent constructions cannot interleave clearing the shared registry
        // with plugin initialisation; a plugin seen through both class loaders is initialised only
        // once per class.
        synchronized(NativeImplWithoutRuntimePlugin.registry) {
            NativeImplWithoutRuntimePlugin.registry.clear()

            (
                ServiceLoader
                    .load(
                        NativeImplWithoutRuntimePlugin::class.java,
                        NativeImplWithoutRuntimePlugin::class.java.classLoader,
                    ) + ServiceLoader.load(NativeImplWithoutRuntimePlugin::class.java)
            ).distinctBy { it.javaClass }.forEach { it.initialize() }
        }
    }

    override fun load(): List<Source> {
        val classLoader =
            if (FeatureFlags.hasFeature(Features.TEMP_HACK_NPL_CONTRIB)) {
                this::class.java.classLoader
            } else {
                Thread.currentThread().contextClassLoader
            }
        val resourceResolver = PathMatchingResourcePatternResolver(classLoader)
        // Loading from both local and JAR paths: distinctBy avoids loading the same file twice
        return listOf(LOCATION_PATTERN, CLASSPATH_LOCATION_PATTERN)
            .flatMap { pattern -> resourceResolver.getResources(pattern).toList() }
            .distinctBy { it.url.path.split("!/npl-contrib-native/").last() }
            .map { Source.create(it.url) }
    }

    companion object {
        private const val CLASSPATH_LOCATION_PATTERN = "classpath*:*npl-contrib-native/**/*.npl"
        private const val LOCATION_PATTERN = "/npl-contrib-native/**/*.npl"
    }
}
