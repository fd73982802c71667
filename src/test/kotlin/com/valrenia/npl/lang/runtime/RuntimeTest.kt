/*
 * Compiles one Iou package and provisions it into a `VirtualTimeKernel`, then drives it through a
 * `VirtualTimeRuntime` over a session whose clock the tests move. The tests create protocols,
 * select actions as parties, invoke a function, and advance virtual time to trigger an
 * obligation's `otherwise` or to end an action's time window. The last test goes through
 * `RuntimeTransaction` instead, which checks the calling agent and the expected version and
 * persists on commit. JUnit creates a new instance for each test, so each test gets a fresh
 * kernel.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.DateTimeValue
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.Loader
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.Value
import com.valrenia.platform.storage.nonpersistent.MemoryTransaction
import com.valrenia.platform.storage.nonpersistent.provisionCompiledSources
import java.time.Instant
import java.time.ZoneOffset
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class RuntimeTest {
    private val source =
        Source.create(
            """
            package demo;

            const START = 2020-01-01T00:00Z;

            notification Paid(amount: Number) returns Unit;

            protocol[issuer, payee] Iou(var forAmount: Number, var deadline: DateTime) {
                initial state unpaid;
                state paying;
                final state paid;
                final state breached;

                permission[issuer] pay(amount: Number) | unpaid, paying {
                    require(amount > 0, "Amount must be positive");
                    forAmount = forAmount - amount;
                    notify Paid(amount);
                    if (forAmount == 0) { become paid; } else { become paying; }
                };

                permission[issuer] extend() after START before deadline.plus(days(1)) returns Number | unpaid { return 1; };

                obligation[payee] confirm() before deadline | paying {
                    become paid;
                } otherwise become breached;
            }

            function double(n: Number) returns Number -> n * 2;
            """.trimIndent(),
        )
    /**
     * Uses the default configuration; the cast fails the whole test instance if the package does
     * not compile.
     */
    private val compiled = Loader().loadPackages(listOf(source)) as CompileSuccess
    private val start = Instant.parse("2024-01-01T00:00:00Z")
    /**
     * The deadline is one day after the start; START in the source is in 2020, so `after START`
     * already holds at the start.
     */
    private val deadline = start.plusSeconds(86400)
    private val kernel = VirtualTimeKernel(start)
    private val alice = PartyValue("alice")
    private val bob = PartyValue("bob")

    /**
     * Property initializers run in textual order, so this block must stay after `compiled` and
     * `kernel` and before `session`, which must see the provisioned package.
     */
    init {
        val tx = MemoryTransaction()
        provisionCompiledSources(kernel, tx, Migrate(start, emptyList(), "test"), listOf(source), compiled, true)
        tx.commit()
    }

    private val session = VirtualTimeSession(MemoryTransaction(), kernel, SessionConfiguration())
    private val runtime = VirtualTimeRuntime(session)

    /**
     * `reified` lets `filterIsInstance` filter on `P`; matching a trailing `/$name` keeps, say,
     * `double` from matching a longer name ending in it.
     */
    private inline fun <reified P : Proto<*>> proto(name: String) =
        compiled.prototypes.fromSources.filterIsInstance<P>().single { it.toRef().name.endsWith("/$name") }

    /**
     * The parties bind by position (alice as issuer, bob as payee), and the arguments bind as
     * `forAmount` = 100 and `deadline`.
     */
    private fun iou(): ProtocolReferenceValue =
        runtime.runCreateProtocol(
            proto<ProtocolProto>("Iou").toRef(),
            listOf(alice, bob),
            emptyMap(),
            listOf(NumberValue(100), DateTimeValue(deadline.atZone(ZoneOffset.UTC))),
        )

    /**
     * The party defaults to alice, the only party that `pay` permits.
     */
    private fun pay(iou: ProtocolReferenceValue, amount: Int, party: PartyValue = alice): Value =
        runtime.runSelectAction(iou, "pay", listOf(NumberValue(amount)), listOf(party))

    /**
     * The `!!` fails the test if the session holds no state for the protocol id.
     */
    private fun state(iou: ProtocolReferenceValue) = session.getStateCopy(iou.id)!!.value

    /**
     * Returns the cause, so callers assert on the runtime error wrapped in the
     * `EvaluationException`.
     */
    private fun failure(block: () -> Unit) = assertThrows<EvaluationException> { block() }.cause

    @Test
    fun `an action called as its party updates the protocol, becomes the next state and emits its notification`() {
        val iou = iou()
        assertEquals("unpaid", state(iou).state.name)

        pay(iou, 40)

        // 100 − 40 = 60, which is not 0, so the `else` branch chooses `paying`.
        assertEquals(NumberValue(60), state(iou).frame.slots["forAmount"])
        assertEquals("paying", state(iou).state.name)
        val paid = session.notifications.single()
        assertEquals(listOf(NumberValue(40)), paid.arguments)
        assertEquals(iou.id, paid.protocolId)
    }

    @Test
    fun `an action fails as the wrong party, in the wrong state and on a broken requirement`() {
        val iou = iou()

        // bob is the payee, but `pay` is for the issuer.
        assertInstanceOf(IllegalActionInvocationRuntimeErrorException::class.java, failure { pay(iou, 40, bob) })
        // Zero breaks `require(amount > 0, ...)`.
        assertInstanceOf(AssertionFailedRuntimeErrorException::class.java, failure { pay(iou, 0) })
        // 100 brings `forAmount` to 0, so the action moves to `paid`, where `pay` is no longer
        // allowed.
        pay(iou, 100)
        assertEquals("paid", state(iou).state.name)
        assertInstanceOf(IllegalProtocolStateRuntimeErrorException::class.java, failure { pay(iou, 1) })
    }

    @Test
    fun `a function returns its value`() {
        val double = runtime.runCreateFunction(proto<FunctionProto>("double"))

        // 7 × 2 = 14.
        assertEquals(NumberValue(14), runtime.runInvoke(double, listOf(NumberValue(7))))
    }

    @Test
    fun `the obligation's otherwise runs once time passes its deadline, and not before`() {
        val iou = iou()
        // The obligation `confirm` applies only in `paying`, so the test pays part of the amount
        // first.
        pay(iou, 40)

        // Setting the time is what runs the otherwise clause: one second before the deadline the
        // state is kept, and one second after it becomes `breached`.
        runtime.setRuntimeTime(deadline.minusSeconds(1))
        assertEquals("paying", state(iou).state.name)
        runtime.setRuntimeTime(deadline.plusSeconds(1))
        assertEquals("breached", state(iou).state.name)
    }

    @Test
    fun `an action runs inside its time constraints of a const and a field expression, and not after`() {
        val iou = iou()
        fun extend() = runtime.runSelectAction(iou, "extend", emptyList(), listOf(alice))

        // At the start, the time lies after START (2020) and before the deadline plus one day, so
        // the action returns 1.
        assertEquals(NumberValue(1), extend())
        // Deadline plus two days is past `deadline.plus(days(1))`, so the window has closed.
        runtime.setRuntimeTime(deadline.plusSeconds(2 * 86400))
        assertInstanceOf(ActionValidityExpiredRuntimeErrorException::class.java, failure { extend() })
    }

    @Test
    fun `a runtime transaction commits a creation and an action, checking the caller and the version`() {
        val tx = MemoryTransaction()
        // Each call builds a new transaction over the same storage transaction and kernel, so
        // commits are visible to later ones.
        fun transaction(agent: MultiAgent) = RuntimeTransaction.create(tx, kernel, agent, SessionConfiguration())
        val creation = transaction(MultiAgent.SYSTEM)
        val iou = creation.createProtocol(proto<ProtocolProto>("Iou").toProtoId(), listOf(alice, bob), emptyMap(),
            listOf(NumberValue(100), DateTimeValue(deadline.atZone(ZoneOffset.UTC))))
        creation.commit()

        val byBob = transaction(MultiAgent("u2", "bob"))
        // bob's agent may not act as the issuer that `pay` requires; no expected version is
        // passed.
        assertInstanceOf(MultiAgentResolutionRuntimeErrorException::class.java,
            failure { byBob.exerciseAction(iou.id, null, "pay", listOf(NumberValue(40))) })
        // The creation committed version 1, so expecting version 2 is a concurrent modification.
        assertThrows<ConcurrentModificationRuntimeErrorException.Protocol> {
            transaction(MultiAgent("u1", "alice")).exerciseAction(iou.id, 2, "pay", listOf(NumberValue(40)))
        }
        val byAlice = transaction(MultiAgent("u1", "alice"))
        byAlice.exerciseAction(iou.id, 1, "pay", listOf(NumberValue(40)))
        byAlice.commit()

        val stored = kernel.getState(tx, iou.id, null)!!
        // The committed action moves version 1 to 2 and `forAmount` from 100 to 60.
        assertEquals(2, stored.version)
        assertEquals(NumberValue(60), stored.value.frame.slots["forAmount"])
    }

    private fun Proto<*>.toProtoId() = toRef().protoId
}
