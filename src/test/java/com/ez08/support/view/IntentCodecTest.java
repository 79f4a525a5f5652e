/*
 * Round-trips intents through the codec. Each intent is packed with Tools.packIntent, serialized
 * with toByteArray, parsed back with MessageRegistry.parse and rebuilt with Tools.buildIntent, and
 * every extra is compared with what went in. Variant arrays and PacketCipher are checked on the
 * same kind of bytes. The second test configures two ciphers with each other's public keys and
 * shared RC4 bytes, then tampers with a signed packet.
 */
package com.ez08.support.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** An intent survives packIntent, toByteArray, MessageRegistry.parse and buildIntent, and the link's cipher. */
@RunWith(RobolectricTestRunner.class)
public class IntentCodecTest {

	@Test
	public void extrasOfEachKindComeBack() {
		Intent in = new Intent("ez08.test.action");
		in.addCategory("cat.one");
		in.putExtra("sn", 103);
		in.putExtra("tid", "t-1");
		in.putExtra("i", -7);
		// 1L << 40 needs more than 32 bits, so this checks that longs keep their high bits.
		in.putExtra("l", 1L << 40);
		in.putExtra("b", true);
		in.putExtra("s", "文字");
		in.putExtra("bytes", new byte[] { 1, 2, 3 });
		in.putExtra("strs", new String[] { "a", "bc" });
		in.putExtra("ints", new int[] { 4, -5 });
		in.putExtra("chars", new char[] { '字', 'a' });
		Bundle bundle = new Bundle();
		bundle.putString("inner", "x");
		bundle.putInt("n", 9);
		in.putExtra("bundle", bundle);
		Intent nested = new Intent("ez08.nested");
		nested.putExtra("k", "v");
		// A packed intent nested in a Variant. It comes back through getSerializableParam and
		// asPacket and is rebuilt on its own.
		in.putExtra("pkt", new Variant(Tools.packIntent(nested)));

		byte[] bytes = Tools.packIntent(in).toByteArray();
		Message2 parsed = MessageRegistry.parse(bytes);
		Intent out = Tools.buildIntent(parsed);

		assertEquals("ez08.test.action", out.getAction());
		assertTrue(out.hasCategory("cat.one"));
		assertEquals(103, out.getIntExtra("sn", 0));
		assertEquals("t-1", out.getStringExtra("tid"));
		assertEquals(-7, out.getIntExtra("i", 0));
		assertEquals(1L << 40, out.getLongExtra("l", 0));
		assertTrue(out.getBooleanExtra("b", false));
		assertEquals("文字", out.getStringExtra("s"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, out.getByteArrayExtra("bytes"));
		assertArrayEquals(new String[] { "a", "bc" }, out.getStringArrayExtra("strs"));
		assertArrayEquals(new int[] { 4, -5 }, out.getIntArrayExtra("ints"));
		// A char array does not come back as a char array: the rebuilt intent holds the string of
		// its characters.
		assertEquals("字a", out.getStringExtra("chars"));
		Bundle back = out.getBundleExtra("bundle");
		assertEquals("x", back.getString("inner"));
		assertEquals(9, back.getInt("n"));
		Intent nestedBack = Tools.buildIntent(Tools.getSerializableParam(out, "pkt").asPacket());
		assertEquals("ez08.nested", nestedBack.getAction());
		assertEquals("v", nestedBack.getStringExtra("k"));
		// No data was set on the intent, so none may appear after the round trip.
		assertEquals(null, out.getData());
		// an empty array takes no room, so what follows it reads back in place
		Variant[] items = { new Variant(), new Variant(), new Variant(), new Variant(), new Variant("x") };
		// Four empty arrays of different types come before a string at index 4. If any of them
		// wrote bytes, index 4 would read from the wrong offset.
		items[0].setObject(new int[0]);
		items[1].setObject(new long[0]);
		items[2].setObject(new float[0]);
		items[3].setObject(new double[0]);
		Variant all = new Variant(), read = new Variant();
		all.setObject(items);
		assertTrue(read.readFromBytes(all.toBytes()));
		assertEquals("x", read.asVariantArray()[4].asString());
		// a packet cut short is no packet, and the link's cipher passes it over
		assertNull(new PacketCipher().decode(MessageRegistry.parse(Arrays.copyOf(bytes, bytes.length / 2))));
	}

	@Test
	public void signedPacketWithoutItsSignatureIsRejected() {
		PacketCipher app = new PacketCipher(), server = new PacketCipher();
		app.generateKeys();
		server.generateKeys();
		byte[] rc4 = { 1, 2, 3, 4 };
		// Each side gets its own name, the other's public key and the same RC4 bytes, so each can
		// check what the other signs.
		app.configure("app", server.getPublicKey(), rc4, new String[0]);
		server.configure("stub", app.getPublicKey(), rc4, new String[0]);
		Message2 signed = app.encode(Tools.packIntent(new Intent("ez08.test.action")), 2);
		assertEquals("ez08.test.action", Tools.buildIntent(server.decode(signed)).getAction());
		NamedValue[] fields = signed.findField("extra").asNamedValueArray();
		// Keeping only the first extra field removes the signature, so decode must now return null
		// where the intact packet decoded.
		signed.findField("extra").setNamedValueArray(new NamedValue[] { fields[0] });
		assertNull(server.decode(signed));
	}
}
