package com.meltarix.portal.pgp

import com.meltarix.portal.account.Preferences
import java.io.ByteArrayInputStream
import java.io.InputStream
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection
import org.bouncycastle.openpgp.PGPUtil
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator

/**
 * Each account's key rings (armored, "<uuid>.pgpSecretKeys" / "<uuid>.pgpPublicKeys") and its saved PGP password
 * ("<uuid>.pgpPassword"), kept in the app's account store beside the account's other values.
 */
class PgpKeyStore(private val preferences: Preferences) {

    private val store get() = preferences.preferences

    fun secretKeys(uuid: String) = PGPSecretKeyRingCollection(read("$uuid.pgpSecretKeys"), BcKeyFingerprintCalculator())

    fun publicKeys(uuid: String) = PGPPublicKeyRingCollection(read("$uuid.pgpPublicKeys"), BcKeyFingerprintCalculator())

    /** Adds (or replaces) the key file's public keys in the account's key ring; answers their user ids. */
    fun importPublicKeys(uuid: String, keyFile: ByteArray): List<String> {
        val imported = PgpEngine.readPublicKeys(keyFile)
        var ring = publicKeys(uuid)
        for (key in imported) {
            if (ring.contains(key.publicKey.keyID)) ring = PGPPublicKeyRingCollection.removePublicKeyRing(ring, key)
            ring = PGPPublicKeyRingCollection.addPublicKeyRing(ring, key)
        }
        store.edit().putString("$uuid.pgpPublicKeys", PgpEngine.armor(ring.encoded)).commit()
        return imported.flatMap { it.publicKey.userIDs.asSequence().toList() }
    }

    fun savedPassword(uuid: String): String? = store.getString("$uuid.pgpPassword", null)

    fun savePassword(uuid: String, password: String) {
        store.edit().putString("$uuid.pgpPassword", password).commit()
    }

    private fun read(key: String): InputStream =
        PGPUtil.getDecoderStream(ByteArrayInputStream(store.getString(key, null).orEmpty().toByteArray()))
}
