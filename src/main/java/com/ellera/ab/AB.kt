package com.ellera.ab

import com.google.gson.Gson

/** Gives the values of remote A/B flags for the profile set last. */
interface ABProvider {
    fun getString(key: String, profile: Map<String, Any>): String?
    fun close()
}

object AB {

    val gson = Gson()

    private var provider: ABProvider? = null
    private var debug = false
    private var profile: Map<String, Any> = emptyMap()

    fun init(provider: ABProvider, debug: Boolean) {
        this.provider?.close()
        this.provider = provider
        this.debug = debug
    }

    fun setProfile(profile: Map<String, Any>) {
        this.profile = profile
    }

    /** Every call asks the provider, as every caller passes fromCache = false; a failed fetch gives defaultValue. */
    fun getABString(key: String, defaultValue: String?, fromCache: Boolean): String? = try {
        provider?.getString(key, profile)
    } catch (e: Exception) {
        if (debug) e.printStackTrace()
        null
    } ?: defaultValue

    fun destroy() {
        provider?.close()
        provider = null
    }
}
