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
    private val cache = mutableMapOf<String, String?>()

    fun init(provider: ABProvider, debug: Boolean) {
        this.provider?.close()
        this.provider = provider
        this.debug = debug
        cache.clear()
    }

    fun setProfile(profile: Map<String, Any>) {
        this.profile = profile
    }

    /** With fromCache, a key fetched before is answered from memory; a failed fetch gives defaultValue. */
    fun getABString(key: String, defaultValue: String?, fromCache: Boolean): String? {
        if (fromCache && key in cache) return cache[key] ?: defaultValue
        val value = try {
            provider?.getString(key, profile)
        } catch (e: Exception) {
            if (debug) e.printStackTrace()
            null
        }
        cache[key] = value
        return value ?: defaultValue
    }

    fun destroy() {
        provider?.close()
        provider = null
        cache.clear()
    }
}
