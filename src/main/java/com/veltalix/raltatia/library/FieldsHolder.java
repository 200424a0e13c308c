package com.veltalix.raltatia.library;

/**
 * Whether the shown measurement fields were filled in since the app started; Main clears it.
 */
final class FieldsHolder {

    static boolean initialized = false;
}
