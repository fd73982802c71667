lexer grammar NplLexer;

// The code names token types through NplLexer: the operator tables of AstBuilder, the party
// modifier and separators of AstVisitor, ErrorStrategy (SEMI) and Parser (ERROR_CHAR). Types follow
// the order below: first the reserved slots of this block, then the rules in their written order.
tokens { RESERVED1, RESERVED2, RESERVED3, RESERVED4, RESERVED5, RESERVED6, RESERVED7 }

// Keywords (8..48)
PACKAGE: 'package';
USE: 'use';
PROTOCOL: 'protocol';
PERMISSION: 'permission';
OBLIGATION: 'obligation';
FUNCTION: 'function';
NATIVE: 'native';
STRUCT: 'struct';
UNION: 'union';
ENUM: 'enum';
SYMBOL: 'symbol';
IDENTIFIER_KW: 'identifier';
NOTIFICATION: 'notification';
NOTIFY: 'notify';
RESUME: 'resume';
BECOME: 'become';
RETURN: 'return';
RETURNS: 'returns';
FOR: 'for';
IN: 'in';
VAR: 'var';
CONST: 'const';
INIT: 'init';
REQUIRE: 'require';
GUARD: 'guard';
STATE: 'state';
INITIAL: 'initial';
FINAL: 'final';
IF: 'if';
ELSE: 'else';
MATCH: 'match';
IS: 'is';
WITH: 'with';
COPY: 'copy';
THIS: 'this';
BEFORE: 'before';
AFTER: 'after';
OTHERWISE: 'otherwise';
PRIVATE: 'private';
VARARG: 'vararg';
OPTIONAL: 'optional';

BOOLEAN_LITERAL: 'true' | 'false'; // 49

WS: [ \t\r\n\f]+ -> skip; // 50

// Operators and punctuation (51..80)
AND: '&&';
OR: '||';
NE: '!=';
EQ: '==';
LE: '<=';
GE: '>=';
ARROW: '->';
ASSIGN: '=';
LPAREN: '(';
RPAREN: ')';
LBRACE: '{';
RBRACE: '}';
LBRACK: '[';
RBRACK: ']';
COMMA: ',';
DOT: '.';
SEMI: ';'; // 67
COLON: ':';
LT: '<';
GT: '>';
AT: '@';
PLUS: '+';
MINUS: '-';
DIV: '/';
MUL: '*'; // 75, also marks an external party
LINE_COMMENT: '//' ~[\r\n]* -> skip; // 76
NOT: '!';
PIPE: '|'; // 78, parties of which any one may act
AMP: '&'; // 79, parties that act together
REM: '%';

// Literals, names and comments (81..87)
DOC_COMMENT: '/**' .*? '*/';
TIME_LITERAL: DIGIT DIGIT DIGIT DIGIT '-' DIGIT DIGIT '-' DIGIT DIGIT 'T' DIGIT DIGIT ':' DIGIT DIGIT
    (':' DIGIT DIGIT ('.' DIGIT+)?)? ('Z' | [+-] DIGIT DIGIT ':' DIGIT DIGIT)? ('[' ~[\]\r\n]+ ']')?;
NUMBER_LITERAL: DIGIT+ ('.' DIGIT+)?;
TEXT_LITERAL: '"' (~["\\] | '\\' .)* '"';
PARTY_LITERAL: '\'' (~['\\\r\n] | '\\' .)* '\'';
IDENTIFIER: [a-zA-Z_] [a-zA-Z_0-9]*;
COMMENT: '/*' .*? '*/' -> skip; // after DOC_COMMENT, which wins on equal length

// Any character no other rule matches (88); Parser reports these before parsing
ERROR_CHAR: .;

fragment DIGIT: [0-9];
