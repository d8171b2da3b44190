package com.prilebex.skylex_app.start

import java.util.Properties
import org.robolectric.annotation.GraphicsMode
import org.robolectric.plugins.GraphicsModeConfigurer
import org.robolectric.plugins.PackagePropertiesLoader
import org.robolectric.util.inject.Supersedes

/**
 * Robolectric plugin (META-INF/services): @GraphicsMode(NATIVE) runs as LEGACY where Robolectric ships no native
 * graphics for this machine (Linux on Arm), so the same tests pass there.
 */
@Supersedes(GraphicsModeConfigurer::class)
class NativeWhereShippedConfigurer(properties: Properties, loader: PackagePropertiesLoader) :
    GraphicsModeConfigurer(properties, loader) {

    override fun valueFrom(annotation: GraphicsMode?): GraphicsMode.Mode? =
        super.valueFrom(annotation).let { if (it == GraphicsMode.Mode.NATIVE && !shipped) GraphicsMode.Mode.LEGACY else it }

    private val shipped: Boolean
        get() {
            val os = System.getProperty("os.name").lowercase()
            val dir = if (os.startsWith("mac")) "mac" else if (os.startsWith("win")) "windows" else "linux"
            val arch = System.getProperty("os.arch").let { if (it == "amd64" || it == "x86_64") "x86_64" else "aarch64" }
            return javaClass.classLoader.getResource("native/$dir/$arch/") != null
        }
}
