/*
 * Lowers the checked AST of each source URL into runtime ops and prototypes, running as one
 * compiler pass. forUrl records the current package file and URL, drops header statements and
 * appends the op of each remaining statement to the shared ops list. Declarations such as
 * protocols, actions, functions and types add no inline code of their own: addProto files their
 * prototypes in the prototypes multimap under the current URL, and a set of ids guards uniqueness
 * across all URLs. Expressions and statements are encoded recursively, and addInfo attaches source
 * locations; for-loops and matches are lowered to ops over generated locals whose names start with
 * a dollar sign.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.valrenia.npl.naming.DerivedTypeNameUtils
import java.net.URL

/**
 * Turns semantically checked AST into operations (instruction set).
 *
 * Modifies:
 * - [ops]: receives the encoded non-header statements of each URL.
 */
class Encoder(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val prototypes: Multimap<URL, Proto<Type>>,
    private val ops: MutableList<Op>,
) : CompilerPass(context) {

    /**
     * Set by forUrl before any statement of that URL is encoded; addInfo reads it for every
     * location it builds, so it always names the file of the URL being encoded.
     */
    private var packageFile: String = ""
    /**
     * addProto uses this URL as the multimap key, so prototypes can only be registered while
     * forUrl is running for some URL.
     */
    private var url: URL? = null

    /**
     * Prototype ids registered by this encoder instance across all URLs; addProto fails when an id
     * is added a second time.
     */
    private val allPrototypes = mutableSetOf<String>()
    /**
     * Keyed by the derived variants name, so the variants function of an enum is built and
     * registered once however many times its variants member is read; building it again would trip
     * the duplicate id check in addProto.
     */
    private val enumVariantsFunction = mutableMapOf<String, OpCreateFunction>()

    override fun forUrl(url: URL) {
        // error throws IllegalStateException, which the compile loop does not catch as a
        // CompileErrorException, so a URL without package file info aborts compilation instead of
        // being reported as a compile error.
        packageFile = context.urlToPackageFile[url] ?: error("No package file info for URL '$url'.")
        this.url = url

        // Header statements are not encoded; only the remaining statements produce ops.
        val (_, content) = parsedSources.getValue(url).partition { it is HeaderStatement }

        // Statements that encode to null are marked for removal or are require statements, which
        // are encoded separately where they apply.
        content.mapNotNullTo(ops) { encode(it) }
    }

    /**
     * The location is built from the current package file, the node's source line and the
     * configured source reference.
     */
    private fun addInfo(op: Op, node: ASTNode): Op {
        // Ops that already carry a location, or blocks, are left as they are so they are not
        // wrapped twice.
        return if (op is OpInfo || op is OpBlock) op else {
            OpInfo(Location(packageFile, node.source.line, context.configuration.sourceRef), op)
        }
    }

    /**
     * Returns null only for a variable declaration marked for removal; type-like declarations
     * register a prototype and yield OpNone, and typed identifiers or constructor parameters
     * reached directly throw.
     */
    private fun encode(node: Declaration): Op? = when (node) {
        is ConstDecl -> {
            // Constant initialisers are expected to encode to a literal; any other op fails this
            // cast, so constants must be folded before this pass.
            val value = encode(node.expr) as OpLiteral<*, *>
            // The prototype id comes from the constant's qualified name; identifiers with the
            // constant trait are later read back through OpGetConst on this prototype.
            addProto(ConstProto(ProtoId.parse(node.identifier.qualifiedName), value.toValue()))
            OpNone
        }

        is VariableDecl -> {
            // A removed declaration yields null, which forUrl and the block encoder drop, so no
            // store is emitted for it.
            if (node.markedForRemoval) null else opCheckAndStore(node.bind, node.type, node.expr)
        }

        is PropertyDecl -> {
            // A property is stored like a declared local, checked against the declared type of its
            // bind, under the name of its typed identifier.
            opCheckAndStore(node.bind.typedIdentifier, node.bind.type, node.expr)
        }

        is ProtocolDecl -> {
            // The resolved type of a protocol declaration is a MetaType wrapping the ProtocolType;
            // any other shape fails these casts.
            val protocolType = ((node.type.resolved as MetaType).type as ProtocolType)
            val stateType = protocolType.states
            val requirements = node.requirements.map { encodeRequireStmt(it) }
            // Protocol locals are written onto the protocol instance after the state ops, each
            // checked against its declared type.
            val locals = node.locals.map {
                val expr = OpCheck(it.bind.typedIdentifier.name, it.type.asTypeInstanceRef(), encode(it.expr))
                val op = OpPutValue(OpSelf, it.bind.typedIdentifier.name, expr)
                addInfo(op, it)
            }
            // State declarations encode to OpNone rather than null, so they stay in the list; the
            // init chunk is those entries followed by the protocol locals in declaration order.
            val rawInit = node.states.mapNotNull { statement ->
                encode(statement)
            } + locals
            val init = OpChunk(rawInit)
            // A protocol without an init block, or one whose init encodes to null, gets OpNone as
            // its constructor.
            val rawConstructor = node.init?.let {
                encode(it) ?: OpNone
            } ?: OpNone
            // Names are kept in declaration order and are the only link from the protocol proto to
            // its actions, which are registered as separate prototypes below.
            val actionNames = node.actions.map { it.identifier.name }
            // Actions and functions register their own prototypes; the returned ops are discarded
            // and only the action names are kept for the protocol proto.
            node.actions.forEach { encode(it as Declaration) }
            node.functions.forEach { encodeFunction(it) }
            // Enums generated for the protocol get their own prototypes so they can be loaded by
            // reference like declared enums.
            protocolType.derivedTypesOrThrow().forEach { (_, generated) ->
                generated as EnumType
                addProto(EnumProto(generated))
            }
            // Emitted notification names are parsed into prototype ids and collected in a set, so
            // a notification emitted several times appears once.
            val protocolEncodeType = ProtocolProto(
                protocolType,
                actionNames,
                OpChunk(requirements),
                init,
                rawConstructor,
                OpConst(StatesValue(stateType)),
                node.meta.emittedNotifies.map { ProtoId.parse(it) }.toSet(),
            )
            addProto(protocolEncodeType)
            OpNone
        }

        is ActionDecl -> {
            // Obligation declarations are also ActionDecls and take this branch; the resolved type
            // must be an ActionType.
            val actionType = node.type.resolved as ActionType
            // Each parameter is loaded and checked against its declared type before the state
            // check and requirements run.
            val preamble = actionType.parameters.map { OpCheck(it.name, it.type, encodeLoad(it.name, it.type)) }
            val requirements = node.requirements.map { encodeRequireStmt(it) }
            // Only obligations carry a breach op, taken from their otherwise block; plain actions
            // and obligations without one get OpNone.
            val breach = when (node) {
                is ObligationDecl -> {
                    node.otherwise?.let { encode(it) ?: OpNone } ?: OpNone
                }

                else -> OpNone
            }
            // Missing start time, end time and update blocks each become OpNone, so the action
            // proto always receives an op in every slot.
            val activeFrom = node.startTime?.let { encode(it) } ?: OpNone
            val activeUntil = node.endTime?.let { encode(it) } ?: OpNone
            val update = node.updates?.let { encode(it) } ?: OpNone
            val isObligation = node is ObligationDecl
            // Each allowed state is encoded as an expression and handed to OpCheckState, while the
            // proto also receives the plain state names.
            val states = node.states.map { encode(it) }
            val checkState = OpCheckState(states)
            val preActionOps = OpChunk(preamble)
            // The state check comes first so requirements are only evaluated when the protocol is
            // in an allowed state.
            val instructions = OpChunk(listOf(checkState) + requirements)
            val actionProto = ActionProto(
                actionType,
                preActionOps,
                obligation = isObligation,
                instructions,
                update,
                breach,
                activeFrom,
                activeUntil,
                node.states.map { it.name },
            )
            addProto(actionProto)
            OpNone
        }

        is NotificationDecl -> {
            val notificationType = node.type.resolved as NotificationType
            addProto(NotificationProto(notificationType))
            OpNone
        }

        is StructDecl -> {
            // Struct, union, enum and identifier declarations all follow one pattern: unwrap the
            // MetaType, cast to the expected type and register a prototype built from it.
            val structType = (node.type.resolved as MetaType).type as StructType
            addProto(StructProto(structType))
            OpNone
        }

        is UnionDecl -> {
            val unionType = (node.type.resolved as MetaType).type as UnionType
            addProto(UnionProto(unionType))
            OpNone
        }

        is EnumDecl -> {
            val enumType = (node.type.resolved as MetaType).type as EnumType
            addProto(EnumProto(enumType))
            OpNone
        }

        is SymbolDecl -> OpNone

        is StateDecl -> OpNone

        is FunctionDecl -> {
            // The OpCreateFunction returned by encodeFunction is discarded; the declaration
            // contributes its prototype only, and OpNone in the statement list.
            encodeFunction(node)
            OpNone
        }

        is ForStmtElementDecl -> OpNone

        is IdentifierDecl -> {
            val type = ((node.type.resolved as MetaType).type as IdentifierType)
            val proto = IdentifierProto(type)
            addProto(proto)
            OpNone
        }

        is TypedIdentifier -> {
            // Typed identifiers are encoded only through their enclosing declarations, which pass
            // them to opCheckAndStore, so reaching one here is an error.
            throw IllegalStateException("TypedIdentifier outside of binding context")
        }

        is ConstructorParameterDecl -> {
            throw IllegalStateException("ConstructorParameterDecl outside of binding context")
        }
    }

    /**
     * The location is taken from the required expression rather than from the require statement.
     */
    private fun encodeRequireStmt(it: RequireStmt) = addInfo(
        OpAssert(encode(it.expr), it.message),
        it.expr,
    )

    /**
     * Builds a function prototype from a declaration and returns the op that creates a function
     * value from it; declared functions never capture lexicals.
     */
    private fun encodeFunction(node: FunctionDecl): OpCreateFunction {
        val functionType = node.type.resolved as FunctionType
        // Native functions delegate to a builtin with the same name, passing parameters in
        // declared order.
        val (body, implicitUnit) = when {
            node.isNative -> {
                val args = functionType.parameters.map { encodeLoad(it.name, it.type) }
                // The builtin is called with no receiver and no type arguments, and the native
                // function has no implicit unit postamble.
                Pair(OpInvoke(null, OpConst(BuiltinReference(functionType.name)), args, emptyList()), null)
            }

            else -> {
                // A non-native function must have a body; checkNotNull throws
                // IllegalStateException when it is missing.
                val bodyExpr = checkNotNull(node.body)
                val body = encode(bodyExpr)
                // A block body gets an implicit unit result appended, so a function whose block
                // has no return still yields unit.
                if (bodyExpr is BlockExpr) {
                    Pair(body, OpUnitLiteral())
                } else {
                    Pair(body, null)
                }
            }
        }
        // No requirements encode as OpNone rather than an empty chunk.
        val requirements = if (node.requirements.isEmpty()) {
            OpNone
        } else {
            OpChunk(node.requirements.map(::encodeRequireStmt))
        }
        return encodeFunctional(functionType, FunctionProto.Capture.None, body, implicitUnit, requirements)
    }

    /**
     * Lambdas capture only the lexicals the analyzer recorded on the node; with none, the capture
     * is None, and lambdas get neither a postamble nor requirements.
     */
    private fun encodeLambda(node: LambdaExpr): OpCreateFunction {
        return encodeFunctional(
            node.type.resolved as FunctionType,
            when {
                node.capturedLexicals.isNotEmpty() -> {
                    FunctionProto.Capture.Lexicals(node.capturedLexicals.toList())
                }

                else -> {
                    FunctionProto.Capture.None
                }
            },
            encode(node.body),
            null,
            OpNone,
        )
    }

    /**
     * Shared by functions, lambdas and generated enum variants functions: each parameter is loaded
     * and checked against its type in a preamble chunk, the proto is registered under the current
     * URL and an OpCreateFunction over its reference is returned.
     */
    private fun encodeFunctional(
        functionType: FunctionType,
        capture: FunctionProto.Capture,
        body: Op,
        postamble: Op?,
        requirements: Op,
    ): OpCreateFunction {
        val preamble = functionType.parameters.map { OpCheck(it.name, it.type, encodeLoad(it.name, it.type)) }
        val fun0 = FunctionProto(
            functionType,
            capture,
            OpChunk(preamble),
            body,
            postamble,
            requirements,
        )
        val ref = addProto(fun0)
        return OpCreateFunction(OpLoadProto(ref))
    }

    /**
     * The generated function takes no parameters and returns a list of the enum type: it calls
     * listOf with one op per variant, built by the caller's callback, and with the enum instance
     * type as the type argument.
     */
    private fun encodeEnumVariants(
        enumType: EnumType,
        encode: (TypeRef, String) -> OpGetValue,
    ) = DerivedTypeNameUtils.buildDerivedTypeName(enumType.typeInstanceRef().name, "variants").let { enumVariantsFunction.getOrPut(it) {
        encodeFunctional(
            FunctionType(
                it,
                listOf(),
                TypeRef.listValue(enumType.typeInstanceRef()),
            ),
            FunctionProto.Capture.None,
            OpInvoke(
                null,
                method("/lang/collection/listOf"),
                enumType.variants.map { variant -> encode(ProtoRef(enumType), variant) },
                listOf(enumType.typeInstanceRef()),
            ).let { OpResult(it) },
            OpNone,
            OpNone,
        )
    } }

    /**
     * Dispatches on the expression kind; unlike the statement encoder, only call, select, create
     * and some match parts get a location here, so other expressions take the location of their
     * enclosing statement.
     */
    private fun encode(expr: Expr): Op = when (expr) {
        is Identifier -> {
            when {
                // Builtin identifiers become constant references by name, checked before any other
                // trait.
                expr.typeTraits.isBuiltin -> OpConst(BuiltinReference(expr.name))
                // Member fields are read from the instance, but member functions and type names
                // fall through to the load rules further down.
                expr.typeTraits.isMember &&
                    expr.type.resolved !is FunctionType &&
                    expr.type.resolved !is MetaType -> OpGetValue(OpSelf, expr.name)
                expr.typeTraits.isConstant -> OpGetConst(OpLoadProto(ProtoRef(expr.qualifiedName)))
                else -> encodeLoad(expr.name, expr.type)
            }
        }

        is MemberExpr -> {
            encodeMemberExpr(expr)
        }

        is InvokeExpr -> {
            (when (expr.callee) {
                is Identifier -> {
                    // The resolved type of the callee decides the encoding: a function call, an
                    // amountOf call for a symbol, or construction of a struct, identifier or
                    // union.
                    when (val callType = expr.callee.type.resolved) {
                        is FunctionType -> {
                            val callee = encode(expr.callee)
                            // Member functions are invoked with OpSelf as receiver; free functions
                            // get no receiver.
                            OpInvoke(
                                if (expr.callee.typeTraits.isMember) OpSelf else null,
                                callee,
                                when {
                                    // Vararg calls pass values positionally with no per-argument
                                    // check; others are matched to parameters by name or position
                                    // and checked.
                                    callType.isVararg -> {
                                        encodeArguments(expr)
                                    }

                                    else -> {
                                        encodeNamedArguments(expr.optionallyNamedArguments, callType.parameters)
                                    }
                                },
                                expr.actualArgumentsType,
                            )
                        }

                        is SymbolType -> {
                            // Calling a symbol type is encoded as a call to the amountOf prototype
                            // with the symbol type as type argument.
                            OpInvoke(
                                null,
                                OpCreateFunction(OpLoadProto(ProtoRef("/lang/core/amountOf"))),
                                encodeArguments(expr),
                                listOf(expr.callee.type.asTypeInstanceRef()),
                            )
                        }

                        is MetaType -> {
                            when (callType.type) {
                                is StructType -> {
                                    val callee = encode(expr.callee)
                                    // Unnamed arguments take the member name at their own index;
                                    // for members (a, b) and a call S(1, b = 2) the fields are a
                                    // to 1 and b to 2, each checked against the member's type, and
                                    // getValue fails on an unknown name.
                                    val params =
                                        (callType.type as StructType).members.associate { it.name to it.type }
                                    val args =
                                        expr.optionallyNamedArguments.mapIndexed { index, (name, value) ->
                                            val fieldName = name ?: (callType.type as StructType).members[index].name
                                            val fieldType = params.getValue(fieldName)
                                            fieldName to OpCheck(fieldName, fieldType, encode(value))
                                        }
                                    OpCreateStruct(
                                        callee,
                                        args.toMap(),
                                        expr.actualArgumentsType,
                                    )
                                }

                                is IdentifierType -> {
                                    // Identifier construction takes no arguments; the new
                                    // identifier is created from the loaded prototype alone.
                                    val receiver = encode(expr.callee)
                                    OpCreateIdentifier(receiver)
                                }

                                is UnionType -> {
                                    // Unions are constructed by invoking the union prototype
                                    // directly with positional, unchecked arguments.
                                    OpInvoke(
                                        null,
                                        OpLoadProto(ProtoRef(callType.type)),
                                        encodeArguments(expr),
                                        expr.actualArgumentsType,
                                    )
                                }

                                else -> {
                                    error("Unexpected callee type ${callType::class.simpleName}")
                                }
                            }
                        }

                        else -> {
                            error("Unexpected callee type ${callType::class.simpleName}")
                        }
                    }
                }

                is MemberExpr -> {
                    // A member callee must resolve to a FunctionType; the cast fails for any other
                    // member type.
                    val callType = expr.callee.type.resolved as FunctionType
                    val callee = when {
                        // For extension-style calls the receiver is encoded separately and only
                        // the field is used as the callee.
                        callType.receiver != null -> {
                            encode(expr.callee.field)
                        }

                        else -> {
                            encode(expr.callee)
                        }
                    }
                    OpInvoke(
                        if (callType.receiver != null) {
                            encode(expr.callee.receiver)
                        } else {
                            null
                        },
                        callee,
                        when {
                            callType.isVararg -> {
                                encodeArguments(expr)
                            }

                            else -> {
                                // Each value is passed wrapped in the check for its parameter.
                                encodeNamedArguments(expr.optionallyNamedArguments, callType.parameters)
                            }
                        },
                        expr.actualArgumentsType,
                    )
                }

                else -> {
                    // Any other callee, such as a lambda or a call result, is invoked with no
                    // receiver and positional, unchecked arguments.
                    val callee = encode(expr.callee)
                    OpInvoke(
                        null,
                        callee,
                        encodeArguments(expr),
                        expr.actualArgumentsType,
                    )
                }
            }).let { addInfo(it, expr) }
        }

        is SelectExpr -> {
            // The receiver must resolve to a protocol type; first throws NoSuchElementException
            // when no action has the selected name.
            val protocolType = (expr.receiver.type.resolved as ProtocolType)
            val stype = protocolType.actions.first { it.name == expr.action }.type.resolved as ActionType
            // Parties are encoded in order with their names dropped, followed by the receiver, the
            // action name and the action values.
            OpSelect(
                expr.optionallyNamedParties.map { encode(it.second) },
                encode(expr.receiver),
                expr.action,
                when {
                    stype.isVararg -> {
                        encodeActionValues(expr)
                    }

                    else -> {
                        encodeNamedArguments(expr.optionallyNamedActionValues, stype.parameters)
                    }
                },
            ).let { addInfo(it, expr) }
        }

        is WithExpr -> {
            // Each copied field is checked against the member of that name in the resulting struct
            // type; getValue fails on a name the struct does not have.
            OpWith(
                encode(expr.receiver),
                expr.type.resolved.let {
                    it as StructType
                    it.members.map { it.name to it.type }.toMap()
                }.let { params ->
                    expr.fields.map { (name, value) -> name to OpCheck(name, params.getValue(name), encode(value)) }
                }.toMap(),
            )
        }

        is TimeLiteralExpr -> {
            OpDateTimeLiteral(expr.value)
        }

        is PartyLiteralExpr -> {
            OpPartyLiteral(expr.value)
        }

        is NumberLiteralExpr -> {
            OpNumberLiteral(expr.value)
        }

        is StringLiteralExpr -> {
            OpTextLiteral(expr.value)
        }

        is BooleanLiteralExpr -> {
            OpBooleanLiteral(expr.value)
        }

        is BinOpExpr -> {
            // Both operands are encoded before the operator is looked at, left before right.
            val lhs = encode(expr.left)
            val rhs = encode(expr.right)
            when (expr.operator) {
                EqualsOperator -> OpEq(lhs, rhs)
                NotEqualsOperator -> OpNe(lhs, rhs)
                AndOperator -> OpAnd(lhs, rhs)
                OrOperator -> OpOr(lhs, rhs)
            }
        }

        is IfExpr -> {
            // Each branch gets its own location; a missing else branch becomes OpNone.
            OpCond(
                encode(expr.condition),
                addInfo(encode(expr.consequent), expr.consequent),
                expr.alternate?.let { addInfo(encode(it), it) } ?: OpNone,
            )
        }

        is MatchExpr -> {
            // The scrutinee is evaluated once into a generated local and loaded as the match
            // value; value cases load that local again instead of re-encoding the expression.
            OpMatch(
                OpChunk(
                    listOf(
                        OpStore("\$_matchExpr", encode(expr.match), true),
                        OpLoad("\$_matchExpr"),
                    ),
                ),
                expr.cases.map { addInfo(encode(it), it) },
            )
        }

        is MatchElseBranch -> {
            OpElseMatchCase(encode(expr.rhs))
        }

        is MatchConditionBranch -> {
            val condition = expr.condition
            when (condition) {
                is IsExpr -> {
                    // A type case matches on the instance reference of the tested type; the
                    // right-hand side is encoded as the case result.
                    OpTypeMatchCase(condition.typeExpr.type.asTypeInstanceRef(), encode(expr.rhs))
                }

                is Identifier -> {
                    // An identifier case compares the stored scrutinee against the named static
                    // member of the condition's resolved type, so matching on a value works by
                    // equality rather than by type.
                    OpValueMatchCase(
                        OpEq(
                            OpLoad("\$_matchExpr"),
                            OpGetValue(
                                OpLoadProto(ProtoRef(condition.type.resolved.name)),
                                condition.name,
                            ),
                        ),
                        encode(expr.rhs),
                    )
                }

                is MemberExpr -> {
                    // A qualified case such as Color.Red compares the stored scrutinee with the
                    // field Red read from the prototype named by the condition's resolved type.
                    OpValueMatchCase(
                        OpEq(
                            OpLoad("\$_matchExpr"),
                            OpGetValue(
                                OpLoadProto(ProtoRef(condition.type.resolved.name)),
                                condition.field.name,
                            ),
                        ),
                        encode(expr.rhs),
                    )
                }

                else -> {
                    error("Unsupported expression $condition in match.")
                }
            }
        }

        is IsExpr -> {
            error("IsExpr outside of match.")
        }

        is LambdaExpr -> {
            encodeLambda(expr)
        }

        is BlockExpr -> {
            // Removed statements encode to null and are dropped; addInfo leaves the resulting
            // OpBlock unwrapped.
            OpBlock(
                OpChunk(
                    expr.updates.map { encode(it) }.filterNotNull(),
                ),
            )
        }

        is CreateExpr -> {
            // The protocol expression must resolve to a MetaType over a ProtocolType; parties are
            // encoded in order with names dropped.
            val protocolType = ((expr.protocol.type.resolved as MetaType).type as ProtocolType)
            val protocol = encode(expr.protocol)
            val actualPartiesNamedValues = expr.optionallyNamedParties.map { encode(it.second) }
            // Only a single observers argument is used; with none, or more than one, singleOrNull
            // gives null and the empty observers op is used.
            val actualObserversNamed =
                expr.namedObservers.singleOrNull()?.second?.let { encode(it) } ?: OpCreateProtocol.emptyObservers
            val actualArgumentsNamedValues =
                when {
                    protocolType.isVararg -> {
                        encodeCreateArguments(expr)
                    }

                    else -> {
                        encodeNamedArguments(expr.optionallyNamedArguments, protocolType.parameters)
                    }
                }
            OpCreateProtocol(
                protocol,
                actualPartiesNamedValues,
                actualObserversNamed,
                actualArgumentsNamedValues,
            ).let { addInfo(it, expr) }
        }

        is PartyIdentifier -> {
            error("PartyIdentifier outside of action proto context")
        }

        is ThisExpr -> {
            OpSelf
        }
    }

    /**
     * Pairs each argument with a parameter and wraps it in a check; for parameters (x: Number, y:
     * Text) and arguments (unnamed 1, y = "a") the result is checks x for 1 and y for "a", in
     * argument order, and getValue fails on an unknown name.
     */
    private fun encodeNamedArguments(
        actualArgumentsNamed: List<Pair<String?, Expr>>,
        parameters: List<Parameter>,
    ): List<OpCheck> {
        val paramsType = parameters.associate { it.name to it.type }
        return actualArgumentsNamed.mapIndexed { index, (name, value) ->
            val fieldName = name ?: parameters[index].name
            val fieldType = paramsType.getValue(fieldName)
            OpCheck(fieldName, fieldType, encode(value))
        }
    }

    /**
     * Creates the prototype reference from the type itself rather than from a name.
     */
    private fun loadProto(type: Type) = OpLoadProto(ProtoRef(type))

    /**
     * Decides how a name is read: type names load their prototype, closures and plain values read
     * a local, other functions and notifications are created from their prototype.
     */
    private fun encodeLoad(name: String, type: TypeRef): Op {
        // Generic type refs are loaded by name without resolution.
        return if (type is GenericTypeRef) OpLoad(name) else {
            when (val type2 = type.resolved) {
                is MetaType -> {
                    val sub = type2.type
                    when (sub) {
                        is ProtocolType, is StructType, is UnionType, is EnumType, is IdentifierType -> loadProto(sub)
                        else -> error("tried to load MetaType with unexpected type ${sub::class}")
                    }
                }

                is FunctionType -> when {
                    // Closures live in a local; non-closure functions are created from their
                    // prototype.
                    type2.isClosure -> OpLoad(name)
                    else -> OpCreateFunction(loadProto(type2))
                }

                is NotificationType -> {
                    OpCreateNotification(
                        loadProto(type2),
                    )
                }

                else -> {
                    OpLoad(name)
                }
            }
        }
    }

    /**
     * The id string is passed to ProtoRef unchanged, so it must match the registered id of the
     * target method exactly.
     */
    internal fun method(protoRefId: String): OpCreateFunction {
        return OpCreateFunction(OpLoadProto(ProtoRef(protoRefId)))
    }

    /**
     * Every non-null result, including those of declarations, gets a location from the statement;
     * null results are left for callers to drop.
     */
    private fun encode(stmt: Statement): Op? {
        return when (stmt) {
            is HeaderStatement -> {
                error("Header statements must be filtered out before call to 'encode'.")
            }

            is Declaration -> {
                encode(stmt)
            }

            is ExprStmt -> {
                // A removed expression statement yields null and is dropped by the caller.
                if (stmt.markedForRemoval) null else encode(stmt.expr)
            }

            is VariableBinding -> {
                if (stmt.markedForRemoval) null else {
                    // Assignments to member fields write onto OpSelf; other assignments store into
                    // the local, both checked against the target's type; the last OpStore argument
                    // is false here, as in the loop index update, while declarations pass true.
                    if (stmt.lhs.typeTraits.isMember) {
                        OpPutValue(
                            OpSelf,
                            stmt.lhs.name,
                            value = OpCheck(stmt.lhs.name, stmt.lhs.type.asTypeInstanceRef(), encode(stmt.rhs)),
                        )
                    } else {
                        OpStore(
                            stmt.lhs.name,
                            OpCheck(stmt.lhs.name, stmt.lhs.type.asTypeInstanceRef(), encode(stmt.rhs)),
                            false,
                        )
                    }
                }
            }

            is PropertyBinding -> {
                // Property assignments on another receiver are not type checked here, unlike
                // member and local bindings.
                OpPutValue(
                    encode(stmt.lhs.receiver),
                    stmt.lhs.field.name,
                    encode(stmt.rhs),
                )
            }

            is ForStmt -> {
                if (stmt.markedForRemoval) {
                    null
                } else {
                    // The iterable is encoded once, paired with the element type that the element
                    // store is checked against.
                    val iterableOps = encodeIterableAsList(stmt, stmt.bind.iterable)
                    // The loop is lowered to an index counter over a list: the index starts at 0
                    // and the iterable is turned into a list once, so the condition and body never
                    // re-evaluate the iterable expression.
                    val preamble =
                        OpChunk(
                            body = listOf(
                                OpStore(
                                    "\$_forStmtIdx",
                                    OpCheck("\$_forStmtIdx", TypeRef.numberValue, OpNumberLiteral(0)),
                                    true,
                                ),
                                OpStore(
                                    "\$_forStmtList",
                                    OpCheck(
                                        "\$_forStmtList",
                                        TypeRef.listValue(iterableOps.second),
                                        iterableOps.first,
                                    ),
                                    true,
                                ),
                            ),
                        )
                    // An empty iterable gives size 0, so 0 < 0 is false and the body never runs.
                    val condition = OpInvoke(
                        OpLoad("\$_forStmtIdx"),
                        method("/Number::lang/core/lessThan"),
                        listOf(
                            OpInvoke(
                                OpLoad("\$_forStmtList"),
                                method("/Collection<T>::lang/collection/size"),
                                emptyList(),
                                emptyList(),
                            ),
                        ),
                        emptyList(),
                    )
                    // The element is bound before the index is incremented, so the body sees the
                    // element at the old index; for a list of 3 items the body runs with indices
                    // 0, 1 and 2 and the condition fails at 3.
                    val body = OpChunk(
                        body = listOf(
                            OpStore(
                                stmt.bind.elem.name,
                                OpCheck(
                                    stmt.bind.elem.name,
                                    iterableOps.second,
                                    OpInvoke(
                                        OpLoad("\$_forStmtList"),
                                        method("/List<T>::lang/collection/get"),
                                        listOf(OpLoad("\$_forStmtIdx")),
                                        emptyList(),
                                    ),
                                ),
                                true,
                            ),
                            OpStore(
                                "\$_forStmtIdx",
                                OpCheck(
                                    "\$_forStmtIdx",
                                    TypeRef.numberValue,
                                    OpInvoke(
                                        OpLoad("\$_forStmtIdx"),
                                        method("/Number::lang/core/plus"),
                                        listOf(OpNumberLiteral(1)),
                                        emptyList(),
                                    ),
                                ),
                                false,
                            ),
                            encode(stmt.body),
                        ),
                    )
                    // The preamble is given separately from the condition and the body, and only
                    // the preamble sets the index to 0 and stores the list.
                    OpRepeat(preamble, condition, body)
                }
            }

            is NotifyStmt -> {
                // The notification expression is encoded like any other, its arguments are encoded
                // without checks, and the resume action is passed by name only.
                OpNotify(
                    encode(stmt.notification),
                    stmt.arguments.map { encode(it) },
                    stmt.resume?.name,
                )
            }

            is BecomeStmt -> {
                // Only the target state name is encoded.
                OpBecome(stmt.identifier.name)
            }

            is ReturnStmt -> {
                // A bare return yields unit.
                OpResult(stmt.value?.let { encode(it) } ?: OpUnitLiteral())
            }

            is RequireStmt -> {
                // Require statements produce no op here; they are encoded as assertions by their
                // enclosing declaration.
                null
            }
        }?.let { addInfo(it, stmt) }
    }

    /**
     * Registers the proto under the current URL and returns its reference; the unchecked cast lets
     * protos of any type share one multimap.
     */
    private fun <T : Type> addProto(proto: Proto<T>): ProtoRef {
        // Prototype ids must be unique across every URL this encoder sees; a second proto with the
        // same id fails here instead of overwriting the first.
        check(allPrototypes.add(proto.toRef().prototypeId)) { "Duplicate prototype id ${proto.toRef().prototypeId}" }
        prototypes.put(url!!, proto as Proto<Type>)
        return proto.toRef()
    }

    /**
     * Encodes a declaration as a checked store of the expression under the identifier's name; the
     * location is taken from the expression, not the declaration.
     */
    private fun opCheckAndStore(typedId: TypedIdentifier, type: TypeRef, expr: Expr): Op {
        return addInfo(
            OpStore(
                typedId.name,
                OpCheck(typedId.name, type.asTypeInstanceRef(), encode(expr)),
                true,
            ),
            expr,
        )
    }

    /**
     * A receiver whose type is a MetaType, such as a protocol or enum name, is read statically;
     * any other receiver is checked against its own type before the field is read.
     */
    private fun encodeMemberExpr(expr: MemberExpr): Op {
        val ltype = expr.receiver.type
        val ltypeResolved = ltype.resolved
        return when {
            ltypeResolved is MetaType -> {
                encodeStaticMember(expr, ltypeResolved)
            }

            else -> {
                encodeMemberField(expr, ltype, expr.field.name)
            }
        }
    }

    /**
     * Lists and sets are both turned into a list through the collection asList method, so the loop
     * can index them.
     */
    private fun encodeAsList(collection: Op): OpInvoke {
        return OpInvoke(
            collection,
            method("/Collection<T>::lang/collection/asList"),
            emptyList(),
            emptyList(),
        )
    }

    /**
     * For a map a to 1 and b to 2, the key set becomes the list [a, b] and is zipped with the
     * values [1, 2] into [Pair(a, 1), Pair(b, 2)], with the key and value types as type arguments.
     */
    private fun encodeMapToList(map: Op, keyType: TypeInstanceRef, valueType: TypeInstanceRef): OpInvoke {
        val mapKeys = OpInvoke(
            map,
            method("/Map<K, V>::lang/collection/keys"),
            emptyList(),
            emptyList(),
        )
        val mapValues = OpInvoke(
            map,
            method("/Map<K, V>::lang/collection/values"),
            emptyList(),
            emptyList(),
        )
        val keys = OpInvoke(
            mapKeys,
            method("/Set<T>::lang/collection/toList"),
            emptyList(),
            emptyList(),
        )
        // Keys and values are taken separately and zipped, which relies on the map yielding them
        // in matching order; zipOrFail is used so a length mismatch is reported rather than
        // silently truncated.
        return OpInvoke(
            keys,
            method("/List<T>::lang/collection/zipOrFail"),
            listOf(mapValues),
            listOf(keyType, valueType),
        )
    }

    /**
     * Returns the op producing the list to iterate and the element type that each bound element is
     * checked against.
     */
    private fun encodeIterableAsList(stmt: ForStmt, iterable: Expr): Pair<OpInvoke, TypeInstanceRef> {
        val iterableOps = encode(iterable)
        return when (val iterableType = iterable.type.resolved) {
            is ListType,
            is SetType,
            -> {
                val collectionTyped = iterableType as CollectionType
                encodeAsList(iterableOps) to collectionTyped.argument()
            }

            is MapType -> {
                // Convert Map to a list of Pairs
                val pairScope = stmt.scope.let { scope -> checkNotNull(scope) { "Missing scope" } }
                // The Pair type is looked up in the standard library through the statement's
                // scope, which must have been set by an earlier pass.
                val pairType = checkNotNull(pairScope.lookupStdLibType("Pair")) {
                    "Missing scope"
                }
                // Each loop element of a map is a Pair whose type arguments are the map's key and
                // value types, so a Map<Text, Number> iterates as Pair<Text, Number>.
                val pairGeneric = pairType.positionalSubstitute(
                    iterableType.keyType(),
                    iterableType.valueType(),
                ).instance()
                encodeMapToList(iterableOps, iterableType.keyType(), iterableType.valueType()) to pairGeneric
            }

            is UnionType -> {
                // A union is iterable only when collectionArgument gives an element type;
                // otherwise encoding fails with an error.
                val arg = iterableType.collectionArgument()
                when (arg) {
                    null -> error("Unexpected type of ForStmt iterable $iterableType")
                    else -> encodeAsList(iterableOps) to arg
                }
            }

            else -> {
                error("Unexpected type of ForStmt iterable $iterableType")
            }
        }
    }

    /**
     * The receiver is checked against the expected type before the field is read.
     */
    internal fun encodeMemberField(expr: MemberExpr, expectedReceiverType: TypeRef, fieldName: String) =
        OpGetValue(
            OpCheck(
                "receiver",
                expectedReceiverType.asTypeInstanceRef(),
                encode(expr.receiver),
            ),
            fieldName,
        )

    /**
     * Protocol members resolve to the prototype of the member's type; enum members read a variant
     * from the enum prototype, and the special name variants yields the generated variants
     * function.
     */
    private fun encodeStaticMember(expr: MemberExpr, metaType: MetaType): Op {
        return when (val type = metaType.type) {
            is ProtocolType -> {
                // A static protocol member resolves to the prototype of that member's type.
                OpLoadProto(
                    ProtoRef(
                        (
                            type.findMember(expr.field.name) ?: error("Attempt to resolve static expression '${expr.source.snippet}' - no such static member.")
                            ).type.typeId,
                    ),
                )
            }

            is EnumType -> {
                when (expr.field.name) {
                    "variants" -> encodeEnumVariants(type) { ref, variant -> encodeMemberField(expr, ref, variant) }
                    else -> encodeMemberField(expr, ProtoRef(metaType.type), expr.field.name)
                }
            }

            else -> {
                error("Unexpected member type '${metaType.type}' for source '${expr.source}'.")
            }
        }
    }
    /**
     * These helpers encode values positionally, drop argument names and add no type checks.
     */
    private fun encodeArguments(expr: InvokeExpr) = expr.optionallyNamedArguments.map { encode(it.second) }
    private fun encodeActionValues(expr: SelectExpr) = expr.optionallyNamedActionValues.map { encode(it.second) }
    private fun encodeCreateArguments(expr: CreateExpr) = expr.optionallyNamedArguments.map { encode(it.second) }
}

/**
 * The leading dollar sign keeps these generated names apart from identifiers written in source.
 */
private const val name_for_statement_list = "\$_forStmtList"

/**
 * Holds the same text as the loop index local written by the for-loop lowering above.
 */
private const val name_for_statement_idx = "\$_forStmtIdx"

/**
 * Holds the same text as the local that a match stores its scrutinee in and that its value cases
 * read back.
 */
private const val name_match_expression_bind = "\$_matchExpr"
