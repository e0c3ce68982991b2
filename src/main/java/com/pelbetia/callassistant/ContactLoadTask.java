/*
 * Runs one of three jobs by mode. Mode 0 reads every phone-data row from the contacts provider
 * into a BinaryReply and posts a ChannelReplyTask to the owner's handler; if reading fails, it
 * posts a mode 1 task to that handler instead. Mode 1 reports a contacts error to owner.authSink,
 * and any other mode reports an SMS error to owner.smsResult. Both skip the report once the owner
 * is closed and clear the pending fields they answered.
 */
package com.pelbetia.callassistant;

import app.io.BinaryReply;
import app.reply.MethodResult;
import app.ruling.channel.ChannelReplyTask;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

// mode 0：读取通讯录；1：通讯录读取失败回调；其余：短信读取失败回调。
public final class ContactLoadTask implements Runnable {

    public final int mode;
    public final DeviceBridge owner;

    public ContactLoadTask(DeviceBridge owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                DeviceBridge owner = this.owner;
                Handler handler = owner.handler;
                Context context = owner.context;
                try {
                    BinaryReply contacts = new BinaryReply(15);
                    // Column order fixes the indexes read below: 0 contact id, 1 display name, 2
                    // number, 3 normalized number, 4 type, 5 custom label, 6 starred.
                    String[] projection = {"contact_id", "display_name", "data1", "data4", "data2", "data3", "starred"};
                    Cursor cursor = context.getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
                    // A null cursor becomes an exception so the catch below posts the failure
                    // callback.
                    if (cursor == null) {
                        throw new IllegalStateException("通讯录查询失败");
                    }
                    try {
                        while (cursor.moveToNext()) {
                            Resources resources = context.getResources();
                            int type = cursor.getInt(4);
                            String label = cursor.getString(5);
                            // A null label becomes empty before getTypeLabel, which uses the label
                            // text only for the custom type.
                            if (label == null) {
                                label = "";
                            }
                            String typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources, type, label)
                                    .toString();
                            String contactId = cursor.getString(0);
                            String displayName = cursor.getString(1);
                            String number = cursor.getString(2);
                            String normalizedNumber = cursor.getString(3);
                            // Any nonzero starred value counts as starred.
                            boolean starred = cursor.getInt(6) != 0;
                            contacts.addContact(contactId, displayName, number, normalizedNumber, typeLabel, starred);
                        }
                    } catch (Throwable failure) {
                        // The cursor and the failure go to Closeables.closeFinally before the
                        // failure is rethrown to the outer catch.
                        Closeables.closeFinally(cursor, failure);
                        throw failure;
                    }
                    cursor.close();
                    // Posted only after every row has been read and the cursor closed.
                    handler.post(new ChannelReplyTask(owner, 7, contacts));
                    return;
                } catch (Exception e) {
                    // 读取失败时改为投递失败回调
                }
                // Reached after any Exception in mode 0, including a null cursor and a rethrown
                // row failure.
                handler.post(new ContactLoadTask(owner, 1));
                return;
            }
            case 1: {
                DeviceBridge owner = this.owner;
                // Once the owner is closed nothing is sent and the sink is left as it is.
                if (!owner.closed) {
                    MethodResult request = owner.authSink;
                    if (request != null) request.error("contacts", "无法读取通讯录，请检查系统权限", null);
                    // Cleared so a second failure callback finds null and sends nothing.
                    owner.authSink = null;
                }
                return;
            }
            default: {
                DeviceBridge owner = this.owner;
                if (!owner.closed) {
                    MethodResult result = owner.smsResult;
                    if (result != null) result.error("sms", "无法读取短信，请检查权限或本地存储", null);
                    owner.smsResult = null;
                    // The SMS result and the pending SMS request are cleared together.
                    owner.smsRequest = null;
                }
                return;
            }
        }
    }
}
