/*
 * Generates an RSA key ring at run time, protected by a password, and builds armored OpenPGP
 * messages with it. The constructor creates one key pair and turns it into a secret ring and an
 * armored secret and public ring. encrypt() then writes an encrypted packet for another TestPgp's
 * key that holds a one-pass signature header, the literal data and the signature. The signature
 * can be left out or made over altered data.
 */
package com.meltarix.portal.pgp

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Date
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.bcpg.HashAlgorithmTags.SHA1
import org.bouncycastle.bcpg.HashAlgorithmTags.SHA256
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_GENERAL
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags.AES_256
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters
import org.bouncycastle.openpgp.*
import org.bouncycastle.openpgp.operator.bc.*

/** A key pair made at run time, opened by [password], and messages it signs. */
class TestPgp(userId: String, private val password: String) {
    // This RSA generator makes 1024-bit keys with public exponent 65537 and prime certainty 12.
    private val rsa = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), SecureRandom(), 1024, 12)) }
    private val sha1 = BcPGPDigestCalculatorProvider().get(SHA1)
    // The ring has a single master key, used both to sign and to receive messages. Its secret part
    // is encrypted with AES-256 under the password, using a SHA-1 checksum.
    private val rings = PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()),
        userId, sha1, null, null, BcPGPContentSignerBuilder(RSA_GENERAL, SHA256), BcPBESecretKeyEncryptorBuilder(AES_256, sha1).build(password.toCharArray()))
    val secretRing: PGPSecretKeyRing = rings.generateSecretKeyRing()
    val armoredSecret = PgpEngine.armor(secretRing.encoded)
    val armoredPublic = PgpEngine.armor(rings.generatePublicKeyRing().encoded)

    /** An armored message to [to]; signed unless [signed] is false, over other data when [tamper]. */
    fun encrypt(text: String, to: TestPgp, signed: Boolean = true, tamper: Boolean = false): ByteArray {
        val body = text.toByteArray()
        val out = ByteArrayOutputStream()
        val encryptor = PGPEncryptedDataGenerator(BcPGPDataEncryptorBuilder(AES_256).setWithIntegrityPacket(true))
        // The recipient's public key is taken from its secret ring, so encryption needs the
        // recipient's TestPgp object.
        encryptor.addMethod(BcPublicKeyKeyEncryptionMethodGenerator(to.secretRing.publicKey))
        val signer = PGPSignatureGenerator(BcPGPContentSignerBuilder(RSA_GENERAL, SHA256))
        // The private key is unlocked with this instance's own password each time a message is
        // built.
        signer.init(PGPSignature.BINARY_DOCUMENT, secretRing.secretKey.extractPrivateKey(
            BcPBESecretKeyDecryptorBuilder(BcPGPDigestCalculatorProvider()).build(password.toCharArray())))
        // The nested use blocks close the encrypted stream before the armor stream, so out holds
        // the complete armored message by the time it is read.
        ArmoredOutputStream(out).use { armor ->
            encryptor.open(armor, ByteArray(4096)).use { enc ->
                if (signed) signer.generateOnePassVersion(false).encode(enc)
                PGPLiteralDataGenerator().open(enc, PGPLiteralData.BINARY, "", body.size.toLong(), Date()).use { it.write(body) }
                // With tamper set, the signature covers the body with one extra byte, which no
                // longer matches the literal data written above. When the message is unsigned, the
                // signer is fed but never used.
                signer.update(if (tamper) body + 1 else body)
                // The signature packet follows the literal data, closing the one-pass structure
                // that was opened above.
                if (signed) signer.generate().encode(enc)
            }
        }
        return out.toByteArray()
    }
}
