/*
 * Builds the hex id one byte at a time and always releases the DRM object. Any exception is logged
 * as a warning and gives an empty id.
 */
package device.info;

import android.content.Context;
import android.media.MediaDrm;

import java.util.UUID;

/**
 * 备用设备标识：Widevine DRM 的设备唯一 id（十六进制），设备没有时为空
 */
public final class IdentifierManager {
    public static IdentifierResult getIdentifier(Context context) {
        StringBuilder id = new StringBuilder();
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL));
            for (byte b : drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)) {
                // Each byte becomes two lowercase hex digits, because %02x formats a Byte's
                // unsigned value; for example, byte -1 gives ff.
                id.append(String.format("%02x", b));
            }
        }
        catch (Exception e) {
            LogUtil.warn("YYSystem", "GetDrmId failed, " + e);
        }
        finally {
            if (drm != null) {
                // Released in finally, so the DRM object is freed on both the success and the
                // failure path.
                drm.release();
            }
        }
        return new IdentifierResult(id.toString());
    }

    public static final class IdentifierResult {
        private final String id;

        IdentifierResult(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
