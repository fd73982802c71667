parser grammar NplParser;

options { tokenVocab = NplLexer; }

@members {
    /** Set by buildParser; true runs the parser in quirks mode. */
    public boolean quirksMode = false;
}

// Files

root: packageStmt? useStmt* statement* EOF;

packageStmt: PACKAGE qualifiedName SEMI?;

useStmt: USE qualifiedName SEMI?;

qualifiedName: qualifiedIdentifier (DOT qualifiedIdentifier)*;

statement
    : protocolDecl
    | functionDecl
    | structDecl
    | unionDecl
    | enumDecl
    | symbolDecl
    | nplIdentifierDecl
    | notificationDecl
    | constDecl
    | topExprStmt
    ;

topExprStmt: expr SEMI;

docComment: DOC_COMMENT;

annotation: AT IDENTIFIER (LPAREN TEXT_LITERAL RPAREN)?;

// Declarations

protocolDecl
    : docComment? annotation* PROTOCOL partyList protocolIdentifier LPAREN memberTypedIdentifiers? RPAREN
      LBRACE (initDecl | requireStmt | stateDecl | memberDecl | actionDecl | functionDecl)* RBRACE SEMI?
    ;

partyList: LBRACK (party (COMMA party)* (COMMA observers)? | observers)? RBRACK;

observers: argumentNameIdentifier ASSIGN expr;

initDecl: INIT block SEMI?;

stateDecl: mod=(INITIAL | FINAL)? STATE stateIdentifier SEMI;

memberDecl: docComment? memberOptionallyTypedIdentifier ASSIGN expr SEMI;

actionDecl: permissionDecl | obligationDecl;

permissionDecl
    : docComment? annotation* PERMISSION actionHead timeRestriction? actionReturns? actionStates? actionBody SEMI?
    ;

obligationDecl
    : docComment? annotation* OBLIGATION actionHead timeBeforeRestriction actionReturns? actionStates? actionBody
      actionPunitive
    ;

actionHead: actionPartySpecifier actionIdentifier actionParams;

actionPartySpecifier: LBRACK party ((sep=PIPE party)+ | (sep=AMP party)+)? RBRACK;

actionParams: LPAREN typedIdentifiers? RPAREN;

timeRestriction: timeIntervalRestriction | timeBeforeRestriction | timeAfterRestriction;

timeIntervalRestriction: AFTER startTime=expr BEFORE endTime=expr;

timeBeforeRestriction: BEFORE endTime=expr;

timeAfterRestriction: AFTER startTime=expr;

actionReturns: RETURNS typeExpr;

actionStates: PIPE stateIdentifier (COMMA stateIdentifier)*;

actionBody: LBRACE updateStatement* RBRACE;

actionPunitive: OTHERWISE becomeStmt;

// A block body needs no arrow; a native function has no body.
functionDecl
    : docComment? annotation* NATIVE? FUNCTION templateParameters? (receiverTypeExpr=typeExpr DOT)? functionIdentifier
      paramList (RETURNS returnTypeExpr=typeExpr)? ({_input.LA(1) == LBRACE}? expr SEMI? | ARROW expr SEMI | SEMI)
    ;

paramList: LPAREN typedIdentifiers? RPAREN;

structDecl
    : docComment? annotation* STRUCT structIdentifier templateParameters? LBRACE (typedIdentifiers COMMA?)? RBRACE SEMI?
    ;

unionDecl
    : docComment? annotation* UNION unionIdentifier templateParameters? LBRACE typeExprList RBRACE SEMI?
    ;

enumDecl
    : docComment? annotation* ENUM enumIdentifier LBRACE enumVariantIdentifiers COMMA? RBRACE SEMI?
    ;

enumVariantIdentifiers: enumVariantIdentifier (COMMA enumVariantIdentifier)*;

symbolDecl: docComment? annotation* SYMBOL symbolIdentifier SEMI;

nplIdentifierDecl: docComment? annotation* IDENTIFIER_KW nplIdentifier SEMI;

notificationDecl: docComment? annotation* NOTIFICATION notificationIdentifier paramList RETURNS typeExpr SEMI;

constDecl: docComment? CONST optionallyTypedIdentifier ASSIGN constantLiteral SEMI;

// Typed names

typedIdentifiers: typedIdentifier (COMMA typedIdentifier)*;

typedIdentifier: qualifier* variableIdentifier COLON typeExpr;

optionallyTypedIdentifier: qualifier* variableIdentifier (COLON typeExpr)?;

memberTypedIdentifiers: memberTypedIdentifier (COMMA memberTypedIdentifier)*;

memberTypedIdentifier: typedIdentifier;

memberOptionallyTypedIdentifier: optionallyTypedIdentifier;

qualifier: VAR | PRIVATE | VARARG | OPTIONAL;

templateParameters: LT typeIdentifier (COMMA typeIdentifier)* GT;

typeParameters: LT typeExprList GT;

typeExprList: typeExpr (COMMA typeExpr)*;

typeExpr
    : outer=typeIdentifier DOT inner=typeIdentifier # derivedTypeExpr
    | typeIdentifier typeParameters?                # simpleTypeExpr
    | LPAREN typeExprList? RPAREN ARROW typeExpr    # functionTypeExpr
    ;

// Statements

block: LBRACE updateStatement* RBRACE;

// An assignment also matches a declaration without var and type; listed first, it wins.
updateStatement
    : variableBinding
    | propertyBinding
    | memberBinding
    | variableDecl
    | becomeStmt
    | notifyStmt
    | returnStmt
    | forStmt
    | requireStmt
    | exprStmt
    ;

variableDecl: optionallyTypedIdentifier ASSIGN expr SEMI;

variableBinding: variableIdentifier ASSIGN expr SEMI;

propertyBinding: THIS DOT thisMemberIdentifier ASSIGN expr SEMI;

memberBinding: variableIdentifier (DOT fieldIdentifier)+ ASSIGN expr SEMI;

becomeStmt: BECOME stateIdentifier SEMI;

notifyStmt: NOTIFY notificationIdentifier LPAREN exprList? RPAREN (RESUME resumeIdentifier)? SEMI;

returnStmt: RETURN expr? SEMI;

forStmt: FOR LPAREN forStmtElemDecl RPAREN forBody=block;

forStmtElemDecl: forStmtElemIdentifier IN forIterable=expr;

requireStmt: (REQUIRE | GUARD) LPAREN expr (COMMA TEXT_LITERAL)? RPAREN SEMI;

// An expression that ends with a block, such as an if, needs no semicolon.
exprStmt: expr (SEMI | {_input.LT(-1).getType() == RBRACE}?);

// Expressions

expr
    : expr primaryTail                                                            # tailExpr
    | expr invokeExpr                                                             # evaluateExpr
    | constantLiteral                                                             # literalExpr
    | prefix=(MINUS | NOT) expr                                                   # unaryOp
    | expr bop=(MUL | DIV | REM) expr                                             # binaryOp
    | expr bop=(PLUS | MINUS) expr                                                # binaryOp
    | expr bop=(LT | GT | LE | GE) expr                                           # binaryOp
    | expr bop=(EQ | NE) expr                                                     # binaryOp
    | expr bop=AND expr                                                           # binaryOp
    | expr bop=OR expr                                                            # binaryOp
    | LPAREN expr RPAREN                                                          # parenExpr
    | functionIdentifier typeParameters? LPAREN namedOrUnnamedExprList? RPAREN    # callExpr
    | protocolIdentifier LBRACK namedOrUnnamedPartyList? RBRACK
      LPAREN namedOrUnnamedExprList? RPAREN                                       # createExpr
    | IF LPAREN condition=expr RPAREN consequent=expr (ELSE alternate=expr)?      # ifExpr
    | MATCH LPAREN expr RPAREN LBRACE matchCase* RBRACE                           # matchExpr
    | THIS                                                                        # thisExpr
    | IDENTIFIER                                                                  # identifier
    | lambdaLiteral                                                               # lambdaExpr
    | block                                                                       # blockExpr
    ;

primaryTail: withExpr | selectExpr | memberExpr;

// The with form is the older one; the copy form replaces it.
withExpr
    : DOT COPY LPAREN structCopyNamedExprList RPAREN
    | WITH LPAREN withNamedExprList RPAREN
    ;

structCopyNamedExprList: (structCopyNamedExpr (COMMA structCopyNamedExpr)*)?;

structCopyNamedExpr: structCopyFieldIdentifier ASSIGN expr;

withNamedExprList: withNamedExpr (COMMA withNamedExpr)*;

withNamedExpr: fieldIdentifier ASSIGN expr;

selectExpr: DOT actionIdentifier LBRACK namedOrUnnamedPartyList? RBRACK LPAREN namedOrUnnamedExprList? RPAREN;

memberExpr: DOT fieldIdentifier;

invokeExpr: LPAREN namedOrUnnamedExprList? RPAREN;

matchCase: (matchCaseExpression | ELSE) ARROW expr SEMI?;

matchCaseExpression: isExpr | expr;

isExpr: IS typeExpr;

exprList: expr (COMMA expr)*;

namedExpr: fieldIdentifier ASSIGN expr;

namedOrUnnamedExprList: (namedExpr | expr) (COMMA (namedExpr | expr))*;

party: mod=MUL? (IDENTIFIER | partyLiteral);

namedParty: fieldIdentifier ASSIGN (IDENTIFIER | partyLiteral);

namedOrUnnamedPartyList
    : (party | namedParty) (COMMA (party | namedParty))* (COMMA observers)?
    | observers
    ;

// Literals

constantLiteral: textLiteral | numberLiteral | booleanLiteral | timeLiteral | partyLiteral;

textLiteral: TEXT_LITERAL;

numberLiteral: MINUS? NUMBER_LITERAL;

booleanLiteral: BOOLEAN_LITERAL;

timeLiteral: TIME_LITERAL;

partyLiteral: PARTY_LITERAL;

lambdaLiteral: FUNCTION paramList RETURNS typeExpr ARROW expr;

// Names

qualifiedIdentifier: IDENTIFIER;

functionIdentifier: IDENTIFIER;

notificationIdentifier: IDENTIFIER;

resumeIdentifier: IDENTIFIER;

typeIdentifier: IDENTIFIER;

symbolIdentifier: IDENTIFIER;

protocolIdentifier: IDENTIFIER;

stateIdentifier: IDENTIFIER;

actionIdentifier: IDENTIFIER;

structIdentifier: IDENTIFIER;

fieldIdentifier: IDENTIFIER;

structCopyFieldIdentifier: IDENTIFIER;

thisMemberIdentifier: IDENTIFIER;

variableIdentifier: IDENTIFIER;

unionIdentifier: IDENTIFIER;

nplIdentifier: IDENTIFIER;

enumIdentifier: IDENTIFIER;

enumVariantIdentifier: IDENTIFIER;

forStmtElemIdentifier: IDENTIFIER;

// Only the name observers opens the observers entry of a party list.
argumentNameIdentifier: {_input.LT(1).getText().equals("observers")}? IDENTIFIER;
