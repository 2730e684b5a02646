// Part of the stand-in servers (see StandIns): replaces the image servers (channel logos, posters,
// banners, EPG covers, user icons, live and VOD pix: plain one-colour pictures, a colour per id),
// the VOD media server (a DASH stream per content at mediaUrl/<content id>/output.mpd: an H.264
// video of one-colour I_PCM frames and a silent AAC track per audio language, made on request; the
// manifest signals Widevine with a pssh naming the content's key id, the samples are clear; it
// records the manifest requests) with its pix info.json, and the Widevine licence server (wvUrl),
// which records the X-QRV-SID and X-QRV-Content-ID headers it gets and licenses the content's key
// (the licence is the key id, which stubs.host.ShadowMediaDrm, the device's module, takes).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Media {
    private static final Pattern IMAGE = Pattern.compile("/img/(\\w+)/(\\d+)(\\.png)?");
    private static final Pattern LIVE_PIX = Pattern.compile("/pix/(\\d+)/.*\\.jpg");
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)/(output\\.mpd|v-init\\.mp4|a-init\\.mp4|v-(\\d+)\\.m4s|a-(\\d+)\\.m4s|pix/info\\.json|pix/(\\d+)(s?)\\.jpeg)");
    /** One segment lasts 2.048 s: 2048 video ticks (1/1000 s), 32 AAC frames of 1024 samples at 16 kHz. */
    private static final int SEGMENT_MS = 2048, AUDIO_RATE = 16000, SEGMENT_SAMPLES = 32768, AAC_FRAME = 1024;
    /** A silent AAC-LC frame: one SCE with max_sfb 0 and no tools, then END. */
    private static final byte[] SILENT_AAC = {0, 0, 0, 7};
    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    private final Data data;
    private final Middleware mw;
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    final List<JsonObject> licenceRequests = Collections.synchronizedList(new ArrayList<JsonObject>());
    final List<JsonObject> manifestRequests = Collections.synchronizedList(new ArrayList<JsonObject>());

    Media(Data data, Middleware mw) {
        this.data = data;
        this.mw = mw;
    }

    // ---- pictures ----

    /** GET /img/<kind>/<id>[.png]: logo, poster, banner, epg, user. */
    void image(HttpExchange ex) throws IOException {
        Matcher m = IMAGE.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            Web.text(ex, 404, "text/plain", "no such image");
            return;
        }
        String kind = m.group(1);
        int w = 320, h = 180;
        if ("logo".equals(kind)) w = h = 256;
        else if ("poster".equals(kind)) { w = 300; h = 450; }
        else if ("banner".equals(kind)) { w = 1280; h = 720; }
        else if ("epg".equals(kind)) { w = 480; h = 270; }
        else if ("user".equals(kind)) w = h = 128;
        Web.send(ex, 200, "image/png", picture(kind + m.group(2), w, h, "png"));
    }

    /** GET PIX_URL + <date and time path>s.jpg: the live pix of a channel. */
    void livePix(HttpExchange ex) throws IOException {
        Matcher m = LIVE_PIX.matcher(ex.getRequestURI().getPath());
        if (!m.matches() || !data.channels.containsKey(Integer.parseInt(m.group(1)))) {
            Web.text(ex, 404, "text/plain", "no such pix");
            return;
        }
        Web.send(ex, 200, "image/jpeg", picture("channel" + m.group(1), 320, 180, "jpg"));
    }

    private byte[] picture(String id, int w, int h, String format) throws IOException {
        String key = id + "/" + w + "x" + h + "." + format;
        byte[] bytes = pictures.get(key);
        if (bytes != null) return bytes;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = colour(id);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        bytes = out.toByteArray();
        pictures.put(key, bytes);
        return bytes;
    }

    private static int colour(String id) {
        float hue = (id.hashCode() & 0xFFFF) / 65536f;
        return Color.HSBtoRGB(hue, 0.55f, 0.8f) & 0xFFFFFF;
    }

    // ---- licence ----

    /** POST wvUrl: records the headers; licenses the content's key to an open session that asks for it with the content's pssh. */
    void licence(HttpExchange ex) throws IOException {
        String sid = ex.getRequestHeaders().getFirst("X-QRV-SID");
        String contentId = ex.getRequestHeaders().getFirst("X-QRV-Content-ID");
        byte[] request = ex.getRequestBody().readAllBytes();
        licenceRequests.add(Web.obj("sid", sid, "contentId", contentId, "bodyLength", request.length, "received", System.currentTimeMillis()));
        int id = Middleware.parseInt(contentId, -1);
        if (mw.session(sid) == null) {
            Web.text(ex, 403, "text/plain", "unknown session");
        } else if (!data.contents.containsKey(id)) {
            Web.text(ex, 404, "text/plain", "unknown content");
        } else if (!Arrays.equals(request, pssh(id))) {
            Web.text(ex, 400, "text/plain", "not a request for the key of content " + contentId);
        } else {
            UUID key = keyId(id);
            Web.send(ex, 200, "application/octet-stream", new Box(null).u64(key.getMostSignificantBits()).u64(key.getLeastSignificantBits()).out.toByteArray());
        }
    }

    /** The content's key id. */
    private static UUID keyId(int contentId) {
        return UUID.nameUUIDFromBytes(("content " + contentId).getBytes(StandardCharsets.UTF_8));
    }

    /** A version 1 Widevine pssh box that names the content's key id. */
    private static byte[] pssh(int contentId) {
        UUID key = keyId(contentId);
        return new Box("pssh", 1, 0).u64(WIDEVINE.getMostSignificantBits()).u64(WIDEVINE.getLeastSignificantBits())
                .u32(1).u64(key.getMostSignificantBits()).u64(key.getLeastSignificantBits()).u32(0).toBytes();
    }

    // ---- VOD media ----

    /** GET mediaUrl/<content id>/...: the DASH manifest, its segments and the pix. */
    void media(HttpExchange ex) throws IOException {
        Matcher m = MEDIA.matcher(ex.getRequestURI().getPath());
        Data.Playable p = m.matches() ? data.contents.get(Integer.parseInt(m.group(1))) : null;
        if (p == null) {
            Web.text(ex, 404, "text/plain", "no such media");
            return;
        }
        int contentId = Integer.parseInt(m.group(1));
        int quality = contentId % 10;
        int w = quality == 1 ? 64 : 128, h = w / 2;
        int segments = (int) ((p.length * 1000L + SEGMENT_MS - 1) / SEGMENT_MS);
        String file = m.group(2);
        int rgb = colour("content" + contentId);
        if (file.equals("output.mpd")) {
            manifestRequests.add(Web.obj("contentId", contentId, "userAgent", ex.getRequestHeaders().getFirst("User-Agent"),
                    "received", System.currentTimeMillis()));
            Web.text(ex, 200, "application/dash+xml", manifest(p, contentId, w, h));
        } else if (file.equals("v-init.mp4")) {
            Web.send(ex, 200, "video/mp4", init(true, w, h));
        } else if (file.equals("a-init.mp4")) {
            Web.send(ex, 200, "audio/mp4", init(false, 0, 0));
        } else if (m.group(3) != null || m.group(4) != null) {
            boolean video = m.group(3) != null;
            int n = Integer.parseInt(video ? m.group(3) : m.group(4));
            if (n < 1 || n > segments) {
                Web.text(ex, 404, "text/plain", "no such segment");
                return;
            }
            Web.send(ex, 200, video ? "video/mp4" : "audio/mp4", video ? videoSegment(n, p.length, w, h, rgb) : audioSegment(n, p.length));
        } else if (file.equals("pix/info.json")) {
            JsonArray sizes = new JsonArray();
            sizes.add(Web.obj("name", "Big", "pattern", "%d.jpeg", "resolution", "320x180"));
            sizes.add(Web.obj("name", "Small", "pattern", "%ds.jpeg", "resolution", "160x90"));
            JsonArray formats = new JsonArray();
            formats.add("jpeg");
            Web.json(ex, 200, Web.obj("start", 0, "end", p.length, "fps", 1, "formats", formats, "size", sizes));
        } else {
            int second = Integer.parseInt(m.group(5));
            boolean small = !m.group(6).isEmpty();
            if (second > p.length) {
                Web.text(ex, 404, "text/plain", "no such pix");
                return;
            }
            Web.send(ex, 200, "image/jpeg", picture("content" + contentId, small ? 160 : 320, small ? 90 : 180, "jpg"));
        }
    }

    private static String manifest(Data.Playable p, int contentId, int w, int h) {
        String protection = "   <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\" cenc:default_KID=\""
                + keyId(contentId) + "\"/>\n   <ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE + "\"><cenc:pssh>"
                + Base64.getEncoder().encodeToString(pssh(contentId)) + "</cenc:pssh></ContentProtection>\n";
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" type=\"static\"")
                .append(" mediaPresentationDuration=\"PT").append(p.length).append("S\" minBufferTime=\"PT2S\">\n")
                .append(" <Period id=\"0\" start=\"PT0S\">\n")
                .append("  <AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\" startWithSAP=\"1\">\n")
                .append(protection)
                .append("   <Representation id=\"video\" codecs=\"avc1.42C01E\" width=\"").append(w).append("\" height=\"").append(h)
                .append("\" bandwidth=\"").append(w * h * 4).append("\">\n")
                .append("    <SegmentTemplate timescale=\"1000\" duration=\"").append(SEGMENT_MS)
                .append("\" startNumber=\"1\" initialization=\"v-init.mp4\" media=\"v-$Number$.m4s\"/>\n")
                .append("   </Representation>\n  </AdaptationSet>\n");
        for (int i = 0; i < p.audios.size(); i++) {
            String lang = p.audios.get(i);
            sb.append("  <AdaptationSet id=\"").append(i + 1).append("\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"").append(lang)
                    .append("\" segmentAlignment=\"true\" startWithSAP=\"1\">\n").append(protection)
                    .append("   <Representation id=\"audio-").append(lang).append("\" codecs=\"mp4a.40.2\" audioSamplingRate=\"").append(AUDIO_RATE)
                    .append("\" bandwidth=\"2000\">\n")
                    .append("    <AudioChannelConfiguration schemeIdUri=\"urn:mpeg:dash:23003:3:audio_channel_configuration:2011\" value=\"1\"/>\n")
                    .append("    <SegmentTemplate timescale=\"").append(AUDIO_RATE).append("\" duration=\"").append(SEGMENT_SAMPLES)
                    .append("\" startNumber=\"1\" initialization=\"a-init.mp4\" media=\"a-$Number$.m4s\"/>\n")
                    .append("   </Representation>\n  </AdaptationSet>\n");
        }
        return sb.append(" </Period>\n</MPD>\n").toString();
    }

    // ---- fragmented MP4 ----

    /** An ISO BMFF box under construction. */
    private static final class Box {
        private final String type;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Box(String type) {
            this.type = type;
        }

        Box(String type, int version, int flags) {
            this(type);
            u32((long) version << 24 | flags);
        }

        Box u8(int v) {
            out.write(v);
            return this;
        }

        Box u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Box u32(long v) {
            return u16((int) (v >> 16) & 0xFFFF).u16((int) v & 0xFFFF);
        }

        Box u64(long v) {
            return u32(v >>> 32).u32(v & 0xFFFFFFFFL);
        }

        Box bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        Box zeros(int n) {
            return bytes(new byte[n]);
        }

        Box add(Box child) {
            return bytes(child.toBytes());
        }

        byte[] toBytes() {
            byte[] content = out.toByteArray();
            Box whole = new Box(null);
            whole.u32(content.length + 8).bytes(type.getBytes(StandardCharsets.US_ASCII)).bytes(content);
            return whole.out.toByteArray();
        }
    }

    private static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    private static byte[] init(boolean video, int w, int h) {
        int timescale = video ? 1000 : AUDIO_RATE;
        Box ftyp = new Box("ftyp").bytes("iso6".getBytes(StandardCharsets.US_ASCII)).u32(0)
                .bytes("iso6isomdash".getBytes(StandardCharsets.US_ASCII));
        Box mvhd = new Box("mvhd", 0, 0).u32(0).u32(0).u32(timescale).u32(0).u32(0x10000).u16(0x100).zeros(10);
        for (int v : MATRIX) mvhd.u32(v);
        mvhd.zeros(24).u32(2);
        Box tkhd = new Box("tkhd", 0, 3).u32(0).u32(0).u32(1).u32(0).u32(0).zeros(8).u16(0).u16(0).u16(video ? 0 : 0x100).u16(0);
        for (int v : MATRIX) tkhd.u32(v);
        tkhd.u32((long) w << 16).u32((long) h << 16);
        Box mdhd = new Box("mdhd", 0, 0).u32(0).u32(0).u32(timescale).u32(0).u16(0x55C4).u16(0);
        Box hdlr = new Box("hdlr", 0, 0).u32(0).bytes((video ? "vide" : "soun").getBytes(StandardCharsets.US_ASCII)).zeros(12)
                .bytes((video ? "VideoHandler\0" : "SoundHandler\0").getBytes(StandardCharsets.US_ASCII));
        Box header = video ? new Box("vmhd", 0, 1).zeros(8) : new Box("smhd", 0, 0).u32(0);
        Box dinf = new Box("dinf").add(new Box("dref", 0, 0).u32(1).add(new Box("url ", 0, 1)));
        Box entry;
        if (video) {
            byte[] sps = H264.sps(w, h), pps = H264.pps();
            Box avcC = new Box("avcC").u8(1).u8(66).u8(0xC0).u8(30).u8(0xFF).u8(0xE1).u16(sps.length).bytes(sps).u8(1).u16(pps.length).bytes(pps);
            entry = new Box("avc1").zeros(6).u16(1).zeros(16).u16(w).u16(h).u32(0x480000).u32(0x480000).u32(0).u16(1)
                    .zeros(32).u16(0x18).u16(0xFFFF).add(avcC);
        } else {
            // ES_Descriptor > DecoderConfigDescriptor (AAC, audio) > DecoderSpecificInfo (AAC-LC, 16 kHz, mono) + SLConfig
            Box esds = new Box("esds", 0, 0).u8(3).u8(25).u16(1).u8(0)
                    .u8(4).u8(17).u8(0x40).u8(0x15).u8(0).u16(0).u32(2000).u32(2000).u8(5).u8(2).u8(0x14).u8(0x08)
                    .u8(6).u8(1).u8(2);
            entry = new Box("mp4a").zeros(6).u16(1).zeros(8).u16(1).u16(16).u16(0).u16(0).u32((long) AUDIO_RATE << 16).add(esds);
        }
        Box stbl = new Box("stbl").add(new Box("stsd", 0, 0).u32(1).add(entry)).add(new Box("stts", 0, 0).u32(0))
                .add(new Box("stsc", 0, 0).u32(0)).add(new Box("stsz", 0, 0).u32(0).u32(0)).add(new Box("stco", 0, 0).u32(0));
        Box minf = new Box("minf").add(header).add(dinf).add(stbl);
        Box trak = new Box("trak").add(tkhd).add(new Box("mdia").add(mdhd).add(hdlr).add(minf));
        Box mvex = new Box("mvex").add(new Box("trex", 0, 0).u32(1).u32(1).u32(0).u32(0).u32(0));
        Box moov = new Box("moov").add(mvhd).add(trak).add(mvex);
        return new Box(null).bytes(ftyp.toBytes()).bytes(moov.toBytes()).out.toByteArray();
    }

    private static byte[] videoSegment(int n, int lengthSec, int w, int h, int rgb) {
        long start = (long) (n - 1) * SEGMENT_MS;
        long duration = Math.min(SEGMENT_MS, lengthSec * 1000L - start);
        byte[] nal = H264.idr(w, h, rgb, n % 2);
        byte[] sample = new Box(null).u32(nal.length).bytes(nal).out.toByteArray();
        return fragment(n, start, new long[]{duration}, new byte[][]{sample});
    }

    private static byte[] audioSegment(int n, int lengthSec) {
        long start = (long) (n - 1) * SEGMENT_SAMPLES;
        long samples = Math.min(SEGMENT_SAMPLES, (long) lengthSec * AUDIO_RATE - start);
        int frames = (int) ((samples + AAC_FRAME - 1) / AAC_FRAME);
        long[] durations = new long[frames];
        byte[][] data = new byte[frames][];
        for (int i = 0; i < frames; i++) {
            durations[i] = AAC_FRAME;
            data[i] = SILENT_AAC;
        }
        return fragment(n, start, durations, data);
    }

    /** moof (mfhd, traf: tfhd, tfdt, trun with durations and sizes) + mdat. */
    private static byte[] fragment(int sequence, long baseTime, long[] durations, byte[][] samples) {
        Box mdat = new Box("mdat");
        for (byte[] s : samples) mdat.bytes(s);
        byte[] moof = moof(sequence, baseTime, durations, samples, 0);
        moof = moof(sequence, baseTime, durations, samples, moof.length + 8);
        return new Box(null).bytes(moof).bytes(mdat.toBytes()).out.toByteArray();
    }

    private static byte[] moof(int sequence, long baseTime, long[] durations, byte[][] samples, int dataOffset) {
        Box trun = new Box("trun", 0, 0x301).u32(samples.length).u32(dataOffset);
        for (int i = 0; i < samples.length; i++) trun.u32(durations[i]).u32(samples[i].length);
        Box traf = new Box("traf").add(new Box("tfhd", 0, 0x20000).u32(1)).add(new Box("tfdt", 1, 0).u64(baseTime)).add(trun);
        return new Box("moof").add(new Box("mfhd", 0, 0).u32(sequence)).add(traf).toBytes();
    }

    /** The few H.264 NAL units the video needs: Baseline SPS and PPS, and IDR frames of I_PCM macroblocks. */
    private static final class H264 {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current, count;

        H264 u(int bits, long value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (int) (value >> i & 1);
                if (++count == 8) {
                    out.write(current);
                    current = count = 0;
                }
            }
            return this;
        }

        H264 ue(int value) {
            int code = value + 1, len = 32 - Integer.numberOfLeadingZeros(code);
            return u(len - 1, 0).u(len, code);
        }

        H264 align() {
            while (count != 0) u(1, 0);
            return this;
        }

        /** rbsp_trailing_bits, then emulation prevention, behind the one-byte NAL header. */
        byte[] nal(int header) {
            u(1, 1).align();
            byte[] rbsp = out.toByteArray();
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(header);
            int zeros = 0;
            for (byte b : rbsp) {
                if (zeros >= 2 && (b & 0xFF) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }

        static byte[] sps(int w, int h) {
            return new H264().u(8, 66).u(8, 0xC0).u(8, 30).ue(0) // profile, constraints, level, sps id
                    .ue(0).ue(2).ue(1).u(1, 0) // log2_max_frame_num-4, poc type 2, 1 ref frame, no gaps
                    .ue(w / 16 - 1).ue(h / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0) // size, frame_mbs_only, 8x8 inference, no crop, no VUI
                    .nal(0x67);
        }

        static byte[] pps() {
            return new H264().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0) // ids, CAVLC, 1 slice group, refs, no weighting
                    .ue(0).ue(0).ue(0).u(1, 0).u(1, 0).u(1, 0) // qp, qs, chroma offset (se 0 = ue 0), no deblocking control, no constrained intra, no redundant
                    .nal(0x68);
        }

        static byte[] idr(int w, int h, int rgb, int idrPicId) {
            int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
            int y = clamp(16 + (66 * r + 129 * g + 25 * b + 128 >> 8));
            int cb = clamp(128 + (-38 * r - 74 * g + 112 * b + 128 >> 8));
            int cr = clamp(128 + (112 * r - 94 * g - 18 * b + 128 >> 8));
            H264 s = new H264().ue(0).ue(7).ue(0).u(4, 0).ue(idrPicId) // first mb, I slice, pps, frame_num, idr_pic_id
                    .u(1, 0).u(1, 0).ue(0); // no_output_of_prior_pics, long_term_reference, slice_qp_delta (se 0)
            for (int mb = 0; mb < w / 16 * (h / 16); mb++) {
                s.ue(25).align(); // I_PCM
                for (int i = 0; i < 256; i++) s.u(8, y);
                for (int i = 0; i < 64; i++) s.u(8, cb);
                for (int i = 0; i < 64; i++) s.u(8, cr);
            }
            return s.nal(0x65);
        }

        private static int clamp(int v) {
            return Math.max(16, Math.min(235, v));
        }
    }
}
