package com.valrenia.npl.lang.runtime

enum class Operation {
    // binary - numerical
    ADD,
    CONCATENATE,
    SUBTRACT,
    MULTIPLY,
    DIVIDE,
    REMAINDER,

    // unary - numerical
    NEGATE,

    // unary - boolean
    NOT,

    // binary - boolean
    OR,
    AND,
    GT,
    LT,
    GE,
    LE,
}
