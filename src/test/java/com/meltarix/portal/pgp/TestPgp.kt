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

/** Key rings and messages made at run time for the PGP tests. */
class TestPgp(userId: String, password: String) {
    val secretRing: PGPSecretKeyRing
    val publicRing: PGPPublicKeyRing

    init {
        val rsa = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), SecureRandom(), 1024, 12)) }
        val sha1 = BcPGPDigestCalculatorProvider().get(SHA1)
        val generator = PGPKeyRingGenerator(
            PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()), userId, sha1,
            null, null, BcPGPContentSignerBuilder(RSA_GENERAL, SHA256),
            BcPBESecretKeyEncryptorBuilder(AES_256, sha1).build(password.toCharArray())
        )
        secretRing = generator.generateSecretKeyRing()
        publicRing = generator.generatePublicKeyRing()
    }

    val secretKeys get() = PGPSecretKeyRingCollection(listOf(secretRing))
    val armoredSecret get() = PgpEngine.armor(secretRing.encoded)
    val armoredPublic get() = PgpEngine.armor(publicRing.encoded)

    /** An armored message to [to], signed by this key (opened with [password]) unless [signed] is false. */
    fun encrypt(text: String, to: TestPgp, password: String, signed: Boolean = true, tamper: Boolean = false): ByteArray {
        val body = text.toByteArray()
        val out = ByteArrayOutputStream()
        ArmoredOutputStream(out).use { armor ->
            val encryptor = PGPEncryptedDataGenerator(BcPGPDataEncryptorBuilder(AES_256).setWithIntegrityPacket(true))
            encryptor.addMethod(BcPublicKeyKeyEncryptionMethodGenerator(to.publicRing.publicKey))
            encryptor.open(armor, ByteArray(4096)).use { enc ->
                val signer = PGPSignatureGenerator(BcPGPContentSignerBuilder(RSA_GENERAL, SHA256))
                if (signed) {
                    signer.init(PGPSignature.BINARY_DOCUMENT, secretRing.secretKey.extractPrivateKey(
                        BcPBESecretKeyDecryptorBuilder(BcPGPDigestCalculatorProvider()).build(password.toCharArray())))
                    signer.generateOnePassVersion(false).encode(enc)
                }
                PGPLiteralDataGenerator().open(enc, PGPLiteralData.BINARY, "", body.size.toLong(), Date()).use { it.write(body) }
                if (signed) {
                    signer.update(if (tamper) body + 1 else body)
                    signer.generate().encode(enc)
                }
            }
        }
        return out.toByteArray()
    }
}
