/*
 * Stand-in for an NFC tag (a device) and the phone's NFC service that talks to it. Each time it is
 * held to the phone it gives a real android.nfc.Tag whose tag service lives here in memory, so that
 * Ndef.get, connect and writeNdefMessage run on it as on a phone: a write replaces the message the
 * tag holds, a read-only tag refuses it, and the next time it is held the tag holds what was written.
 */
package nfcdevice;

import android.content.Intent;
import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TagDevice implements InvocationHandler {

    private final byte[] mId;
    private final boolean mNdef;
    private final boolean mWritable;
    private NdefMessage mMessage;

    /** A tag with the NDEF technology that holds message (null: none), or one without NDEF. */
    public TagDevice(byte[] id, boolean ndef, boolean writable, NdefMessage message) {
        mId = id;
        mNdef = ndef;
        mWritable = writable;
        mMessage = message;
    }

    /** The intent that the phone fills in for the screen in front when the tag is held to it. */
    public Intent discover() {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, this);
        Bundle extras = new Bundle();
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        int tech = TagTechnology.NFC_A;
        if (mNdef) {
            tech = TagTechnology.NDEF;
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, mMessage);
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 868);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, mWritable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
            if (mMessage != null) {
                intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{mMessage});
            }
        }
        Tag tag = new Tag(mId, new int[]{tech}, new Bundle[]{extras}, 1, 0L, service);
        // Robolectric's shadow of connect() does not reach the tag service, so the tag comes
        // connected to its technology, as the service leaves it after connect() on a phone.
        tag.setConnectedTechnology(tech);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, mId);
        return intent;
    }

    /** The tag service's calls that Ndef makes. */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "isTagUpToDate":
            case "isPresent":
                return true;
            case "isNdef":
                return mNdef;
            case "ndefIsWritable":
                return mWritable;
            case "ndefRead":
                return mMessage;
            case "ndefWrite":
                if (!mWritable) {
                    return ErrorCodes.ERROR_IO;
                }
                mMessage = (NdefMessage) args[1];
                return ErrorCodes.SUCCESS;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
    }
}
