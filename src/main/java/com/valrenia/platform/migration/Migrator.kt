package com.valrenia.platform.migration

import com.valrenia.platform.migration.dsl.MigrationSuccess
import com.valrenia.platform.migration.dsl.SourceBundle
import com.valrenia.platform.storage.Transaction

/**
 * The platform's migration engine, supplied by the host.
 */
interface Migrator {
    /**
     * Compiles and provisions the [sourceBundle], when there is one, then runs the Kotlin migration [scripts]
     * (their texts) in [tx].
     */
    fun migrate(tx: Transaction, sourceBundle: SourceBundle?, scripts: List<String>): MigrationSuccess

    /**
     * Compiles and provisions the [sourceBundle] in [tx], without running any script.
     */
    fun provision(tx: Transaction, sourceBundle: SourceBundle): MigrationSuccess
}
