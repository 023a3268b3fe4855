/*
 * Holds the parser and listener of one pending request so the answer is parsed into the type that
 * listener expects.
 */
package com.zenratec.util.connection.manager;

class CoupleParserListener<R> {
    final ResponseParser<R> parser;
    final ResponseListener<R> listener;

    CoupleParserListener(final ResponseParser<R> parser, final ResponseListener<R> listener) {
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "{" + parser + " <> " + listener + "}";
    }

}
