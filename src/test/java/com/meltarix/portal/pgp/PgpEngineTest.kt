package com.meltarix.portal.pgp

import com.meltarix.portal.pgp.PgpEngine.Signature
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PgpEngineTest {
    private val me = TestPgp("Me <me@example.com>", "secret")
    private val sender = TestPgp("Sender <sender@example.com>", "other")
    private val known = PgpEngine.readPublicKeys(sender.armoredPublic.toByteArray())

    private fun decrypt(message: ByteArray, keys: PGPPublicKeyRingCollection = known, password: String = "secret") =
        PgpEngine.decrypt(message, PGPSecretKeyRingCollection(listOf(me.secretRing)), keys, password.toCharArray())

    @Test
    fun signatureStates() {
        decrypt(sender.encrypt("<p>hi</p>", me)).let { assertEquals("<p>hi</p>", String(it.body)); assertEquals(Signature.VALID, it.signature) }
        assertEquals(Signature.INVALID, decrypt(sender.encrypt("x", me, tamper = true)).signature)
        assertEquals(Signature.NONE, decrypt(sender.encrypt("x", me, signed = false)).signature)
        // The account's own signatures are checked against its own key.
        assertEquals(Signature.VALID, decrypt(me.encrypt("x", me), PGPPublicKeyRingCollection(emptyList())).signature)
    }

    @Test
    fun wrongPasswordAndBrokenData() {
        val message = sender.encrypt("x", me)
        assertThrows(PgpEngine.WrongPasswordException::class.java) { decrypt(message, password = "wrong") }
        assertThrows(PGPException::class.java) { decrypt(sender.encrypt("x", sender)) }
        val broken = String(message).replaceRange(120, 140, "A".repeat(20)).toByteArray()
        assertThrows(Exception::class.java) { decrypt(broken) }
        assertThrows(Exception::class.java) { PgpEngine.readPublicKeys("no key".toByteArray()) }
    }
}
