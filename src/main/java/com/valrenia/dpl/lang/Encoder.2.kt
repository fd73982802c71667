/*
 * Compiles parsed statements into Op trees, one source URL at a time, and registers a prototype
 * for each declared protocol, action, function, type and constant. For each URL, forUrl records
 * the relative file name and the URL, then encodes every non-header statement and appends the
 * result to the shared ops list. Declarations mostly register a prototype through addProto and
 * produce OpNone, while expressions become nested ops. Prototype ids are checked for duplicates
 * across all URLs in the pass. after() must run once every URL is processed, because it registers
 * union prototypes for the pcall result types collected while encoding calls.
 */
package com.valrenia.dpl.lang

import com.google.common.collect.Multimap
import java.net.URL

/**
 * Results go into two caller-owned collections: top-level ops are appended to ops, and prototypes
 * are filed in the multimap under the URL being encoded when addProto runs.
 */
class Encoder(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val prototypes: Multimap<URL, Proto<Type>>,
    private val ops: MutableList<Op>,
) : CompilerPass(context) {
    /**
     * Relative path set by forUrl and copied into every Location built by addInfo, so ops built
     * before forUrl would carry an empty file name.
     */
    private var file = ""
    /**
     * Read by addProto, so prototypes registered in after() are filed under the last URL passed to
     * forUrl.
     */
    private lateinit var url: URL
    /**
     * Never cleared between URLs, so two files that declare the same prototype id fail the whole
     * pass.
     */
    private val allPrototypes = mutableSetOf<String>()
    /**
     * A set, so equal result types seen at many call sites still yield one union prototype each.
     */
    private val pcallResultTypes = mutableSetOf<PcallResultType>()

    /**
     * file and url are assigned before any encoding because addInfo and addProto read them during
     * the map below.
     */
    override fun forUrl(url: URL) {
        file = Paths.relativize(context.flags.baseDir, url, context.flags.tag)
        this.url = url
        // Header statements are dropped here because encode(Statement) raises an error if it
        // receives one.
        parsedSources.getValue(url).filterNot { it is HeaderStatement }
            .map(::encode)
            .forEach { ops.add(it) }
    }

    override fun after() {
        // Each collected type is cast to UnionType and registered as an ordinary union prototype.
        pcallResultTypes.forEach {
            addProto(UnionProto(it as UnionType))
        }
    }

    /**
     * Wraps an op with its source file and line, but leaves OpInfo and OpBlock as they are, so a
     * second call on an already wrapped op returns it unchanged.
     */
    private fun Op.addInfo(node: ASTNode): Op =
        when (this) {
            is OpInfo,
            is OpBlock,
            -> this
            else -> OpInfo(
                Location(
                    file = file,
                    line = node.source.line,
                    sourceRef = context.flags.sourceRef,
                ),
                this,
            )
        }

    /**
     * Only variable and property declarations produce an executable op; every other declaration
     * registers a prototype or does nothing, then yields OpNone.
     */
    private fun encode(node: Declaration): Op =
        when (node) {
            is VariableDecl -> opCheckAndStore(node.bind, node.type.resolve(), node.expr)
            is PropertyDecl -> opCheckAndStore(node.bind.typedIdentifier, node.bind.type.resolve(), node.expr)
            is ConstDecl -> {
                // The initializer must encode to a literal; any other op fails this cast, so
                // constants are evaluated at compile time.
                val value = encode(node.expr) as OpLiteral
                addProto(ConstProto(node.identifier.qualifiedName, value.toValue()))
                OpNone
            }
            is ProtocolDecl -> {
                val type = node.type as ProtocolType

                val statesType = type.states
                val guards = node.guards?.map(::encode) ?: emptyList()
                // Each local is type-checked and then written as a field of the protocol instance,
                // not into the local environment.
                val locals = node.locals.map {
                    OpPutValue(
                        OpSelf,
                        it.bind.typedIdentifier.name,
                        OpCheck(it.bind.typedIdentifier.name, it.type.resolve(), encode(it.expr)),
                    ).addInfo(it)
                }
                // The constructor runs the state ops first and then the local initializers, in
                // declaration order.
                val constructor = OpChunk(node.states.map(::encode) + locals)
                val initializer = node.init?.let(::encode) ?: OpNone

                val actionNames = node.actions.map { it.identifier.name }
                // Actions and functions are encoded only to register their prototypes; the
                // returned ops are discarded.
                node.actions.forEach { encode(it as Declaration) }
                node.functions.forEach { encodeFunction(it) }

                val proto = ProtocolProto(
                    type,
                    actionNames = actionNames,
                    guards = OpChunk(guards),
                    constructor = constructor,
                    initializer = initializer,
                    states = OpConst(StatesValue(statesType.values)),
                )
                addProto(proto)

                OpNone
            }
            is ActionDecl -> {
                val type = node.type as ActionType
                // For each parameter, the value is loaded by name and checked against its declared
                // type before the body runs.
                val preamble = type.parameters.map { (name, typeRef) ->
                    OpCheck(name, typeRef.resolve(), encodeLoad(name, typeRef.resolve()))
                }
                val guards = node.guards?.map(::encode) ?: emptyList()
                // Only obligations carry a breach handler; a plain action, or an obligation
                // without an otherwise clause, gets OpNone.
                val breached = if (node is ObligationDecl) node.otherwise?.let(::encode) ?: OpNone else OpNone
                val validFrom = node.startTime?.let(::encode) ?: OpNone
                val validUntil = node.endTime?.let(::encode) ?: OpNone
                val updates = node.updates?.let(::encode) ?: OpNone
                val obligation = node is ObligationDecl
                // The state check is put ahead of the user guards so an action in the wrong state
                // fails before any guard is evaluated.
                val checkState = OpCheckState(node.states.map(::encode))

                val action = ActionProto(
                    type = type,
                    preamble = OpChunk(preamble),
                    obligation = obligation,
                    guards = OpChunk(listOf(checkState) + guards),
                    updates = updates,
                    breached = breached,
                    validFrom = validFrom,
                    validUntil = validUntil,
                    states = node.states.map { it.name },
                )

                addProto(action)

                OpNone
            }
            is SymbolDecl,
            is StateDecl,
            -> OpNone
            is FunctionDecl -> {
                encodeFunction(node)
                OpNone
            }
            is NotificationDecl -> {
                addProto(NotificationProto(node.type as NotificationType))
                OpNone
            }
            is StructDecl -> {
                addProto(StructProto(node.type as StructType))
                OpNone
            }
            is UnionDecl -> {
                addProto(UnionProto(node.type as UnionType))
                OpNone
            }
            is EnumDecl -> {
                addProto(EnumProto(node.type as EnumType))
                OpNone
            }
        }

    /**
     * The whole result is passed through addInfo, so every statement op carries its source line
     * unless it is already OpInfo or OpBlock.
     */
    private fun encode(stmt: Statement): Op =
        when (stmt) {
            is HeaderStatement -> error("Header statements must be filtered out before call to 'encode'.")
            is Declaration -> encode(stmt)
            is VariableBinding ->
                if (stmt.lhs.isMember) {
                    OpPutValue(
                        OpSelf,
                        stmt.lhs.name,
                        OpCheck(stmt.lhs.name, stmt.lhs.type.resolve(), encode(stmt.rhs)),
                    )
                } else {
                    OpStore(stmt.lhs.name, OpCheck(stmt.lhs.name, stmt.lhs.type.resolve(), encode(stmt.rhs)), false)
                }
            is PropertyBinding -> OpPutValue(encode(stmt.lhs.receiver), stmt.lhs.field.name, encode(stmt.rhs))
            is ReturnStmt -> OpResult(stmt.value?.let(::encode) ?: OpUnitLiteral())
            is NotifyStmt -> OpNotify(encode(stmt.notification), stmt.arguments.map { encode(it) }, stmt.resume?.name)
            is BecomeStmt -> OpBecome(stmt.identifier.name)
            is ExprStmt -> encode(stmt.expr)
            is GuardStmt -> OpAssert(encode(stmt.expr), stmt.message).addInfo(stmt.expr)
        }.addInfo(stmt)

    /**
     * Named functions get a unit postamble, while lambdas pass null.
     */
    private fun encodeFunction(function: FunctionDecl): OpCreateFunction =
        encodeFunctional(
            type = function.type as FunctionType,
            capture = FunctionProto.Capture.None,
            body = function.body,
            postamble = OpUnitLiteral(),
        )

    /**
     * Lexical capture is recorded only when the lambda uses outer names; an empty list becomes
     * Capture.None.
     */
    private fun encodeLambda(lambda: LambdaExpr): OpCreateFunction =
        encodeFunctional(
            type = lambda.type as FunctionType,
            capture = lambda.capturedLexicals.takeIf { it.isNotEmpty() }
                ?.let { FunctionProto.Capture.Lexicals(it.toList()) }
                ?: FunctionProto.Capture.None,
            body = lambda.body,
            postamble = null,
        )

    /**
     * Builds the parameter-checking preamble and the encoded body into a FunctionProto, registers
     * it, and returns an op that creates a function from the new prototype.
     */
    private fun encodeFunctional(type: FunctionType, capture: FunctionProto.Capture, body: Expr, postamble: Op?): OpCreateFunction {
        val preamble = type.parameters.map { (name, typeRef) ->
            OpCheck(name, typeRef.resolve(), encodeLoad(name, typeRef.resolve()))
        }

        val proto = FunctionProto(
            type = type,
            capture = capture,
            preamble = OpChunk(preamble),
            body = encode(body),
            postamble = postamble,
        )

        return OpCreateFunction(OpLoadProto(addProto(proto)))
    }

    private fun encode(expr: Expr): Op =
        when (expr) {
            is ThisExpr -> OpSelf
            is BooleanLiteralExpr -> OpBooleanLiteral(expr.value)
            is StringLiteralExpr -> OpTextLiteral(expr.value)
            is NumberLiteralExpr -> OpNumberLiteral(expr.value)
            is TimeLiteralExpr -> OpDateTimeLiteral(expr.value)
            is PartyLiteralExpr -> OpPartyLiteral(expr.value)
            is Identifier ->
                when {
                    // Branch order matters: builtins win, then non-function members read from
                    // self, then constants through their prototype, and everything else, including
                    // member functions, falls through to encodeLoad.
                    expr.isBuiltin -> OpConst(BuiltinReference(expr.name))
                    expr.isMember && expr.type !is FunctionType -> {
                        OpGetValue(OpSelf, expr.name)
                    }
                    expr.isConstant -> OpGetConst(OpLoadProto(ProtoRef(expr.qualifiedName)))
                    else -> encodeLoad(expr.name, expr.type.resolve())
                }
            is MemberExpr -> {
                val receiverType = expr.receiver.type.resolve()
                // values with instance metatype are references to the meta type itself, and no instance of that type exists
                val type = if (receiverType is MetaType) receiverType.instance() as EnumType else receiverType
                // The receiver is type-checked under the name "receiver" before the field is read.
                OpGetValue(OpCheck("receiver", type, encode(expr.receiver)), expr.field.name)
            }
            is InvokeExpr -> {
                // Arguments are encoded before the callee on every path below.
                val arguments = expr.arguments.map(::encode)
                val type = expr.type

                val invoke = when (val callee = expr.callee) {
                    is Identifier -> {
                        when (val calleeType = callee.type.resolve()) {
                            is FunctionType -> {
                                val opCallee = encode(callee)
                                // A member function gets self as its receiver; a free function
                                // gets none.
                                val receiver = if (callee.isMember) OpSelf else null
                                val typeArgs = expr.typeParams.map { it.type.resolve() }
                                OpInvoke(receiver, opCallee, arguments, typeArgs)
                            }
                            is MetaType -> {
                                // Calling a metatype is accepted only when the call's result is a
                                // union type, and it invokes that union's prototype as a
                                // constructor.
                                if (type !is UnionType) error("Invalid MetaType callable ${type::class.java.simpleName}")
                                val op = OpLoadProto(ProtoRef(type))
                                OpInvoke(null, op, arguments, emptyList())
                            }
                            is SymbolType -> {
                                // Calling a symbol is rewritten to the builtin amountOf, with the
                                // symbol type passed as the single type argument.
                                OpInvoke(
                                    receiver = null,
                                    callee = OpConst(BuiltinReference("amountOf")),
                                    arguments = arguments,
                                    typeArgs = listOf(calleeType),
                                )
                            }
                            else -> error("Unexpected callee type ${calleeType::class.java.simpleName}")
                        }
                    }
                    is MemberExpr -> {
                        val calleeType = callee.type.resolve() as FunctionType

                        // Methods are invoked by field name with the receiver passed separately,
                        // while a function-valued field is read as a value and called without a
                        // receiver.
                        if (calleeType.method) {
                            val opCallee = encode(callee.field)
                            val receiver = encode(callee.receiver)
                            val typeArgs = expr.typeParams.map { it.type.resolve() }
                            OpInvoke(receiver, opCallee, arguments, typeArgs)
                        } else {
                            val opCallee = encode(callee)
                            val typeArgs = expr.typeParams.map { it.type.resolve() }
                            OpInvoke(null, opCallee, arguments, typeArgs)
                        }
                    }
                    else -> {
                        val opCallee = encode(callee)
                        val typeArgs = expr.typeParams.map { it.type.resolve() }
                        OpInvoke(null, opCallee, arguments, typeArgs)
                    }
                }

                // Recorded so that after() can register a union prototype for this result type.
                if (type is PcallResultType) {
                    pcallResultTypes.add(type)
                }

                invoke.addInfo(expr)
            }
            is SelectExpr -> {
                val parties = expr.parties.map(::encode)
                val receiver = encode(expr.receiver)
                val action = expr.action
                val arguments = expr.actionValues.map(::encode)
                OpSelect(parties, receiver, action, arguments).addInfo(expr)
            }
            is StructExpr -> {
                val struct = encode(expr.struct)

                val type = expr.type as StructType
                val typesMap = type.members.associate { it.name to it.type }
                // Each field value is checked against its declared member type; a field not found
                // among the struct's members fails at the non-null assertion.
                val contents = expr.fields.map { (name, value) -> name to OpCheck(name, typesMap[name]!!.resolve(), encode(value)) }
                OpCreateStruct(struct, contents.toMap())
            }
            is WithExpr -> {
                val receiver = encode(expr.receiver)

                // Field values are type-checked only when the result is a struct type; for other
                // types they are encoded without a check.
                val contents = when (val exprType = expr.type) {
                    is StructType -> {
                        val typesMap = exprType.members.associate { it.name to it.type }
                        expr.fields.map { (name, value) -> name to OpCheck(name, typesMap[name]!!.resolve(), encode(value)) }
                    }
                    else -> expr.fields.map { (name, value) -> name to encode(value) }
                }
                OpWith(receiver, contents.toMap())
            }
            is BinOpExpr -> {
                val l = encode(expr.left)
                val r = encode(expr.right)

                // No default branch is needed because the when covers all four operators.
                when (expr.operator) {
                    AndOperator -> OpAnd(l, r)
                    OrOperator -> OpOr(l, r)
                    EqualsOperator -> OpEq(l, r)
                    NotEqualsOperator -> OpNe(l, r)
                }
            }
            is IfExpr -> {
                val condition = encode(expr.condition)
                // Each branch gets its own line info, so errors point at the branch rather than
                // the whole if.
                val consequent = encode(expr.consequent).addInfo(expr.consequent)
                val alternate = expr.alternate?.let { encode(it).addInfo(it) } ?: OpNone
                OpCond(condition, consequent, alternate)
            }
            is MatchBranch -> {
                when (expr) {
                    is MatchElseBranch -> OpElseMatchCase(encode(expr.rhs))
                    is MatchConditionBranch -> {
                        when (val lhs = expr.condition) {
                            is IsExpr -> {
                                OpTypeMatchCase(type = lhs.typeExpr.type.resolve(), rhs = encode(expr.rhs))
                            }
                            is Identifier -> {
                                // An identifier pattern compares the stored match value with the
                                // member of that name on the prototype of the identifier's type.
                                OpValueMatchCase(
                                    OpEq(
                                        OpLoad("\$_matchExpr"),
                                        OpGetValue(
                                            OpLoadProto(ProtoRef((lhs.type.name))),
                                            lhs.name,
                                        ),
                                    ),
                                    encode(expr.rhs),
                                )
                            }
                            else -> error("Unsupported expression $lhs in match.")
                        }
                    }
                }
            }
            is IsExpr -> error("IsExpr outside of match.")
            is MatchExpr -> {
                // The scrutinee is evaluated once into $_matchExpr and then loaded, so every case
                // compares against the same stored value.
                val match = OpChunk(
                    listOf(
                        OpStore("\$_matchExpr", encode(expr.match), true),
                        OpLoad("\$_matchExpr"),
                    ),
                )
                OpMatch(match, expr.cases.map { encode(it).addInfo(it) })
            }
            is LambdaExpr -> encodeLambda(expr)
            is BlockExpr -> OpBlock(OpChunk(expr.updates.map(::encode)))
            is CreateExpr -> {
                val receiver = encode(expr.protocol)
                val parties = expr.parties.map(::encode)
                val arguments = expr.arguments.map(::encode)
                OpCreateProtocol(receiver, parties, arguments).addInfo(expr)
            }
            is PropertyTypeDecl -> error("TypedIdentifier outside of binding context")
            is TypedIdentifier -> error("TypedIdentifier outside of binding context")
            is PartyIdentifier -> error("PartyIdentifier outside of action proto context")
        }

    private fun loadProto(type: Type): OpLoadProto = OpLoadProto(ProtoRef(type))

    /**
     * Loads a name, coarsely differentiated by the kind of value stored in the environment
     * and the kind of callable to dispatch.
     */
    private fun encodeLoad(name: String, type: Type): Op =
        when {
            // A metatype name loads the prototype of its instance type, and only protocol, struct,
            // union and enum instances are accepted.
            type is MetaType -> {
                val sub = type.instance()
                when {
                    sub is ProtocolType || sub is StructType || sub is UnionType || sub is EnumType -> loadProto(sub)
                    else -> error("tried to load MetaType with unexpected type ${sub::class}")
                }
            }
            type is FunctionType || type is ConstructedFunctionType -> {
                // Anonymous function types are values already held in the environment and are
                // loaded by name; other function types create a function from their prototype.
                if (type is FunctionType && type.name == "<anon>") {
                    OpLoad(name)
                } else {
                    OpCreateFunction(loadProto(type))
                }
            }
            // Notification names produce a notification built from the notification's prototype.
            type is NotificationType -> OpCreateNotification(loadProto(type))
            else -> OpLoad(name)
        }

    /**
     * Set.add returns false for an id already present, which raises an error before anything is
     * put into the multimap; otherwise the prototype is filed under the current URL and its
     * reference is returned.
     */
    private fun <T : Type> addProto(proto: Proto<T>): ProtoRef =
        allPrototypes.add(proto.toRef().id)
            .also { if (!it) error("Duplicate prototype id ${proto.toRef().id}") }
            .also { prototypes.put(url, proto as Proto<Type>) }
            .let { proto.toRef() }

    /**
     * Shared by variable and property declarations: the initializer is type-checked, stored under
     * the identifier with the flag set to true, and tagged with the initializer's line.
     */
    private fun opCheckAndStore(typedId: TypedIdentifier, type: Type, expr: Expr): Op =
        OpCheck(typedId.name, type, encode(expr))
            .let { OpStore(typedId.name, it, true) }
            .addInfo(expr)
}
