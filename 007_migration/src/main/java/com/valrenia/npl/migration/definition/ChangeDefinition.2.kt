/*
 * Names the change-type keys a migration definition entry can carry; the deserializers pick the
 * change kind by whichever key is present.
 */
package com.valrenia.npl.migration.definition

const val CHANGE_TYPE_RESET = "reset"
const val CHANGE_TYPE_MIGRATE = "migrate"

@Deprecated("Substituted with CHANGE_TYPE_MIGRATE")
const val CHANGE_TYPE_NPL_LOAD = "npl-load"
const val CHANGE_TYPE_NPL_RUN = "npl-run"

@Deprecated("Substituted with CHANGE_TYPE_MIGRATE")
const val CHANGE_TYPE_MIGRATION_RUNNER = "migration-runner"
