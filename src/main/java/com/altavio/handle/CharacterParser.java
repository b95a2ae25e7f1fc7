package com.altavio.handle;

/** Shared parser of Chinese characters for the letter index (one instance). */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }
}
