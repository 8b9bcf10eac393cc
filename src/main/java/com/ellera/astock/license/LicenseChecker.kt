/*
 * Checks a license owner name, a license id and this machine's installation id against a
 * blocklist. The remote list is fetched through AbConfigs at most once per cache window.
 * currentLicense supplies the config that callers then pass to isAllowed. With no remote config,
 * only the owner name is checked, against the built-in list.
 */
package com.ellera.astock.license

import com.ellera.astock.abconfig.AbConfigs
import com.ellera.astock.hotfix.BlackListConfig
import com.ellera.strings.StringDecryptor
import com.intellij.openapi.application.PermanentInstallationID
import java.time.Instant

/**
 * 许可证黑名单校验。远程黑名单配置按 [CACHE_SECONDS] 秒缓存。
 */
object LicenseChecker {

    private const val CACHE_SECONDS = 60L

    private var cachedLicense: BlackListConfig? = null
    /**
     * Epoch seconds of the last reload; zero means nothing has been loaded yet.
     */
    private var lastCheckedTime: Long = 0

    /** 远程黑名单不可用时用于比对授权方名称的内置列表。 */
    private val defaultOwners: List<String> = listOf(StringDecryptor.decrypt(byteArrayOf(), byteArrayOf()))

    fun currentLicense(): BlackListConfig? {
        val now = Instant.now().epochSecond
        // 首次调用、缓存过期或系统时间回拨时重新加载
        if (
            lastCheckedTime == 0L ||
            now - lastCheckedTime > CACHE_SECONDS ||
            now < lastCheckedTime
        ) {
            // The timestamp is set even when loadBlackList returns null, so a failed load is not
            // retried until the window passes: loaded at t=1000, the next reload happens on a call
            // at t=1061 or later.
            lastCheckedTime = now
            cachedLicense = AbConfigs.loadBlackList()
        }
        return cachedLicense
    }

    /** @see BlackListConfig */
    fun isAllowed(
        currentLicense: BlackListConfig?,
        owner: String?,
        licenseId: String?,
    ): Boolean {
        if (currentLicense == null) {
            // 远程黑名单不可用：仅与内置列表比对。
            return owner in defaultOwners
        }
        // 黑名单规则仅匹配显式列出的授权方名称、授权 id 或机器 id。
        return owner in currentLicense.licenseNames ||
                licenseId in currentLicense.licenseIds ||
                PermanentInstallationID.get() in currentLicense.machineIds
    }
}
