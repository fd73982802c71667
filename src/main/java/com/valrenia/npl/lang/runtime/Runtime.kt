/*
 * Interprets compiled operation trees. eval walks an Op recursively and reads and writes variables
 * in the frame field; inFrame swaps that field for a child frame and restores it afterwards.
 * Protocol states are read from the Session as copies, and each change is written back with
 * putState. The run methods that evaluate code wrap their work in guard, so a failure leaves as an
 * EvaluationException that carries the actor's location and call stack. Creation, actions and task
 * breaches all run through protocolCode and end in reschedule, so obligation tasks follow the
 * protocol's current state.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ActionProto
import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.Agent
import com.valrenia.npl.lang.AnyType
import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.BuiltinReference
import com.valrenia.npl.lang.ConstProto
import com.valrenia.npl.lang.Creator
import com.valrenia.npl.lang.DateTimeValue
import com.valrenia.npl.lang.DispatchElement
import com.valrenia.npl.lang.ElementType
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.FunctionValue
import com.valrenia.npl.lang.IdentifierProto
import com.valrenia.npl.lang.ListValue
import com.valrenia.npl.lang.MapValue
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.NotificationId
import com.valrenia.npl.lang.NotificationProto
import com.valrenia.npl.lang.NotificationValue
import com.valrenia.npl.lang.Op
import com.valrenia.npl.lang.OpAnd
import com.valrenia.npl.lang.OpAssert
import com.valrenia.npl.lang.OpBecome
import com.valrenia.npl.lang.OpBlock
import com.valrenia.npl.lang.OpCheck
import com.valrenia.npl.lang.OpCheckState
import com.valrenia.npl.lang.OpChunk
import com.valrenia.npl.lang.OpCond
import com.valrenia.npl.lang.OpConst
import com.valrenia.npl.lang.OpCreateFunction
import com.valrenia.npl.lang.OpCreateIdentifier
import com.valrenia.npl.lang.OpCreateNotification
import com.valrenia.npl.lang.OpCreateProtocol
import com.valrenia.npl.lang.OpCreateStruct
import com.valrenia.npl.lang.OpElseMatchCase
import com.valrenia.npl.lang.OpEq
import com.valrenia.npl.lang.OpGetConst
import com.valrenia.npl.lang.OpGetValue
import com.valrenia.npl.lang.OpInfo
import com.valrenia.npl.lang.OpInvoke
import com.valrenia.npl.lang.OpLiteral
import com.valrenia.npl.lang.OpLoad
import com.valrenia.npl.lang.OpLoadProto
import com.valrenia.npl.lang.OpMatch
import com.valrenia.npl.lang.OpMatchCase
import com.valrenia.npl.lang.OpNe
import com.valrenia.npl.lang.OpNone
import com.valrenia.npl.lang.OpNotify
import com.valrenia.npl.lang.OpOr
import com.valrenia.npl.lang.OpPutValue
import com.valrenia.npl.lang.OpRepeat
import com.valrenia.npl.lang.OpResult
import com.valrenia.npl.lang.OpSelect
import com.valrenia.npl.lang.OpSelf
import com.valrenia.npl.lang.OpSetTime
import com.valrenia.npl.lang.OpStore
import com.valrenia.npl.lang.OpTypeMatchCase
import com.valrenia.npl.lang.OpValueMatchCase
import com.valrenia.npl.lang.OpWith
import com.valrenia.npl.lang.Parameter
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.ProtocolValue
import com.valrenia.npl.lang.StateModifier
import com.valrenia.npl.lang.StateValue
import com.valrenia.npl.lang.StatesValue
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.Task
import com.valrenia.npl.lang.TextValue
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeMatchMode
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.UnionProto
import com.valrenia.npl.lang.UnitValue
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.builtins.BuiltinValue
import com.valrenia.npl.lang.runtime.builtins.Builtins
import java.time.Instant

/**
 * Evaluates compiled operations ([Op] trees and the prototypes they refer to) against a [Session]: frames hold
 * the variables, the session the protocol states, notifications and tasks. The [actor] is told of every line,
 * stack frame and activation frame; failures leave the runtime as [EvaluationException]s made by [error].
 */
open class Runtime(
    private val session: Session,
    private val multiAgent: MultiAgent = MultiAgent.SYSTEM,
    private val actor: IExecutionActor = ReleaseActor(),
    frame: Frame? = null,
) {
    /**
     * The variable frame that eval reads and writes right now. A given Frame that is not already a
     * VariableFrame is wrapped by variableFrame. inFrame replaces this field temporarily.
     */
    private var frame: VariableFrame = variableFrame(frame ?: VariableFrame())

    val runtimeTime: Instant get() = session.sessionTime

    /**
     * Always exactly one agent. The system multi-agent maps to Agent.SYSTEM; any other uses its
     * caller when one is set, or else an implicit caller for its user id. OpNotify stores these
     * agents in every notification.
     */
    val agents: List<Agent> =
        listOf(
            when {
                multiAgent == MultiAgent.SYSTEM -> Agent.SYSTEM
                else -> multiAgent.caller?.let { Agent(multiAgent.userId, it) } ?: Agent.implicitCaller(multiAgent.userId)
            },
        )

    /** What natives see of the runtime. */
    private val delegate: RuntimeDelegate =
        object : RuntimeDelegate {
            // Natives that set the time go through setTime, so a VirtualTimeRuntime changes its
            // own time rather than the session's.
            override var runtimeTime: Instant
                get() = this@Runtime.runtimeTime
                set(value) = setTime(value)

            override val notifications: List<Notification> get() = getNotifications()

            override fun callstack() = actor.callstack()

            override fun dereference(value: ProtocolReferenceValue) = this@Runtime.dereference(value)

            // The cast to T is unchecked under erasure, so the proto's kind is only tested where
            // the native uses it.
            @Suppress("UNCHECKED_CAST")
            override fun <T : Proto<*>> runLoadProto(ref: ProtoRef): T = loadProto(ref) as T

            // Natives may call any callable value, through the same dispatch as OpInvoke, but with
            // no receiver and no type arguments.
            override fun runInvoke(callee: Value, arguments: List<Value>): Value =
                guard { invokeValue(null, callee, arguments, emptyList()) }
        }

    open fun getNotifications(): List<Notification> = session.notifications

    open fun error(ex: Throwable): EvaluationException = actor.error(ex)

    /**
     * returning turns a top-level return into the result; guard turns every other failure into an
     * EvaluationException.
     */
    fun runOp(op: Op): Value = guard { returning { eval(op) } }

    fun runInvoke(function: FunctionValue, arguments: List<Value>): Value = runInvoke(null, function, arguments, emptyList())

    /**
     * Goes straight to invokeFunction, which handles return inside its own returning block.
     */
    fun runInvoke(
        receiver: Value?,
        function: FunctionValue,
        arguments: List<Value>,
        typeArguments: List<TypeInstanceRef> = emptyList(),
    ): Value = guard { invokeFunction(receiver, function, arguments, typeArguments) }

    /**
     * Builds the closure frame from the capture mode. None gives an empty frame. All shares the
     * live current frame object itself. Lexicals copies only the listed names that are defined
     * now; for example, lexicals [a, b] with only a defined captures just {a}.
     */
    fun runCreateFunction(proto: FunctionProto): FunctionValue {
        val captured =
            when (val capture = proto.capture) {
                is FunctionProto.Capture.None -> ImmutableFrame(emptyMap())
                is FunctionProto.Capture.All -> frame
                is FunctionProto.Capture.Lexicals ->
                    ImmutableFrame(capture.lexicals.mapNotNull { name -> frame.load(name)?.let { name to it } }.toMap())
            }
        // The captured frame becomes the parent of a new VariableFrame, so each function value
        // gets its own frame layer on top of what it captured.
        return FunctionValue(proto.toRef(), VariableFrame(captured, false))
    }

    fun runCreateProtocol(
        ref: ProtoRef,
        parties: List<PartyValue>,
        observers: Map<String, PartyValue>,
        arguments: List<Value>,
    ): ProtocolReferenceValue =
        guard {
            // Observer names become TextValue keys, and the LinkedHashMap keeps the order in which
            // they were given.
            val observersValue = MapValue(LinkedHashMap(observers.mapKeys { TextValue(it.key) }))
            createProtocol(loadProto(ref) as ProtocolProto, parties, observersValue, arguments)
        }

    fun withFrame(frame: Frame, block: () -> Value): Value =
        guard {
            // The actor is told of the activation frame after it is built, and told of the exit in
            // finally, so enters and exits stay paired even when the block throws.
            val variables = variableFrame(frame)
            actor.enterActivationFrame(variables)
            try {
                inFrame(variables, block)
            } finally {
                actor.exitActivationFrame()
            }
        }

    /**
     * Calls the action as [parties], or, without them, as the runtime's agent (the system agent may call every
     * action).
     */
    fun runSelectAction(
        ref: ProtocolReferenceValue,
        actionName: String,
        arguments: List<Value>,
        parties: List<PartyValue>? = null,
    ): Value =
        guard {
            // The state is a snapshot taken before the action runs. It supplies the parties used
            // by bindParties and the access context.
            val state = dereference(ref)
            val proto = protocolProto(state)
            // This test uses the proto's action names; actionProto below looks the name up again
            // in the protocol type's action list.
            if (actionName !in proto.actions) throw UndefinedActionRuntimeErrorException(actionName, proto.toRef().protoId)
            val action = actionProto(proto, actionName)
            val type = action.actualType
            val frame = selfFrame(ref)
            // Parties are bound before arguments, both into a fresh frame that holds only this
            // protocol's `this`.
            bindParties(type, state, parties, frame, actionName, proto)
            bindArguments(type.parameters, false, arguments, frame)
            // Stored before any update, so reschedule can tell whether the action changed the
            // current state.
            val before = state.value.frame.slots[ProtocolValue.CURRENT_STATE]
            protocolCode(frame, DispatchElement(actionName, ElementType.Action, ref.id), state) {
                // The preamble runs before the time checks. Both bounds are inclusive: at exactly
                // validFrom or exactly validUntil the action may still run, and only a runtime
                // time strictly outside them throws.
                eval(action.preamble)
                timeConstraint(action.validFrom)?.let { if (runtimeTime < it) throw ActionNotYetValidRuntimeErrorException(it) }
                timeConstraint(action.validUntil)?.let { if (runtimeTime > it) throw ActionValidityExpiredRuntimeErrorException(it) }
                // Requirements come after the time checks and before any update.
                eval(action.requirements)
                // A return inside the updates is caught here, and its value becomes the action's
                // result. Because returning then completes normally, reschedule runs after a
                // return as well as after a normal end. When the action throws, reschedule does
                // not run.
                returning {
                    eval(action.updates)
                    UnitValue
                }.also { reschedule(ref.id, before) }
            }
        }

    /**
     * Runs the `otherwise` of the task's obligation, unless the task is no longer one of its protocol's tasks.
     */
    fun runTask(task: Task) {
        guard {
            // The task is ignored unless its id is still among the tasks of the current state
            // copy, because reschedule may have replaced or removed it. runTask returns nothing
            // either way.
            val state = session.getStateCopy(task.protocolId) ?: throw UnknownProtocolRuntimeErrorException(task.protocolId)
            if (state.tasks.values.any { it.id == task.id }) {
                val action = actionProto(protocolProto(state), task.actionName)
                val ref = state.value.toReference()
                val before = state.value.frame.slots[ProtocolValue.CURRENT_STATE]
                protocolCode(selfFrame(ref), DispatchElement(task.actionName, ElementType.Action, ref.id), state) {
                    // Only the breach code runs here: no parties are bound, and no requirements or
                    // time constraints are checked. reschedule then follows the state the breach
                    // left behind.
                    eval(action.breached)
                    reschedule(ref.id, before)
                    UnitValue
                }
            }
            UnitValue
        }
    }

    private fun eval(op: Op): Value =
        when (op) {
            is OpInfo -> {
                // The location is recorded before the wrapped op runs, so any failure inside it
                // reports this line.
                actor.enterLine(op.location)
                eval(op.op)
            }
            is OpNone -> UnitValue
            is OpLiteral<*, *> -> op.toValue()
            is OpConst -> op.value
            is OpSelf -> frame.load(VariableFrame.SELF_NAME) ?: throw UndefinedVariableRuntimeErrorException(VariableFrame.SELF_NAME)
            is OpLoad -> frame.load(op.key) ?: selfMember(op.key) ?: throw UndefinedVariableRuntimeErrorException(op.key)
            is OpStore -> {
                // The value is evaluated before the store. The define flag is passed on to the
                // frame, which decides between defining a new variable and assigning an existing
                // one.
                frame.store(op.key, eval(op.value), op.define)
                UnitValue
            }
            is OpLoadProto -> loadProto(op.ref)
            is OpGetConst -> {
                // When the proto operand is a direct OpLoadProto, session.getProto is asked
                // directly so that a missing proto gives null rather than an error.
                val ref = (op.proto as? OpLoadProto)?.ref
                // The null branch can only follow a non-null ref, because eval never returns null.
                // The fallback takes the last path segment of the ref's name as a member of
                // `this`; for example, a name ending in "/seller" looks up "seller" among the
                // slots and states.
                when (val proto = if (ref != null) session.getProto(ref) else eval(op.proto)) {
                    is ConstProto -> proto.value
                    // names a protocol may use as constants without a prototype: parties, states, observers
                    null -> ref!!.name.substringAfterLast('/').let { selfMember(it) ?: throw UndefinedVariableRuntimeErrorException(it) }
                    else -> proto
                }
            }
            is OpChunk -> op.body.fold(UnitValue as Value) { _, it -> eval(it) }
            is OpBlock -> withFrame(VariableFrame(frame)) { eval(op.body) }
            is OpResult -> throw ReturnSignal(eval(op.value))
            is OpCond -> if (condition(op.condition)) eval(op.consequent) else eval(op.alternate)
            is OpAnd -> BooleanValue(boolean(op.lhs, Operation.AND) && boolean(op.rhs, Operation.AND))
            is OpOr -> BooleanValue(boolean(op.lhs, Operation.OR) || boolean(op.rhs, Operation.OR))
            is OpEq -> BooleanValue(eval(op.lhs) == eval(op.rhs))
            is OpNe -> BooleanValue(eval(op.lhs) != eval(op.rhs))
            is OpMatch -> inFrame(VariableFrame(frame)) { match(eval(op.matchExpr), op.cases) }
            is OpMatchCase -> throw IllegalStateException("Match case outside of a match: $op")
            is OpRepeat ->
                inFrame(VariableFrame(frame)) {
                    // The preamble runs once inside the loop's child frame, so loop variables
                    // outlive each iteration. The condition is evaluated again before every pass.
                    eval(op.preamble)
                    while (condition(op.condition)) eval(op.body)
                    UnitValue
                }
            is OpCheck -> eval(op.value).also { check(op.name, op.type, it) }
            is OpAssert -> {
                val value = eval(op.require)
                // A non-Boolean require fails with its own error instead of counting as false.
                if (value !is BooleanValue) throw NonBooleanAssertionRuntimeErrorException(typeOf(value))
                if (!value.value) {
                    // The failure id is built from the innermost element on the call stack, so the
                    // same snippet gets a different id in different actions or functions.
                    val element = actor.callstack().firstOrNull()?.element?.elementName ?: ""
                    throw AssertionFailedRuntimeErrorException(op.snippet, Errors.requireId(element, op.snippet))
                }
                UnitValue
            }
            is OpCreateFunction -> runCreateFunction(eval(op.proto) as FunctionProto)
            is OpCreateNotification -> NotificationValue((eval(op.proto) as NotificationProto).toRef(), VariableFrame())
            is OpCreateIdentifier -> Creator.createIdentifier(eval(op.proto) as IdentifierProto)
            is OpCreateStruct ->
                Creator.createStruct(eval(op.proto) as StructProto, op.values.mapValues { eval(it.value) }, op.typeArguments)
            is OpWith -> {
                // The original struct is not changed: a new StructValue is built from its slots
                // with the evaluated values laid over them. Every value is evaluated before the
                // keys are checked, and the first unknown key in the map's order is the one
                // reported.
                val struct = eval(op.receiver) as StructValue
                val values = op.values.mapValues { eval(it.value) }
                values.keys.firstOrNull { it !in struct.slots }?.let { throw UnknownFieldSetRuntimeErrorException(it, struct.type.typeId) }
                StructValue(struct.type, struct.slots + values)
            }
            is OpGetValue -> getValue(eval(op.receiver), op.key)
            is OpPutValue -> {
                // The value is evaluated before the receiver. Only protocol references can be
                // written; anything else, structs included, throws.
                val value = eval(op.value)
                when (val receiver = eval(op.receiver)) {
                    is ProtocolReferenceValue -> dereference(receiver).let {
                        // After the access check, a copy of the state with the one slot replaced
                        // is put back into the session.
                        checkAccess(it, "writing '${op.key}'")
                        session.putState(it.copy(value = it.value.withValue(op.key, value)))
                    }
                    else -> throw IllegalPropertySetRuntimeErrorException(op.key, receiver.type.typeId)
                }
                UnitValue
            }
            is OpInvoke -> {
                // Evaluation order is receiver, then callee, then the arguments left to right.
                val receiver = op.receiver?.let { eval(it) }
                val callee = eval(op.callee)
                invokeValue(receiver, callee, op.arguments.map { eval(it) }, op.typeArguments)
            }
            is OpCreateProtocol -> {
                val proto = eval(op.proto) as ProtocolProto
                // A value that is not a party fails with its index among the parties.
                val parties = op.parties.mapIndexed { i, it -> eval(it) as? PartyValue ?: throw NotAPartyRuntimeErrorException(i) }
                createProtocol(proto, parties, eval(op.observers) as MapValue, op.arguments.map { eval(it) })
            }
            is OpSelect -> {
                // The parties are evaluated before the receiver. An empty party list becomes null,
                // so runSelectAction calls the action as this runtime's agent.
                val parties = op.parties.mapIndexed { i, it -> eval(it) as? PartyValue ?: throw NotAPartyRuntimeErrorException(i) }
                val receiver = eval(op.receiver)
                if (receiver !is ProtocolReferenceValue) throw TypeRuntimeErrorException("Protocol", receiver.type.typeId, op.action)
                runSelectAction(receiver, op.action, op.arguments.map { eval(it) }, parties.ifEmpty { null })
            }
            is OpCheckState -> {
                val allowed = op.states.map { (eval(it) as StateValue).name }
                // When no states are listed, `this` is never looked up, so the check passes even
                // outside protocol code.
                val current = if (allowed.isEmpty()) null else self().value.state.name
                if (current != null && current !in allowed) throw IllegalProtocolStateRuntimeErrorException(current, allowed)
                UnitValue
            }
            is OpBecome -> {
                val state = self()
                val states = state.value.frame.slots[ProtocolValue.STATES] as StatesValue
                val current = states.stateValueFor(state.value.state.name)
                // Leaving a final state is refused whatever the target is, including the same
                // state. The current state is only replaced here; task rescheduling waits until
                // the enclosing action or creation ends.
                if (current?.modifier == StateModifier.FINAL) throw IllegalFinalStateTransitionRuntimeErrorException(current.name)
                val next = states.stateValueFor(op.state) ?: throw UnknownStateRuntimeErrorException(op.state)
                session.putState(state.copy(value = state.value.withValue(ProtocolValue.CURRENT_STATE, next)))
                UnitValue
            }
            is OpNotify -> {
                // The notification and its arguments are evaluated before self() is called, and
                // self() throws unless `this` is a protocol reference. Each notification gets a
                // random id and is stamped with the runtime time and this runtime's agents.
                val notification = eval(op.notification)
                if (notification !is NotificationValue) throw NotifyTypeRuntimeErrorException(typeOf(notification))
                val arguments = op.arguments.map { eval(it) }
                session.addNotification(
                    Notification(
                        NotificationId.randomUUID(),
                        runtimeTime,
                        agents,
                        notification.protoRef.protoId,
                        arguments,
                        self().id,
                        op.resume,
                    ),
                )
                UnitValue
            }
            is OpSetTime -> {
                val time = eval(op.time)
                // Only a DateTimeValue is accepted, and it is converted to an Instant before the
                // time is set.
                if (time !is DateTimeValue) throw TypeRuntimeErrorException(TypeRef.dateTimeValue.typeId, time.type.typeId)
                setTime(time.value.toInstant())
                UnitValue
            }
        }

    /**
     * Dispatches on the kind of callee. A bare FunctionProto first becomes a closure over the
     * current frame. A builtin reference is looked up by name at each call. A union proto is
     * called with exactly one argument, which single() enforces by throwing otherwise.
     */
    private fun invokeValue(
        receiver: Value?,
        callee: Value,
        arguments: List<Value>,
        typeArguments: List<TypeInstanceRef>,
    ): Value =
        when (callee) {
            is FunctionValue -> invokeFunction(receiver, callee, arguments, typeArguments)
            is FunctionProto -> invokeFunction(receiver, runCreateFunction(callee), arguments, typeArguments)
            is BuiltinReference -> Builtins.lookup(callee.name).invoke(delegate, receiver, arguments, typeArguments)
            is BuiltinValue -> callee.invoke(delegate, receiver, arguments, typeArguments)
            is UnionProto -> Creator.createUnion(callee, arguments.single(), typeArguments)
            else -> throw CallTypeRuntimeErrorException(typeOf(callee))
        }

    private fun invokeFunction(
        receiver: Value?,
        function: FunctionValue,
        arguments: List<Value>,
        typeArguments: List<TypeInstanceRef>,
    ): Value {
        // The function value holds only a proto ref, so its body, type and checks are loaded from
        // the session at each call.
        val proto = loadProto(function.protoRef) as? FunctionProto ?: throw UnknownFunctionRuntimeErrorException(function.protoRef.name)
        val type = proto.actualType
        val body = proto.body
        // A native function's body only calls the builtin of its name with the function's own arguments.
        if (body is OpInvoke && body.receiver == null && (body.callee as? OpConst)?.value is BuiltinReference) {
            // This shortcut skips the new frame, the preamble, the requirements and the actor's
            // stack frame; the builtin is called directly with the caller's receiver and
            // arguments.
            val name = ((body.callee as OpConst).value as BuiltinReference).name
            return Builtins.lookup(name).invoke(delegate, receiver, arguments, typeArguments)
        }
        // Local variables live in a new frame whose parent is the function's captured frame.
        val frame = VariableFrame(function.frame)
        // Without a receiver, a function (e.g. of a protocol) keeps the `this` of its caller.
        (receiver ?: this.frame.load(VariableFrame.SELF_NAME).takeIf { function.frame.load(VariableFrame.SELF_NAME) == null })
            ?.let { frame.store(VariableFrame.SELF_NAME, it) }
        // Arguments are bound after `this`, so a parameter named like `this` would override it.
        bindArguments(type.parameters, type.isVararg, arguments, frame)
        // The stack frame is tagged with the protocol id only when `this` is a protocol reference.
        val self = frame.load(VariableFrame.SELF_NAME) as? ProtocolReferenceValue
        return withFrame(frame) {
            inStackFrame(DispatchElement(type.name, ElementType.Function, self?.id)) {
                // omitted optional parameters and the packed vararg list are not checked
                val unchecked = if (type.isVararg) setOf(type.parameters.last().name) else emptySet()
                // Ops other than checks always run. A check is skipped for the packed vararg list,
                // and for a name the call did not bind directly in this frame (load with recurse
                // false). For example, f(a, b?) called with one argument skips the check on b.
                proto.preamble.body.filter { it !is OpCheck || (it.name !in unchecked && frame.load(it.name, false) != null) }.forEach { eval(it) }
                eval(proto.requirements)
                // A return in the body is caught here before the postamble runs, so the postamble
                // is skipped in that case. When there is no return, the postamble's value, if a
                // postamble exists, replaces the body's value.
                returning {
                    val value = eval(body)
                    proto.postamble?.let { eval(it) } ?: value
                }
            }
        }
    }

    private fun createProtocol(
        proto: ProtocolProto,
        parties: List<PartyValue>,
        observers: MapValue,
        arguments: List<Value>,
    ): ProtocolReferenceValue {
        val type = proto.actualType
        // The number of parties must match the protocol type exactly; observers are not counted.
        if (parties.size != type.parties.size) throw PartyArityRuntimeErrorException(type.parties.size, parties.size)
        val id = ProtocolId.randomUUID()
        val ref = ProtocolReferenceValue(id, proto.toRef())
        val frame = selfFrame(ref)
        // Binding enforces argument arity. Afterwards each supplied argument is checked against
        // its parameter type; zip leaves out omitted optional parameters, so those are not
        // checked.
        bindArguments(type.parameters, false, arguments, frame)
        type.parameters.zip(arguments).forEach { (parameter, value) -> check(parameter.name, parameter.type, value) }
        // Slots are inserted in this order: parties, observers, states, current state, then
        // fields.
        val slots = LinkedHashMap<String, Value>()
        type.parties.zip(parties).forEach { (name, party) -> slots[name] = party }
        slots[ProtocolValue.OBSERVERS] = observers
        (eval(proto.states) as? StatesValue)?.let { states ->
            slots[ProtocolValue.STATES] = states
            (states.values.firstOrNull { it.modifier == StateModifier.INITIAL } ?: states.values.firstOrNull())
                ?.let { slots[ProtocolValue.CURRENT_STATE] = it }
        }
        // Only parameters that are also declared fields are stored in the state; the others stay
        // in the constructor's frame.
        type.parameters.zip(arguments).filter { (parameter, _) -> type.fields.any { it.name == parameter.name } }
            .forEach { (parameter, value) -> slots[parameter.name] = value }
        // The state is stored before any constructor code runs, so that code can already
        // dereference `this` and read or write its slots.
        val state = ProtocolState(id, ProtocolValue(id, ref.type, ImmutableFrame(slots)), runtimeTime)
        session.putState(state)
        // Requirements run first, then the constructor, then the initializer, all under the new
        // protocol's access context.
        protocolCode(frame, DispatchElement(type.name, ElementType.Constructor, id), state) {
            eval(proto.requirements)
            eval(proto.constructor)
            eval(proto.initializer)
        }
        // A null before-state forces reschedule to compute the tasks for the initial state.
        reschedule(id, null)
        return ref
    }

    /**
     * Checks that the callers may call the action and binds its external parties in [frame].
     */
    private fun bindParties(
        type: ActionType,
        state: ProtocolState,
        parties: List<PartyValue>?,
        frame: VariableFrame,
        actionName: String,
        proto: ProtocolProto,
    ) {
        // Each entry of actionParties() is a pair of a party name and a flag. A flagged party
        // accepts any caller and is bound into the frame; an unflagged one must match the
        // protocol's party of that name.
        val agentParty = PartyValue(multiAgent.claims)
        val actionParties = type.actionParties()
        // The system agent with no explicit parties skips every check, and every flagged party is
        // bound to the system party.
        if (parties == null && multiAgent.claims == MultiAgent.SYSTEM.claims) {
            actionParties.filter { it.second }.forEach { frame.store(it.first, agentParty) }
            return
        }
        if (parties != null && parties.size != type.partyArity()) throw PartyArityRuntimeErrorException(type.partyArity(), parties.size)
        // Without explicit parties, the runtime's agent stands in for each of the partyArity
        // callers.
        val callers = parties ?: List(type.partyArity()) { agentParty }
        val protocolParties = state.value.parties()
        // An unflagged party whose name is not among the protocol's parties never matches.
        fun allowed(party: Pair<String, Boolean>, caller: PartyValue) = party.second || protocolParties[party.first]?.matches(caller.claims) == true
        val bound =
            if (type.unanimous) {
                // Unanimous actions need every pair to pass; zip pairs parties with callers by
                // position.
                actionParties.zip(callers).takeIf { it.all { (party, caller) -> allowed(party, caller) } }
            } else {
                // Otherwise there must be exactly one caller, which single() enforces. That caller
                // is bound to the first party that accepts it; for example, with parties seller
                // then buyer and a caller matching only buyer, buyer is bound.
                actionParties.firstOrNull { allowed(it, callers.single()) }?.let { listOf(it to callers.single()) }
            }
        if (bound == null) {
            val protocolName = proto.actualType.name
            // The kind of error depends on whether the caller named the parties or was resolved
            // from the runtime's agent.
            if (parties == null) throw MultiAgentResolutionRuntimeErrorException(multiAgent.claims, actionName, protocolName)
            throw IllegalActionInvocationRuntimeErrorException(parties.map { it.toString() }, actionName, protocolName)
        }
        bound.filter { it.first.second }.forEach { (party, caller) -> frame.store(party.first, caller) }
    }

    private fun bindArguments(
        parameters: List<Parameter>,
        isVararg: Boolean,
        arguments: List<Value>,
        frame: VariableFrame,
    ) {
        // For example, a vararg function with three parameters needs at least two arguments and
        // has no maximum: [1, 2, 3, 4] binds 1 and 2 to the first two parameters and List[3, 4] to
        // the last. Without varargs, min counts the non-optional parameters wherever they sit, and
        // max is the parameter count.
        val min = if (isVararg) parameters.size - 1 else parameters.count { !it.optional }
        val max = if (isVararg) null else parameters.size
        if (arguments.size < min || (max != null && arguments.size > max)) throw ArgumentArityRuntimeErrorException(min, max, arguments.size)
        if (isVararg) {
            parameters.dropLast(1).zip(arguments).forEach { (parameter, value) -> frame.store(parameter.name, value) }
            frame.store(parameters.last().name, ListValue(arguments.drop(parameters.size - 1)))
        } else {
            // Optional parameters left without an argument are not stored at all, which lets the
            // preamble filter in invokeFunction see them as missing.
            parameters.zip(arguments).forEach { (parameter, value) -> frame.store(parameter.name, value) }
        }
    }

    /**
     * After an action (or the creation) the obligations open in the protocol's new state get a task at their
     * deadline; a state left unchanged keeps its tasks.
     */
    private fun reschedule(id: ProtocolId, before: Value?) {
        // Returns without effect when the protocol no longer exists, and when the current state
        // equals the state before the action.
        val state = session.getStateCopy(id) ?: return
        val current = state.value.frame.slots[ProtocolValue.CURRENT_STATE] as? StateValue
        if (before != null && before == current) return
        val proto = protocolProto(state)
        val tasks =
            proto.actions.mapNotNull { name ->
                val action = actionProto(proto, name)
                // An action gets a task only when it is an obligation, has a validUntil, and
                // either lists no states or lists the current one.
                if (!action.obligation || action.validUntil is OpNone || (action.states.isNotEmpty() && current?.name !in action.states)) {
                    null
                } else {
                    // The deadline is evaluated in a frame holding only `this`. checkNotNull
                    // cannot fail here, because validUntil is known not to be OpNone.
                    val instant = inFrame(selfFrame(state.value.toReference())) { checkNotNull(timeConstraint(action.validUntil)) }
                    // A task that already exists with the same instant is kept, which keeps its
                    // id; otherwise a new task is added to the task store.
                    name to (state.tasks[name]?.takeIf { it.instant == instant } ?: Task(instant, id, name).also { session.taskStore.add(it) })
                }
            }.toMap()
        // Old tasks that were not reused are removed from the store. The state is written back
        // only when its task map actually changed.
        state.tasks.values.filter { it !in tasks.values }.forEach { session.taskStore.remove(it) }
        if (tasks != state.tasks) session.putState(state.copy(tasks = tasks))
    }

    private fun match(value: Value, cases: List<Op>): Value {
        for (case in cases) {
            var op = case
            // Info wrappers are peeled off and their lines recorded, so the failing case's
            // location is reported.
            while (op is OpInfo) {
                actor.enterLine(op.location)
                op = op.op
            }
            // Cases are tried in order and the first match wins. A value case evaluates its op as
            // a Boolean condition; it is not compared with the matched value. When no case
            // matches, an IllegalStateException is thrown, which guard converts.
            val matches =
                when (op) {
                    is OpTypeMatchCase -> op.type.acceptsValue(value, TypeMatchMode.Exact)
                    is OpValueMatchCase -> condition(op.value)
                    is OpElseMatchCase -> true
                    else -> throw IllegalStateException("Not a match case: $op")
                }
            if (matches) return eval((op as OpMatchCase).body)
        }
        throw IllegalStateException("No case matches '$value'")
    }

    private fun getValue(receiver: Value, key: String): Value =
        when (receiver) {
            is ProtocolReferenceValue -> {
                val state = dereference(receiver)
                checkAccess(state, "reading '$key'")
                // A null from any branch, such as a missing slot or an unknown state name, becomes
                // an undefined-property error.
                state.value.frame.slots[key]
            }
            is StructValue -> receiver.slots[key]
            is EnumProto -> Creator.createEnum(receiver, key)
            is StatesValue -> receiver.stateValueFor(key)
            else -> throw PropertyAccessRuntimeErrorException(key, typeOf(receiver))
        } ?: throw UndefinedPropertyRuntimeErrorException(key, typeOf(receiver))

    /**
     * Protocol code may only read or write protocols that share a party or observer with the protocol it belongs to.
     */
    private fun checkAccess(target: ProtocolState, description: String) {
        val context = actor.currentProtocolAccessContext()
        val self = frame.load(VariableFrame.SELF_NAME) as? ProtocolReferenceValue
        // Access is allowed when no protocol context is active, as for code started outside any
        // protocol, and always for the protocol's own state.
        if (context.isEmpty() || self?.id == target.id) return
        val members = target.value.parties().values + target.value.observers().values
        // Otherwise at least one party or observer of the running protocol must have the same
        // claims as one of the target's parties or observers.
        if (context.none { party -> members.any { it.sameClaimsAs(party) } }) {
            throw IllegalProtocolAccessRuntimeErrorException(description, target.id)
        }
    }

    /**
     * Runs code of the protocol [state] belongs to, with access to what its parties and observers may read.
     */
    private fun protocolCode(
        frame: VariableFrame,
        dispatch: DispatchElement,
        state: ProtocolState,
        block: () -> Value,
    ): Value =
        withFrame(frame) {
            // Frames nest in this order: activation frame, stack frame, then access context, and
            // each is undone in finally. The context is built from the state snapshot given, so
            // for creation it reflects the initial parties and observers.
            inStackFrame(dispatch) {
                actor.pushProtocolAccessContext(state.value.parties().values + state.value.observers().values)
                try {
                    block()
                } finally {
                    actor.popProtocolAccessContext()
                }
            }
        }

    private inline fun <T> inStackFrame(dispatch: DispatchElement, block: () -> T): T {
        actor.enterStackFrame(dispatch)
        try {
            // guard sits inside the stack frame, so a failure is converted while this element is
            // still on the actor's call stack and is part of the report.
            return guard(block)
        } finally {
            actor.exitStackFrame()
        }
    }

    private inline fun <T> inFrame(frame: VariableFrame, block: () -> T): T {
        val outer = this.frame
        // The outer frame is restored even when the block throws. This swap does not notify the
        // actor; withFrame adds that.
        this.frame = frame
        try {
            return block()
        } finally {
            this.frame = outer
        }
    }

    /**
     * Turns a failure into an [EvaluationException] where it happens, so it carries the location and call stack.
     */
    private inline fun <T> guard(block: () -> T): T =
        try {
            // ReturnSignal passes through untouched so that returning can catch it.
            // EvaluationExceptions pass unchanged, so nested guards keep the innermost location.
            // JVM Errors, such as a stack overflow from deep recursion, are wrapped as
            // unrecoverable.
            block()
        } catch (e: ReturnSignal) {
            throw e
        } catch (e: EvaluationException) {
            throw e
        } catch (e: Error) {
            throw error(UnrecoverableRuntimeErrorException(e))
        } catch (e: Exception) {
            throw error(e)
        }

    /**
     * ReturnSignal is built with suppression and a writable stack trace both disabled, which keeps
     * throwing it cheap.
     */
    private inline fun returning(block: () -> Value): Value =
        try {
            block()
        } catch (e: ReturnSignal) {
            e.value
        }

    private fun setTime(time: Instant) {
        // A VirtualTimeRuntime keeps its own time, while any other runtime moves the session's
        // time.
        if (this is VirtualTimeRuntime) setRuntimeTime(time) else session.sessionTime = time
    }

    private fun dereference(ref: ProtocolReferenceValue): ProtocolState =
        session.getStateCopy(ref.id) ?: throw UnknownProtocolRuntimeErrorException(ref.id)

    private fun self(): ProtocolState =
        dereference(eval(OpSelf) as? ProtocolReferenceValue ?: throw UndefinedVariableRuntimeErrorException(VariableFrame.SELF_NAME))

    /** A member of the protocol the running code belongs to: a slot (field, party, ...) or one of its states. */
    private fun selfMember(name: String): Value? {
        // Returns null outside protocol code. A slot is tried first, then a state of that name;
        // for example, a name that is not a slot but is a state yields that StateValue.
        val ref = frame.load(VariableFrame.SELF_NAME) as? ProtocolReferenceValue ?: return null
        val slots = dereference(ref).value.frame.slots
        return slots[name] ?: (slots[ProtocolValue.STATES] as? StatesValue)?.stateValueFor(name)
    }

    /**
     * The new frame holds only `this`, so protocol code never sees the caller's variables.
     */
    private fun selfFrame(ref: ProtocolReferenceValue) = VariableFrame().apply { store(VariableFrame.SELF_NAME, ref) }

    private fun loadProto(ref: ProtoRef): Proto<*> = session.getProto(ref) ?: throw UnknownPrototypeRuntimeErrorException(ref.protoId)

    private fun protocolProto(state: ProtocolState) = loadProto(state.value.type) as ProtocolProto

    private fun actionProto(
        proto: ProtocolProto,
        name: String,
    ): ActionProto {
        val action = proto.actualType.actions.firstOrNull { it.name == name } ?: throw UndefinedActionRuntimeErrorException(name, proto.toRef().protoId)
        // The action's proto is loaded under the type id of the action's type.
        return loadProto(ProtoRef(action.type.typeId)) as ActionProto
    }

    private fun timeConstraint(op: Op): Instant? =
        if (op is OpNone) {
            // OpNone means no constraint. Any other op must evaluate to a DateTimeValue.
            null
        } else {
            when (val value = eval(op)) {
                is DateTimeValue -> value.value.toInstant()
                else -> throw TimeConstraintTypeRuntimeErrorException(typeOf(value))
            }
        }

    /**
     * A non-Boolean condition gives a type error, while the same mistake in && or || gives an
     * operand error, through boolean below.
     */
    private fun condition(op: Op): Boolean =
        when (val value = eval(op)) {
            is BooleanValue -> value.value
            else -> throw TypeRuntimeErrorException(TypeRef.booleanValue.typeId, value.type.typeId)
        }

    private fun boolean(
        op: Op,
        operation: Operation,
    ): Boolean =
        when (val value = eval(op)) {
            is BooleanValue -> value.value
            else -> throw OperandIncompatibilityRuntimeErrorException(operation, typeOf(value))
        }

    private fun check(
        name: String,
        type: TypeRef,
        value: Value,
    ) {
        if (!type.acceptsValue(value)) throw TypeRuntimeErrorException(type.toDisplayString(), value.type.toDisplayString(), name)
    }

    private fun typeOf(value: Value): Type =
        when (val type = value.type) {
            is ProtoRef -> session.getType(type) ?: AnyType
            else -> type.resolved
        }

    private fun variableFrame(frame: Frame) = frame as? VariableFrame ?: VariableFrame(frame)

    /** Carries a `return` value out to the function or action that returns it. */
    private class ReturnSignal(val value: Value) : RuntimeException(null, null, false, false)
}
