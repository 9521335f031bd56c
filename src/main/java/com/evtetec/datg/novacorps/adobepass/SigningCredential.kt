package com.evtetec.datg.novacorps.adobepass

import java.io.InputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * The requestor's signing key and certificate, read from a PKCS12 store. The first entry holding a
 * private key is used; the stream is closed after reading. A store without one throws
 * IllegalArgumentException.
 */
class SigningCredential(pkcs12: InputStream, password: String) {

    val privateKey: PrivateKey
    val certificate: X509Certificate?

    init {
        val keyStore = KeyStore.getInstance("PKCS12")
        pkcs12.use { keyStore.load(it, password.toCharArray()) }

        val alias = keyStore.aliases().toList().firstOrNull { keyStore.isKeyEntry(it) }
                ?: throw IllegalArgumentException("No private key in the signing credential")
        privateKey = keyStore.getKey(alias, password.toCharArray()) as PrivateKey
        certificate = keyStore.getCertificate(alias) as? X509Certificate
    }
}
