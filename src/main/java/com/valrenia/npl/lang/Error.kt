/*
 * Each function turns its arguments into one fixed English sentence by string interpolation and
 * returns it. No state is kept between calls, so the functions can be called in any order.
 * Arguments are inserted exactly as given, with no escaping or trimming, so a name that contains a
 * quote prints it inside the quoted span. Most messages wrap names and types in single quotes, but
 * several in the @api and functional-type group print them bare. List arguments are joined with
 * plain commas, except in annotationOnlyAllowedOn, which uses the package's Collection format
 * extension.
 */
package com.valrenia.npl.lang

/**
 * Builds compiler diagnostic message text only; callers attach codes and source positions.
 */
object Error {
    /**
     * The name is inserted verbatim, so for example x yields Unresolved reference 'x'.
     */
    fun unresolvedReference(name: String): String = "Unresolved reference '$name'"

    /**
     * Parameter order is expected then actual, but the message prints actual first.
     */
    fun callSiteTypeMismatch(
        expected: String,
        actual: String,
    ): String = "Provided argument type '$actual' does not match expected '$expected'"

    /**
     * Like callSiteTypeMismatch, takes expected first and prints actual first.
     */
    fun valueBindingTypeMismatch(
        expected: String,
        actual: String,
    ): String = "Attempt to bind value of type '$actual' to type '$expected'"

    /**
     * Only the actual type is a parameter; 'Boolean' is fixed in the text, and the wording names
     * an if condition specifically.
     */
    fun conditionNotBoolean(actual: String): String =
        "If condition must be of type 'Boolean' but is '$actual' instead"

    /**
     * Takes expected first and prints actual first, as the other mismatch messages do.
     */
    fun unexpectedReturnType(
        expected: String,
        actual: String,
    ): String = "Unexpected return type '$actual', expected '$expected'"

    /**
     * Example: name s and actual Number give 's' must be a state but is 'Number' instead.
     */
    fun notAState(
        name: String,
        actual: String,
    ): String = "'$name' must be a state but is '$actual' instead"

    /**
     * Same shape as notAState, with party in place of state; the name comes first in both the
     * parameters and the text.
     */
    fun notAParty(
        name: String,
        actual: String,
    ): String = "'$name' must be a party but is '$actual' instead"

    /**
     * Only the type of the invoked value is passed, so the message does not name the callee.
     */
    fun notAProtocol(actual: String): String = "Attempt to invoke '$actual' as a protocol construction"

    /**
     * Unlike most messages here, the single argument is a function name rather than a type.
     */
    fun notAFunction(functionName: String): String = "Attempt to call '$functionName', not a function"

    /**
     * Both name and type are quoted, and the name prints first, as passed.
     */
    fun notANotification(
        name: String,
        type: String,
    ): String = "Attempt to notify '$name' of type '$type', not a notification"

    fun notAResumeAction(name: String): String = "Attempt to resume with '$name', but should be an action"

    /**
     * The type passed is the one the single argument is required to have, not the type that was
     * found.
     */
    fun notResumeArguments(type: String): String =
        "Resume action must have a single argument of type '$type'"

    /**
     * An empty list yields the message with nothing after the colon.
     */
    fun resumeActionPartiesMissing(parties: List<String>): String =
        "Resume action should list at least parties: ${parties.joinToString(", ")}"

    fun notThisProtocolParty(party: String): String =
        "Party '$party' not present in protocol header"

    /**
     * The action name prints before the receiver type, matching the parameter order.
     */
    fun selectOnNonProtocol(
        actionName: String,
        receiverType: String,
    ): String = "Cannot invoke '$actionName' on type '$receiverType'"

    fun unaryOperatorTypeMismatch(
        operator: String,
        type: String,
    ): String = "Operator '$operator' cannot operate on operand of type '$type'"

    /**
     * Operand types print in the order given, so callers must pass them in operand order.
     */
    fun binaryOperatorTypeMismatch(
        operator: String,
        firstType: String,
        secondType: String,
    ): String =
        "Operator '$operator' cannot operate on operands of types '$firstType', '$secondType'"

    /**
     * Takes only the actual type; the keyword with is quoted inside the fixed text.
     */
    fun withOnNonStruct(actual: String): String = "Attempt to use 'with' on '$actual'"

    fun notificationOutsideAction(): String =
        "Notification statement occurs outside of protocol action"

    fun reassigningConstant(name: String): String = "Re-assigning immutable constant '$name'"

    /**
     * Unlike most messages here, this text ends with a period.
     */
    fun missingDeadline(): String = "Obligation must specify a deadline."

    /**
     * The required type DateTime is fixed in the text and printed unquoted, while the actual type
     * is quoted.
     */
    fun timeConstraintNotADate(type: String): String =
        "Time-constraint must be of type DateTime, but is of type '$type'"

    fun memberIsPrivate(memberName: String): String = "'$memberName' is private"

    /**
     * Parent type is printed first, then the nested union subtype.
     */
    fun nestedUnion(
        parentType: String,
        childType: String,
    ): String = "Union '$parentType' subtype '$childType' is union"

    fun matchOnNonUnion(actualType: String): String = "Match on non-union type '$actualType'"

    /**
     * This and the other no-argument messages return the same text on every call, so they carry no
     * detail about the offending code.
     */
    fun illegalMatchExpression(): String = "Illegal match expression for matched type."

    fun missingElseBranch(): String = "Missing 'else' branch."

    /**
     * Neither exclusive-action message takes party names, so the text cannot say which party broke
     * the rule.
     */
    fun onlySingleExternalPartyAllowed(): String =
        "Only single external party is allowed for exclusive actions."

    fun mixingExternalPartiesParties(): String =
        "Mixing external parties and parties is illegal for exclusive actions."

    fun duplicateElseBranch(): String = "Duplicate else branch."

    fun unreachableElseBranch(): String = "Unreachable else branch."

    /**
     * The branch description is inserted between quotes exactly as the caller renders it.
     */
    fun branchAfterElseBranch(branchDescription: String): String =
        "Branch '$branchDescription' after else is unreachable."

    fun duplicateBranch(branchDescription: String): String =
        "Duplicate branch '$branchDescription' is unreachable."

    /**
     * Shares its quoting with branchAfterElseBranch and duplicateBranch, so the three branch
     * messages read alike.
     */
    fun invalidBranch(branchDescription: String): String =
        "Branch '$branchDescription' is invalid for the matched value."

    /**
     * An empty collection leaves the quoted list blank, so callers should pass at least one type.
     */
    fun missingCasesInMatchExpression(types: Collection<String>): String =
        "Match statement cannot be used as expression when case(s) ${
            types.joinToString { "'$it'" }
        } are not handled."

    fun illegalProtocolFunctionCall(): String =
        "Functions on protocols can only be invoked from within the enclosing protocol"

    /**
     * No return type is declared; String is inferred from the template, as for the later functions
     * that also omit it.
     */
    fun duplicateGuardMessage(msg: String) = "Duplicate guard message '$msg'"

    fun unexpectedReturnStatement(): String = "Unexpected return statement"

    fun missingReturnStatement(): String = "Missing return statement"

    fun unresolvedImport(name: String): String = "Unresolved import '$name'"

    /**
     * Points users to 'package' and 'use' in place of the dropped require statement.
     */
    fun requireNotSupported(): String =
        "Require statement no longer supported, use 'package' & 'use' instead"

    fun notAType(name: String): String = "'$name' does not name a type"

    /**
     * The '@' is added here, so pass the bare annotation name.
     */
    fun unknownAnnotation(name: String) = "Unknown annotation '@$name'"

    /**
     * Uses format(), so each allowed element is single-quoted and comma-separated.
     */
    fun annotationOnlyAllowedOn(
        name: String,
        allowedOn: List<String>,
    ) = "Annotation '$name' only allowed on: ${allowedOn.format()}"

    /**
     * The annotation name is quoted, but elementName is printed without quotes.
     */
    fun annotationElementNotSupported(
        name: String,
        elementName: String,
    ) = "Annotation '$name' not supported on $elementName"

    fun annotationAlreadyPresent(name: String) = "Annotation '$name' is already present"

    /**
     * Parameter name is printed before the action name.
     */
    fun publicParameterContainsFunctional(
        actionName: String,
        parameterName: String,
    ) =
        "Parameter $parameterName of @api action $actionName contains functional type"

    fun publicReturnTypeContainsFunctional(actionName: String) =
        "Return value of @api $actionName contains functional type"

    /**
     * Parameter name is printed before the protocol name.
     */
    fun publicProtocolConstructorContainsFunctional(
        protocolName: String,
        parameterName: String,
    ) = "Parameter $parameterName of @api protocol $protocolName contains functional type"

    /**
     * Field name is printed before the protocol name.
     */
    fun protocolFieldContainsFunctional(
        protocolName: String,
        fieldName: String,
    ) = "Field $fieldName of protocol $protocolName contains functional type"

    fun duplicateRequireMessage(msg: String) = "Duplicate require message '$msg'"

    /**
     * Uses the same wording as publicReturnTypeContainsFunctional but says party type;
     * declarationName is unquoted.
     */
    fun publicReturnTypeContainsParty(declarationName: String) =
        "Return value of @api $declarationName contains party type"

    /**
     * Parameters are notificationName then fieldName, but the field name prints first.
     */
    fun notificationFieldContainsFunctional(
        notificationName: String,
        fieldName: String,
    ) = "Field $fieldName of notification $notificationName contains functional type"

    fun illegalApiExternalParty(name: String) = "External party '$name' is not allowed on @api actions"

    fun illegalNplContribProtocolDecl(name: String) = "Protocol '$name' is not allowed in an NPL contrib library"

    fun illegalMemberAssignment(name: String) = "Illegal assignment to a member of '$name'"

    fun staticMemberAccess(name: String) = "Static member '$name' cannot be accessed on an instance"

    fun uninitializedVariable(name: String) = "Variable '$name' is not initialized"

    fun unexpectedType(type: String) = "Unexpected type '$type' in type declaration"

    /**
     * Example: declaration Result, expected 2 and actual 1 give Union 'Result' expects 2 template
     * parameter(s) but has 1. The sizes are not compared here, so equal values still produce the
     * text.
     */
    fun unionTemplateTypesSize(
        declarationName: String,
        expectedSize: Int,
        actualSize: Int,
    ) = "Union '$declarationName' expects $expectedSize template parameter(s) but has $actualSize"

    /**
     * A null name drops the quoted part: null gives Cannot infer the type, while x gives Cannot
     * infer the type of 'x'.
     */
    fun typeInferenceError(name: String?) =
        if (name != null) "Cannot infer the type of '$name'" else "Cannot infer the type"

    fun unknownMember(memberName: String) = "Unknown member '$memberName'"

    /**
     * The provided type is quoted; the word iterable in the text names no particular type.
     */
    fun invalidForIterableType(providedType: String) =
        "For loop requires an iterable, but '$providedType' was provided"

    fun resumeActionNotAccessibleForAllTriggeringParties() =
        "Resume action is not accessible for all parties that can trigger it"

    /**
     * The argument name is quoted as given, so it should be passed without its surrounding syntax.
     */
    fun unknownNamedArgument(argumentName: String) = "Unknown named argument '$argumentName'"

    fun missingPackageStatement() = "Missing package statement"

    fun missingPrimaryTailExpr() = "Missing member, select or with expression"

    /**
     * Covers require statements that follow other statements; the init-block case has its own
     * message in the next function.
     */
    fun disallowedOutOfOrderRequirements() = "Require statements must come before all other statements"

    /**
     * Takes no arguments, so the text does not say which protocol's init block held the require.
     */
    fun disallowedProtocolInitBlockRequirements() = "Require statements are not allowed in the init block"
}
