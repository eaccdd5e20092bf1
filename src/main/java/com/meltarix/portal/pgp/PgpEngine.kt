package com.meltarix.portal.pgp

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.openpgp.PGPCompressedData
import org.bouncycastle.openpgp.PGPEncryptedDataList
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPLiteralData
import org.bouncycastle.openpgp.PGPOnePassSignatureList
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection
import org.bouncycastle.openpgp.PGPSignatureList
import org.bouncycastle.openpgp.PGPUtil
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory

/** OpenPGP for mail bodies and key attachments, over BouncyCastle's lightweight API (no JCA provider). */
object PgpEngine {

    /** State of a decrypted message's signature; UNKNOWN_KEY when the signer's key is not in the key ring. */
    enum class Signature { NONE, VALID, INVALID, UNKNOWN_KEY }

    class Decrypted(val body: ByteArray, val signature: Signature)

    /** The password does not open the account's secret key. */
    class WrongPasswordException(cause: Exception) : PGPException("Wrong password", cause)

    /**
     * Decrypts an (armored or binary) OpenPGP message with the secret key it was encrypted to and checks its
     * signature against [publicKeys] and the account's own keys. Broken data throws a PGPException or an IOException.
     */
    fun decrypt(
        data: ByteArray,
        secretKeys: PGPSecretKeyRingCollection,
        publicKeys: PGPPublicKeyRingCollection,
        password: CharArray
    ): Decrypted {
        val factory = BcPGPObjectFactory(PGPUtil.getDecoderStream(ByteArrayInputStream(data)))
        val first = factory.nextObject()
        val list = (first as? PGPEncryptedDataList ?: factory.nextObject()) as? PGPEncryptedDataList
            ?: throw PGPException("Not an encrypted message")
        val encrypted = list.encryptedDataObjects.asSequence().filterIsInstance<PGPPublicKeyEncryptedData>()
            .firstOrNull { secretKeys.getSecretKey(it.keyID) != null }
            ?: throw PGPException("No secret key for this message")
        val privateKey = try {
            secretKeys.getSecretKey(encrypted.keyID)
                .extractPrivateKey(BcPBESecretKeyDecryptorBuilder(BcPGPDigestCalculatorProvider()).build(password))
        } catch (e: PGPException) {
            throw WrongPasswordException(e)
        }

        var plain = BcPGPObjectFactory(encrypted.getDataStream(BcPublicKeyDataDecryptorFactory(privateKey)))
        var message = plain.nextObject()
        if (message is PGPCompressedData) {
            plain = BcPGPObjectFactory(message.dataStream)
            message = plain.nextObject()
        }
        val onePass = (message as? PGPOnePassSignatureList)?.get(0)
        if (onePass != null) message = plain.nextObject()
        val body = (message as? PGPLiteralData ?: throw PGPException("No literal data")).inputStream.readBytes()

        val signature = when {
            onePass == null -> Signature.NONE
            else -> {
                val key = publicKeys.getPublicKey(onePass.keyID) ?: secretKeys.getSecretKey(onePass.keyID)?.publicKey
                if (key == null) {
                    Signature.UNKNOWN_KEY
                } else {
                    onePass.init(BcPGPContentVerifierBuilderProvider(), key)
                    onePass.update(body)
                    val signatures = plain.nextObject() as PGPSignatureList
                    if (onePass.verify(signatures[0])) Signature.VALID else Signature.INVALID
                }
            }
        }
        // verify() reads the rest of the data, so it comes after the signature.
        if (encrypted.isIntegrityProtected && !encrypted.verify()) throw PGPException("Message modified")
        return Decrypted(body, signature)
    }

    /** Reads the public key rings of a key file (armored or binary); throws when it holds none. */
    fun readPublicKeys(data: ByteArray): PGPPublicKeyRingCollection {
        val keys = PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(ByteArrayInputStream(data)), BcKeyFingerprintCalculator())
        if (keys.size() == 0) throw PGPException("No public key")
        return keys
    }

    fun armor(encoded: ByteArray): String {
        val out = ByteArrayOutputStream()
        ArmoredOutputStream(out).use { it.write(encoded) }
        return out.toString("US-ASCII")
    }
}
