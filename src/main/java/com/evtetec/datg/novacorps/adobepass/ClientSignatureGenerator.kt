package com.evtetec.datg.novacorps.adobepass

import java.security.Signature

/**
 * Signs the requestor id with the requestor's private key (SHA-256 with the key's algorithm); the
 * signature is sent base64 encoded with setRequestor.
 */
class ClientSignatureGenerator(private val credential: SigningCredential) {

    fun generateSignature(requestorId: String): String {
        val algorithm = when (credential.privateKey.algorithm) {
            "EC" -> "SHA256withECDSA"
            else -> "SHA256with${credential.privateKey.algorithm}"
        }
        val signature = Signature.getInstance(algorithm)
        signature.initSign(credential.privateKey)
        signature.update(requestorId.toByteArray(Charsets.UTF_8))
        return SignatureGenerator.base64Encode(signature.sign())
                ?: throw IllegalStateException("Could not encode the requestor signature")
    }
}
