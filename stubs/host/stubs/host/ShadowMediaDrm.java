// Stand-in for the device's Widevine DRM module (the MediaDrm plug-in; Robolectric's MediaDrm has
// none, its native methods do nothing): a Robolectric shadow of android.media.MediaDrm, registered
// in src/test/resources/robolectric.properties. A session opens under a fresh id; its key request
// is the init data it is given (the manifest's Widevine pssh box, version 1, which names the key
// ids), for the app's licence URL; it takes a licence (the granted key ids, 16 bytes each) only
// when every key it grants is one the session asked for, and refuses anything else as the
// framework refuses a licence it cannot parse. The streams are clear: there is nothing to decrypt.
package stubs.host;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final AtomicInteger lastSession = new AtomicInteger();

    /** Each open session and the key ids its key request asked for. */
    private final Map<ByteBuffer, Set<UUID>> sessions = new ConcurrentHashMap<>();

    @Implementation
    protected byte[] openSessionNative(int securityLevel) {
        byte[] id = ("ksid" + lastSession.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
        sessions.put(ByteBuffer.wrap(id), Collections.<UUID>emptySet());
        return id;
    }

    @Implementation
    protected void closeSessionNative(byte[] sessionId) {
        sessions.remove(ByteBuffer.wrap(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) {
        asked(scope);
        sessions.put(ByteBuffer.wrap(scope), keyIds(init));
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        Set<UUID> asked = asked(scope);
        if (response.length == 0 || response.length % 16 != 0) {
            throw new MediaDrm.MediaDrmStateException(MediaDrm.ErrorCodes.ERROR_LICENSE_PARSE, "Failed to handle key response");
        }
        ByteBuffer licence = ByteBuffer.wrap(response);
        while (licence.hasRemaining()) {
            if (!asked.contains(new UUID(licence.getLong(), licence.getLong()))) {
                throw new MediaDrm.MediaDrmStateException(MediaDrm.ErrorCodes.ERROR_LICENSE_PARSE, "Failed to handle key response");
            }
        }
        // a streaming licence has no key set id
        return new byte[0];
    }

    @Implementation
    protected void native_release() {
        sessions.clear();
    }

    private Set<UUID> asked(byte[] sessionId) {
        Set<UUID> asked = sessions.get(ByteBuffer.wrap(sessionId));
        if (asked == null) {
            throw new MediaDrm.MediaDrmStateException(MediaDrm.ErrorCodes.ERROR_SESSION_NOT_OPENED, "session not opened");
        }
        return asked;
    }

    /** The key ids of a version 1 Widevine pssh box: size, "pssh", version and flags, system id, count, ids. */
    private static Set<UUID> keyIds(byte[] init) {
        ByteBuffer box = ByteBuffer.wrap(init);
        if (init.length < 32 || box.getInt(4) != 0x70737368 || box.get(8) != 1
                || !WIDEVINE.equals(new UUID(box.getLong(12), box.getLong(20)))) {
            throw new MediaDrm.MediaDrmStateException(MediaDrm.ErrorCodes.ERROR_INIT_DATA, "Failed to get key request");
        }
        Set<UUID> ids = new HashSet<>();
        box.position(32);
        for (int n = box.getInt(28); n > 0; n--) {
            ids.add(new UUID(box.getLong(), box.getLong()));
        }
        return ids;
    }
}
