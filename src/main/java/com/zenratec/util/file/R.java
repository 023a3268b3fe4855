package com.zenratec.util.file;

/**
 * Automatically generated file. DO NOT MODIFY
 *
 */
public final class R {
    private R() {}
}
