package com.valrenia.platform.migration.dsl

import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.IdentifierProto
import com.valrenia.npl.lang.Loader
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.naming.Tag
import com.valrenia.npl.naming.TaggerUtils
import java.nio.file.Path
import org.apache.commons.vfs2.FileExtensionSelector
import org.apache.commons.vfs2.VFS

/**
 * A prototype id before ([current]) and after ([target]) a migration.
 */
data class IdPair(
    val current: String,
    val target: String,
)

/**
 * The id pairs of the prototypes a migration carries from [currentTag] to [targetTag], by kind.
 */
data class PrototypeIdPairs(
    val enums: List<IdPair>,
    val structs: List<IdPair>,
    val identifiers: List<IdPair>,
    val protocols: List<IdPair>,
    val currentTag: String,
    val targetTag: String,
)

/**
 * Compiles the NPL sources under [path] (a VFS path) and pairs each enum, struct, identifier and protocol they
 * declare under [currentTag] with the same one under [targetTag].
 */
fun mapPrototypes(
    path: Path,
    currentTag: String,
    targetTag: String,
): PrototypeIdPairs {
    val sources =
        VFS.getManager().resolveFile(path.toString()).findFiles(FileExtensionSelector("npl")).map {
            Source.create(it.content.getString(Charsets.UTF_8), Path.of(it.name.path))
        }
    val prototypes = Loader(CompilerConfiguration(tag = targetTag)).loadPackages(sources).throwOnError().prototypes.fromSources

    fun pairs(kind: (Proto<*>) -> Boolean): List<IdPair> =
        prototypes.filter(kind).map { proto ->
            with(TaggerUtils) {
                val untagged = proto.protoId.toString().untagged()
                IdPair(untagged.tagWith(Tag.parse(currentTag)), untagged.tagWith(Tag.parse(targetTag)))
            }
        }

    return PrototypeIdPairs(
        pairs { it is EnumProto },
        pairs { it is StructProto },
        pairs { it is IdentifierProto },
        pairs { it is ProtocolProto },
        currentTag,
        targetTag,
    )
}
