/*
 * Signs strings with HMAC-SHA1 and converts bytes to and from Base64 without line wrapping, using
 * Android's Base64. The Base64 helpers turn null input or any exception into a logged null, while
 * generateSignature logs and rethrows, so callers must handle both a null result and an exception.
 */
package com.evtetec.datg.novacorps.adobepass

import com.evtetec.datg.groot.Groot
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object SignatureGenerator {

    private val signatureAlgorithm = "HmacSHA1"

    /*
   * This function will return decoded base64String
   */
    fun base64Decode(inData: String?): ByteArray? {
        if (inData == null) {
            return null
        }

        try {
            return android.util.Base64.decode(inData.toByteArray(), android.util.Base64.NO_WRAP)
        } catch (ex: Exception) {
            Groot.error("SignatureGenerator: error on base64 decode " + ex.message)
        }

        return null
    }

    /*
   * This function will return byte[] as base64 encoded String
   */
    fun base64Encode(inData: ByteArray?): String? {
        if (inData == null) {
            return null
        }

        try {
            return String(android.util.Base64.encode(inData, android.util.Base64.NO_WRAP))
        } catch (ex: Exception) {
            Groot.error("SignatureGenerator: error on base64 encode " + ex.message)
        }

        return null
    }

    fun generateSignature(key: String, inData: String): String? {
        try {
            // Key and data are turned into bytes with Kotlin's default UTF-8 charset, so both
            // sides of a signature check must use the same encoding.
            val signingKey = SecretKeySpec(key.toByteArray(), signatureAlgorithm)
            val mac = Mac.getInstance(signatureAlgorithm)
            mac.init(signingKey)

            return base64Encode(mac.doFinal(inData.toByteArray()))
        } catch (ex: Exception) {
            Groot.error("SignatureGenerator: error generating signature " + ex.message)
            throw ex
        }

    }
}
