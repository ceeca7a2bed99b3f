package unnamed;

/**
 * The token kinds of the Java source parser. A kind is the index of its entry in tokenImage:
 * 0 is the end of input, 1 to 8 the input that the token manager skips or keeps aside (blanks
 * and comments; a documentation comment is kept in TokenManager.definitionToken), 9 to 17 are not
 * used, 18 to 70 the keywords, 71 to 81 the literals and names, 82 to 129 the separators and
 * operators. The kinds in angle brackets are matched by pattern; 72 to 74, 76, 80 and 81 only
 * name parts of those patterns and are never returned.
 */
public interface ParserListener {

    /**
     * Each constant must equal the position of its entry in tokenImage, e.g. tokenImage[79] is
     * "<IDENTIFIER>". Inserting or removing an entry shifts every kind after it.
     */
    int EOF = 0;

    /**
     * Falls in the range 1 to 8 that the token manager skips or keeps aside. A documentation
     * comment is kept in TokenManager.definitionToken.
     */
    int FORMAL_COMMENT = 7;

    /**
     * 72 to 74 only name parts of this pattern and are never returned as kinds.
     */
    int INTEGER_LITERAL = 71;

    /**
     * 76 only names the exponent part of this pattern.
     */
    int FLOATING_POINT_LITERAL = 75;

    /**
     * A character or string literal that does not end raises ParserException.
     */
    int CHARACTER_LITERAL = 77;

    int STRING_LITERAL = 78;

    /**
     * 80 and 81 only name the letter and digit parts of this pattern.
     */
    int IDENTIFIER = 79;

    /**
     * The text of each kind as error messages show it: a keyword or operator in quotes, a pattern
     * in angle brackets.
     */
    String[] tokenImage = {
        "<EOF>", // 0
        "\" \"", // 1
        "\"\\t\"", // 2
        "\"\\n\"", // 3
        "\"\\r\"", // 4
        "\"\\f\"", // 5
        "<SINGLE_LINE_COMMENT>", // 6
        "<FORMAL_COMMENT>", // 7
        "<MULTI_LINE_COMMENT>", // 8
        "<UNUSED_9>", // 9
        "<UNUSED_10>", // 10
        "<UNUSED_11>", // 11
        "<UNUSED_12>", // 12
        "<UNUSED_13>", // 13
        "<UNUSED_14>", // 14
        "<UNUSED_15>", // 15
        "<UNUSED_16>", // 16
        "<UNUSED_17>", // 17
        "\"abstract\"", // 18
        "\"boolean\"", // 19
        "\"break\"", // 20
        "\"byte\"", // 21
        "\"case\"", // 22
        "\"catch\"", // 23
        "\"char\"", // 24
        "\"class\"", // 25
        "\"const\"", // 26
        "\"continue\"", // 27
        "\"default\"", // 28
        "\"do\"", // 29
        "\"double\"", // 30
        "\"else\"", // 31
        "\"enum\"", // 32
        "\"extends\"", // 33
        "\"false\"", // 34
        "\"final\"", // 35
        "\"finally\"", // 36
        "\"float\"", // 37
        "\"for\"", // 38
        "\"goto\"", // 39
        "\"if\"", // 40
        "\"assert\"", // 41
        "\"implements\"", // 42
        "\"import\"", // 43
        "\"instanceof\"", // 44
        "\"int\"", // 45
        "\"interface\"", // 46
        "\"long\"", // 47
        "\"native\"", // 48
        "\"new\"", // 49
        "\"null\"", // 50
        "\"package\"", // 51
        "\"private\"", // 52
        "\"protected\"", // 53
        "\"public\"", // 54
        "\"return\"", // 55
        "\"short\"", // 56
        "\"static\"", // 57
        "\"super\"", // 58
        "\"switch\"", // 59
        "\"synchronized\"", // 60
        "\"this\"", // 61
        "\"throw\"", // 62
        "\"throws\"", // 63
        "\"transient\"", // 64
        "\"true\"", // 65
        "\"try\"", // 66
        "\"void\"", // 67
        "\"volatile\"", // 68
        "\"while\"", // 69
        "\"strictfp\"", // 70
        "<INTEGER_LITERAL>", // 71
        "<DECIMAL_LITERAL>", // 72
        "<HEX_LITERAL>", // 73
        "<OCTAL_LITERAL>", // 74
        "<FLOATING_POINT_LITERAL>", // 75
        "<EXPONENT>", // 76
        "<CHARACTER_LITERAL>", // 77
        "<STRING_LITERAL>", // 78
        "<IDENTIFIER>", // 79
        "<LETTER>", // 80
        "<DIGIT>", // 81
        "\"(\"", // 82
        "\")\"", // 83
        "\"{\"", // 84
        "\"}\"", // 85
        "\"[\"", // 86
        "\"]\"", // 87
        "\";\"", // 88
        "\",\"", // 89
        "\".\"", // 90
        "\"...\"", // 91
        "\"@\"", // 92
        "\"=\"", // 93
        "\">\"", // 94
        "\"<\"", // 95
        "\"!\"", // 96
        "\"~\"", // 97
        "\"?\"", // 98
        "\":\"", // 99
        "\"==\"", // 100
        "\"<=\"", // 101
        "\">=\"", // 102
        "\"!=\"", // 103
        "\"||\"", // 104
        "\"&&\"", // 105
        "\"++\"", // 106
        "\"--\"", // 107
        "\"+\"", // 108
        "\"-\"", // 109
        "\"*\"", // 110
        "\"/\"", // 111
        "\"&\"", // 112
        "\"|\"", // 113
        "\"^\"", // 114
        "\"%\"", // 115
        "\"<<\"", // 116
        "\">>\"", // 117
        "\">>>\"", // 118
        "\"+=\"", // 119
        "\"-=\"", // 120
        "\"*=\"", // 121
        "\"/=\"", // 122
        "\"&=\"", // 123
        "\"|=\"", // 124
        "\"^=\"", // 125
        "\"%=\"", // 126
        "\"<<=\"", // 127
        "\">>=\"", // 128
        "\">>>=\"" // 129
    };
}
