/*
 * Reads the IDE's confirmation stamp for this plug-in and maps its prefix to a SupportStatus. An
 * activated result becomes BLACK_LIST when LicenseChecker.isAllowed returns true for the current
 * remote list, licensee name and licence id.
 */
package com.ellera.astock.license

import com.intellij.ui.LicensingFacade
import java.util.Base64

object LicenseHolder {

    /** The IDE's confirmation stamp for [PLUGIN_PRODUCT_CODE], with blacklisted licences refused. */
    fun license(): ALicenseResult {
        // Without a facade the status is NOT_SUPPORT; without a stamp it is NO_LICENSE.
        val facade = LicensingFacade.getInstance() ?: return ALicenseResult(SupportStatus.NOT_SUPPORT)
        val stamp = facade.getConfirmationStamp(PLUGIN_PRODUCT_CODE) ?: return ALicenseResult(SupportStatus.NO_LICENSE)
        val result = when {
            // A key is licenceId-licencePart-signature-certificate, the licence part being Base64 JSON.
            stamp.startsWith("key:") -> ALicenseResult(SupportStatus.KEY, licensePart(stamp.removePrefix("key:")))
            stamp.startsWith("stamp:") -> ALicenseResult(SupportStatus.STAMP)
            stamp.startsWith("eval:") -> ALicenseResult(SupportStatus.EVAL)
            else -> ALicenseResult(SupportStatus.NO_LICENSE, errorMsg = stamp)
        }
        if (result.isActivated() &&
            LicenseChecker.isAllowed(LicenseChecker.currentLicense(), result.licenseeName, result.licenseId)
        ) {
            // The blacklisted result is built from the status and result.data only.
            return ALicenseResult(SupportStatus.BLACK_LIST, result.data)
        }
        return result
    }

    private fun licensePart(key: String): String? = try {
        // Takes the second dash-separated part; a key with no second part, or one that fails to
        // decode, gives null.
        String(Base64.getMimeDecoder().decode(key.split("-")[1]))
    } catch (e: Exception) {
        null
    }
}
