package com.valvozo.android.storage;

/**
 * A store of the SDK's graph that its present parts do not use yet.
 */
public class PersistentStore {
}
