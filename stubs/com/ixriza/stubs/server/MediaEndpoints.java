package com.ixriza.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The avatar host (portrait/http/AvatarApiService) and the voice file host
 * (voice/msgvoice/MsgVoiceApiService). Uploaded avatars and voice files are kept in memory and
 * served back on this server: an avatar at avatarDomain + its key, a voice file at the URL that
 * file/download answers. Each device (the request's sdid) has its latest avatar: after an upload
 * it may not upload again for {@link #FREEZE_SECONDS}; a report of an avatar puts it under review.
 * Signatures are not checked.
 */
final class MediaEndpoints {

    /** Seconds a device waits after an upload before the next one. */
    static final int FREEZE_SECONDS = 60;

    /** Avatar status: none, in use, reported and under review. */
    static final int STATUS_NONE = 0;
    static final int STATUS_IN_USE = 1;
    static final int STATUS_REPORTED = 2;

    private static final String AVATAR_FILES = "avatar/file/";
    private static final String VOICE_FILES = "voice/file/";

    private MediaEndpoints() {
    }

    /** One device's latest avatar. */
    private static final class Avatar {
        final String url;
        final long uploadTime;
        volatile int status = STATUS_IN_USE;

        Avatar(String url, long uploadTime) {
            this.url = url;
            this.uploadTime = uploadTime;
        }
    }

    static void install(StandInServer server) {
        final Map<String, Avatar> latest = new ConcurrentHashMap<>();
        final Map<String, Avatar> byUrl = new ConcurrentHashMap<>();
        final AtomicInteger voiceIds = new AtomicInteger();

        server.route("/sys/getSettings", request -> {
            Map<String, Object> settings = new HashMap<>();
            settings.put("avatarDomain", base(request) + AVATAR_FILES);
            // the service's answer is one JSON string, the settings' JSON text
            return StandInServer.Response.json(StandInServer.GSON.toJson(StandInServer.GSON.toJson(settings)));
        });

        server.route("/avatar/getFrozenTime", request -> {
            Avatar avatar = latest.get(sdid(request.json()));
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", avatar == null ? STATUS_NONE : avatar.status);
            answer.put("uploadTime", avatar == null ? 0 : avatar.uploadTime);
            answer.put("frozenTimes", frozenSeconds(avatar));
            return StandInServer.Response.sdkSuccess(answer);
        });

        server.route("/avatar/uploadSubmit", request -> {
            Map<String, Part> parts = multipart(request);
            Part requestPart = parts.get("request");
            Part media = parts.get("media");
            if (requestPart == null || media == null || media.filename == null) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "request or media missing");
            }
            if (!isPicture(media.bytes)) {
                return StandInServer.Response.sdkFailure("BUSINESS_PICTURE_NOPASS", "not a picture");
            }
            String sdid = sdid(StandInServer.GSON.fromJson(new String(requestPart.bytes, StandardCharsets.UTF_8), JsonElement.class));
            if (frozenSeconds(latest.get(sdid)) > 0) {
                return StandInServer.Response.sdkFailure("AVATAR_FROZEN", "too soon after the last upload");
            }
            String name = media.filename;
            String key = UUID.randomUUID() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            final byte[] bytes = media.bytes;
            final String contentType = bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            server.route("/" + AVATAR_FILES + key, get -> new StandInServer.Response(200, contentType, bytes));
            Avatar avatar = new Avatar(base(request) + AVATAR_FILES + key, System.currentTimeMillis() / 1000);
            latest.put(sdid, avatar);
            byUrl.put(avatar.url, avatar);
            Map<String, Object> answer = new HashMap<>();
            answer.put("avatarUrl", avatar.url);
            answer.put("status", avatar.status);
            answer.put("uploadTime", avatar.uploadTime);
            answer.put("frozenTimes", frozenSeconds(avatar));
            return StandInServer.Response.sdkSuccess(answer);
        });

        server.route("/avatar/report", request -> {
            JsonElement url = request.reqData().getAsJsonObject().get("avatarUrl");
            Avatar avatar = url == null || url.isJsonNull() ? null : byUrl.get(url.getAsString());
            if (avatar == null) {
                return StandInServer.Response.sdkFailure("BUSINESS_PICTURE_NOPASS", "no such avatar");
            }
            avatar.status = STATUS_REPORTED;
            return StandInServer.Response.sdkSuccess(null);
        });

        server.route("/avatar/getLatestAvatarInfo", request -> {
            Avatar avatar = latest.get(sdid(request.json()));
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", avatar == null ? STATUS_NONE : avatar.status);
            answer.put("uploadTime", avatar == null ? 0 : avatar.uploadTime);
            return StandInServer.Response.sdkSuccess(answer);
        });

        server.route("/file/upload", request -> {
            Part file = multipart(request).get("mFile");
            if (file == null || file.bytes.length == 0) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "mFile missing");
            }
            String fileId = "v" + voiceIds.incrementAndGet() + "_" + UUID.randomUUID().toString().replace("-", "");
            final byte[] bytes = file.bytes;
            server.route("/" + VOICE_FILES + fileId, get -> new StandInServer.Response(200, "audio/amr", bytes));
            Map<String, Object> answer = new HashMap<>();
            answer.put("fileid", fileId);
            return StandInServer.Response.sdkSuccess(answer);
        });

        // the address is made for any id, as a file host's signed address would be; the file
        // itself is there only if it was uploaded
        server.route("/file/download", request -> {
            String fileId = request.query.get("fileid");
            if (fileId == null || fileId.isEmpty()) {
                return StandInServer.Response.sdkFailure("PARAM_ERROR", "fileid missing");
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("url", base(request) + VOICE_FILES + fileId);
            return StandInServer.Response.sdkSuccess(answer);
        });
    }

    private static String base(StandInServer.Request request) {
        return "http://" + request.headers.get("host") + "/";
    }

    private static String sdid(JsonElement body) {
        JsonObject object = body.getAsJsonObject();
        return object.has("sdid") ? object.get("sdid").getAsString() : "";
    }

    private static long frozenSeconds(Avatar avatar) {
        return avatar == null ? 0 : Math.max(0, avatar.uploadTime + FREEZE_SECONDS - System.currentTimeMillis() / 1000);
    }

    /** A JPEG or PNG, by its first bytes. */
    private static boolean isPicture(byte[] bytes) {
        return bytes.length > 4 && ((bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8)
                || (bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G'));
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String filename;
        byte[] bytes;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, Part> multipart(StandInServer.Request request) {
        Map<String, Part> parts = new HashMap<>();
        String type = request.headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        byte[] body = request.body;
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delimiter.length + 2;
            int end = marks.get(m + 1) - 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headersEnd < 0 || headersEnd > end) {
                continue;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            Part part = new Part();
            part.filename = attribute(headers, "filename");
            part.bytes = Arrays.copyOfRange(body, headersEnd + 4, end);
            parts.put(name, part);
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
