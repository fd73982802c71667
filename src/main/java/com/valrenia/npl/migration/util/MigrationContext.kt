/*
 * Holds the bundle, definition and current and target change sets of one migration run and
 * publishes them per thread, so code called during the run can fetch them through instance()
 * without passing them along. Work must run inside use(); instance() fails outside it or on
 * another thread.
 */
package com.valrenia.npl.migration.util

import com.valrenia.npl.migration.definition.ChangeDefinition
import org.apache.commons.vfs2.FileObject

/**
 * Thread-local context that is available while a migration runs.
 *
 * @param bundle The bundle the migration is run from.
 * @param definition The migration definition being run.
 * @param currentChangeSet The change set currently applied, if any.
 * @param targetChangeSet The change set being migrated to.
 */
class MigrationContext(
    val bundle: FileObject,
    val definition: ChangeDefinition,
    val currentChangeSet: ChangeDefinition.ChangeSet?,
    val targetChangeSet: ChangeDefinition.ChangeSet,
) {
    /**
     * Runs the given [block] with this context set as the current [instance],
     * and clears the current instance afterwards.
     *
     * @param block The block to run in the context.
     */
    fun <T> use(block: (MigrationContext) -> T): T {
        instance.set(this)
        try {
            return block(this)
        } finally {
            // Runs even when block throws, so the thread never keeps the context after use
            // returns.
            instance.set(null)
        }
    }

    companion object {
        /**
         * The current migration context of this thread.
         */
        private val instance = ThreadLocal<MigrationContext>()

        fun instance(): MigrationContext = instance.get() ?: error("no migration context set")
    }
}
