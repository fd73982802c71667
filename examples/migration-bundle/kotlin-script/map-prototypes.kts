// Runs inside the migration of changeset v2: maps the v1 prototypes to their v2 counterparts.
import com.valrenia.npl.migration.util.mapPrototypesInMigration

val pairs = mapPrototypesInMigration()
println("Protocols from ${pairs.currentTag} to ${pairs.targetTag}: ${pairs.protocols}")
