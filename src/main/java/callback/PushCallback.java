/*
 * Contract for receiving SnapshotKey packets and for reporting whether the receiver is ready.
 */
package callback;

import com.xiaomi.push.service.SnapshotKey;

public interface PushCallback {
	void handlePacket(SnapshotKey packet);

	boolean isReady();
}
