/*
 * Fetches remote A/B flag values through the Flagsmith Java client, which each instance builds
 * once from the environment key. Each getString call asks the client again, for the environment's
 * flags or for one identity's flags with the profile passed along.
 */
package com.ellera.ab.impl

import com.ellera.ab.ABProvider
import com.flagsmith.FlagsmithClient
import com.flagsmith.config.FlagsmithConfig

/** Flags of one identity from Flagsmith; its API URL comes from the setting astock.flagsmith.url. */
class FlagsmithAB(environmentKey: String, private val identity: String?) : ABProvider {

    /**
     * The system property overrides the base URI; TestPlugin points it at its local server.
     */
    private val client = FlagsmithClient.newBuilder()
        .setApiKey(environmentKey)
        .withConfiguration(
            FlagsmithConfig.newBuilder()
                .baseUri(System.getProperty("astock.flagsmith.url", "http://127.0.0.1:8901/api/v1/"))
                .build()
        )
        .build()

    override fun getString(key: String, profile: Map<String, Any>): String? {
        // A null or empty identity falls back to the environment flags, so the profile is then not
        // used.
        val flags = if (identity.isNullOrEmpty()) client.environmentFlags else client.getIdentityFlags(identity, profile)
        // AB.getABString turns a null result or a thrown error into the caller's default.
        return flags.getFeatureValue(key)?.toString()
    }

    override fun close() = client.close()
}
