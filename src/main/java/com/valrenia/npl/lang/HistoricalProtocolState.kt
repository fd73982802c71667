/*
 * Records a protocol state together with the id of a command.
 */
package com.valrenia.npl.lang

data class HistoricalProtocolState(val commandId: CommandId, val state: ProtocolState)
