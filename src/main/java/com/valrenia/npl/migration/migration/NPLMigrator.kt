/*
 * Reads migration scripts from a bundle as UTF-8 text, runs them with an optional source bundle
 * through a Migrator in the given transaction, and logs the outcome. After migrating, it logs the
 * command ID. When scripts were supplied, it also logs per-action protocol counts as text tables,
 * or a warning if nothing changed. Replaced entries, keyed by type pairs, are flattened to "old ->
 * new" strings so that all three actions go through one report routine. The replaced table splits
 * those strings back apart on the arrow.
 */
package com.valrenia.npl.migration.migration

import com.valrenia.platform.migration.Migrator
import com.valrenia.platform.migration.dsl.MigrationSuccess
import com.valrenia.platform.migration.dsl.SourceBundle
import com.valrenia.platform.storage.Transaction
import de.m3y.kformat.Table
import de.m3y.kformat.table
import mu.KotlinLogging
import org.apache.commons.vfs2.FileObject

/**
 * Script filenames passed to run are resolved relative to bundle.
 */
class NPLMigrator(private val bundle: FileObject, private val migrator: Migrator) {
    fun run(
        tx: Transaction,
        sourceBundle: SourceBundle?,
        scriptsFilenames: List<String>,
    ): MigrationSuccess {
        // All scripts are read before migrate is called, so a failure while reading any file stops
        // the run before migration starts.
        val scripts = migrationScripts(scriptsFilenames)
        return migrator.migrate(tx, sourceBundle, scripts).apply {
            logger.info("Migration finished with resulting command ID $commandId")
            // With no scripts the stats report is skipped, but the command ID and source-tag lines
            // are still logged.
            if (scriptsFilenames.isNotEmpty()) {
                with(this.stats) {
                    if (created.isEmpty() && replaced.isEmpty() && modified.isEmpty()) {
                        logger.warn { "Nothing has been created, replaced or modified. If this is not intentional, check your migration tags." }
                    } else {
                        report("created", created)
                        report("modified", modified)
                        val replacedByText: MutableMap<String, Int> = mutableMapOf()
                        // Example: the pair key ("A", "B") with count 3 becomes the entry "A -> B"
                        // = 3.
                        replaced.forEach { (key, value) ->
                            replacedByText["${key.first} -> ${key.second}"] = value
                        }
                        report("replaced", replacedByText)
                    }
                }
            }

            // The tag line is logged only when sources is non-null and non-empty; a null tag
            // prints as the word null.
            sourceBundle?.takeIf {
                it.sources?.isNotEmpty() == true
            }?.let {
                logger.info("Sources uploaded with tag: '${it.tag ?: "null"}'")
            }
        }
    }

    private fun migrationScripts(scriptsFilenames: List<String>) =
        scriptsFilenames.map { scriptFilename ->
            val migrationScript = bundle.resolveFile("$scriptFilename")
            logger.info("Used migration script: $migrationScript")
            migrationScript.content.getString(Charsets.UTF_8)
        }

    companion object {
        private val logger = KotlinLogging.logger {}

        private fun report(
            action: String,
            data: Map<String, Int>,
        ) {
            if (data.isEmpty()) {
                logger.info("Protocols $action: none")
            } else {
                // The title carries the sum of all counts, so {"A": 2, "B": 3} gives "Protocols
                // created: (5)".
                val totalCount = data.values.sum()
                val title = "Protocols $action: ($totalCount)"
                val printer: (List<String>) -> Unit = { logList ->
                    logger.info { logList.joinToString("\n", postfix = "\n") }
                }
                // Only replaced keys contain the arrow, so only they get the two-column old/new
                // layout.
                if (action == "replaced") {
                    printer(printContractsReplacedReports(title, data))
                } else {
                    printer(printContractsReports(title, data))
                }
            }
        }

        private fun printContractsReplacedReports(
            title: String,
            data: Map<String, Int>,
        ): List<String> {
            val result = mutableListOf(title)
            val table =
                table {
                    header("Old type", "New type", "Count")
                    // Rows are ordered by count descending, then key ascending, so ("B",3),
                    // ("A",3), ("C",5) render as C, A, B.
                    data.toList()
                        .sortedWith(compareBy({ -it.second }, { it.first }))
                        .forEach { (prototypeId, count) ->
                            val oldType = prototypeId.substringBefore("->", "").trim()
                            // "A -> B" yields "A" and "B" after trimming; a key without an arrow
                            // gives an empty old type and the whole key as the new type.
                            val newType = prototypeId.substringAfter("->").trim()
                            row(oldType, newType, count)
                        }
                    hints {
                        borderStyle = Table.BorderStyle.SINGLE_LINE
                        alignment(0, Table.Hints.Alignment.LEFT)
                        alignment(1, Table.Hints.Alignment.LEFT)
                        alignment(2, Table.Hints.Alignment.RIGHT)
                    }
                }
            // The rendered table is one list element, so the printer logs the title and the table
            // as a single message joined by a newline.
            result.add(table.render(StringBuilder()).toString())
            return result
        }

        private fun printContractsReports(
            title: String,
            data: Map<String, Int>,
        ): List<String> {
            val result = mutableListOf(title)
            val table =
                table {
                    header("New type", "Count")
                    data.toList()
                        .sortedWith(compareBy({ -it.second }, { it.first }))
                        .forEach { (prototypeId, count) ->
                            row(prototypeId.trim(), count)
                        }
                    hints {
                        borderStyle = Table.BorderStyle.SINGLE_LINE
                        alignment(0, Table.Hints.Alignment.LEFT)
                        alignment(1, Table.Hints.Alignment.RIGHT)
                    }
                }
            result.add(table.render(StringBuilder()).toString())
            return result
        }
    }
}
