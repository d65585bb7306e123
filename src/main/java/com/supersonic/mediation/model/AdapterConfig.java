package com.supersonic.mediation.model;

/**
 * A provider adapter's configuration, held by AbstractProviderAdapter; no caller reads any of its
 * members.
 */
public class AdapterConfig {
}
