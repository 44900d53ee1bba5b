package com.gardadex.stub.server;

/*
 * Part of the API server stand-in (stubs/server, not part of the app): the uploads of the app's
 * common/upload library (UploadCloudService, UploadFileService, UploadDelegate). A start request answers the
 * parts to send (for "cloud" uploads with per-part credentials for the storage host, which is
 * this stand-in too); the parts are checked and kept; completion joins them into a file that is
 * then served at the URL answered.
 */

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Uploads {

    private static final String STORAGE_PATH = "/oss/upload";

    private final ApiServer server;
    private final Map<String, Upload> uploads = new HashMap<>();
    /** key (dir + filename) handed out for a cloud part -> that part's credentials. */
    private final Map<String, Map<String, String>> cloudParts = new HashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextId = 1;
    private int failPart;
    private int failTimes;

    private static final class Upload {
        String id;
        String fileName;
        String fileType;
        long totalSize;
        int partSize;
        int partNum;
        byte[][] parts;
        String url;
    }

    Uploads(ApiServer server) {
        this.server = server;
    }

    Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    /** Answers an upload path, or null when the path is not one of them. */
    Object route(HttpCall c) throws IOException, ApiServer.Refusal {
        String p = c.path;
        if (c.method.equals("POST") && (p.equals("/v2_0/api/admin/upload") || p.equals("/api/admin/upload")
                || p.equals("/api/upload"))) {
            return start(c);
        }
        if (c.method.equals("POST") && p.equals(STORAGE_PATH)) {
            return storePart(c);
        }
        if (c.method.equals("POST") && p.equals("/api/files")) {
            return filePart(c);
        }
        if (c.method.equals("PUT") && p.startsWith("/v2_0/api/admin/upload/cloudcomplete/")) {
            return complete(c, p.substring("/v2_0/api/admin/upload/cloudcomplete/".length()));
        }
        if (c.method.equals("PUT") && p.startsWith("/api/upload/localcomplete/")) {
            return complete(c, p.substring("/api/upload/localcomplete/".length()));
        }
        if (c.method.equals("GET") && p.startsWith("/files/")) {
            Upload u = uploads.get(p.split("/")[2]);
            if (u == null || u.url == null) {
                throw new ApiServer.Refusal(404, "文件不存在");
            }
            return new ApiServer.Raw(u.fileType.contains("/") ? u.fileType : "application/octet-stream", files.get(u.url));
        }
        return null;
    }

    /** "1048576", or a product such as "200*1024". */
    private static long size(String text) {
        try {
            long product = 1;
            for (String factor : text.split("\\*")) {
                product *= Long.parseLong(factor.trim());
            }
            return product;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String field(JsonObject o, String key) {
        return o.get(key) == null || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private Object start(HttpCall c) throws IOException, ApiServer.Refusal {
        server.session(c);
        JsonObject info;
        try {
            info = server.gson.fromJson(c.text(), JsonObject.class);
        } catch (RuntimeException e) {
            info = null;
        }
        if (info == null) {
            throw new ApiServer.Refusal(400, "上传信息格式错误");
        }
        long total = -1;
        try {
            total = Long.parseLong(field(info, "total_size"));
        } catch (NumberFormatException ignored) {
        }
        long partSize = size(field(info, "part_size"));
        if (total < 0) {
            throw new ApiServer.Refusal(400, "文件大小无效");
        }
        if (partSize <= 0 || partSize > Integer.MAX_VALUE) {
            throw new ApiServer.Refusal(400, "分片大小无效");
        }
        Upload u = new Upload();
        u.id = String.valueOf(nextId++);
        u.fileName = field(info, "filename").isEmpty() ? "file" + u.id : field(info, "filename");
        u.fileType = field(info, "file_type");
        u.totalSize = total;
        u.partSize = (int) partSize;
        u.partNum = (int) Math.max(1, (total + partSize - 1) / partSize);
        u.parts = new byte[u.partNum][];
        uploads.put(u.id, u);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("upload_id", u.id);
        data.put("part_num", u.partNum);
        data.put("part_size", u.partSize);
        if (!field(info, "upload_setting").equals("cloud")) {
            return ApiServer.ok("data", data);
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (int n = 1; n <= u.partNum; n++) {
            Map<String, String> part = new LinkedHashMap<>();
            part.put("host", c.base() + STORAGE_PATH);
            part.put("accessid", server.randomHex(8));
            part.put("signature", server.randomHex(20));
            part.put("callback", base64("{\"upload_id\":\"" + u.id + "\",\"part\":" + n + "}"));
            part.put("dir", "uploads/" + u.id + "/");
            part.put("filename", "part" + n);
            part.put("policy", base64("{\"key\":\"uploads/" + u.id + "/part" + n + "\",\"content-length\":"
                    + expectedLength(u, n) + "}"));
            list.add(part);
            Map<String, String> check = new LinkedHashMap<>(part);
            check.put("upload_id", u.id);
            check.put("part", String.valueOf(n));
            cloudParts.put(part.get("dir") + part.get("filename"), check);
        }
        return ApiServer.ok("data", data, "list", list);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static long expectedLength(Upload u, int n) {
        return Math.min(u.partSize, u.totalSize - (long) (n - 1) * u.partSize);
    }

    void failPart(int part, int times) {
        failPart = part;
        failTimes = times;
    }

    private void keep(Upload u, int n, byte[] bytes) throws ApiServer.Refusal {
        if (n == failPart && failTimes > 0) {
            failTimes--;
            throw new ApiServer.Refusal(500, "第" + n + "片存储失败");
        }
        if (bytes == null) {
            throw new ApiServer.Refusal(400, "缺少文件");
        }
        if (bytes.length != expectedLength(u, n)) {
            throw new ApiServer.Refusal(400, "第" + n + "片大小应为" + expectedLength(u, n) + "字节，收到" + bytes.length + "字节");
        }
        u.parts[n - 1] = bytes;
    }

    /** The storage host: a multipart POST of one cloud part with the credentials handed out for it. */
    private Object storePart(HttpCall c) throws IOException, ApiServer.Refusal {
        Map<String, String> issued = cloudParts.get(c.partText("key"));
        if (issued == null) {
            throw new ApiServer.Refusal(403, "key 无效");
        }
        // Credentials are checked only by comparing each field with the random strings handed out
        // at start; no signature is computed over the policy, as a real object-storage host that
        // accepts form uploads would do.
        if (!issued.get("accessid").equals(c.partText("OSSAccessKeyId"))
                || !issued.get("signature").equals(c.partText("Signature"))
                || !issued.get("policy").equals(c.partText("policy"))
                || !issued.get("callback").equals(c.partText("callback"))) {
            throw new ApiServer.Refusal(403, "签名校验失败");
        }
        if (!"200".equals(c.partText("success_action_status"))) {
            throw new ApiServer.Refusal(400, "success_action_status 应为 200");
        }
        keep(uploads.get(issued.get("upload_id")), Integer.parseInt(issued.get("part")), c.part("file"));
        return ApiServer.ok();
    }

    /** A part for UploadFileService: token query, upload_id, part_now and the file. */
    private Object filePart(HttpCall c) throws IOException, ApiServer.Refusal {
        ApiServer.Session s = server.session(c);
        if (!s.token.equals(c.query("token"))) {
            throw new ApiServer.Refusal(401, ApiServer.AUTH_FAILED);
        }
        Upload u = uploads.get(c.partText("upload_id"));
        if (u == null) {
            throw new ApiServer.Refusal(404, "上传任务不存在");
        }
        int n;
        try {
            n = Integer.parseInt(c.partText("part_now"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > u.partNum) {
            throw new ApiServer.Refusal(400, "分片序号无效");
        }
        keep(u, n, c.part("file"));
        return ApiServer.ok();
    }

    private Object complete(HttpCall c, String id) throws IOException, ApiServer.Refusal {
        server.session(c);
        Upload u = uploads.get(id);
        if (u == null) {
            throw new ApiServer.Refusal(404, "上传任务不存在");
        }
        if (u.url == null) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (int n = 1; n <= u.partNum; n++) {
                if (u.parts[n - 1] == null) {
                    throw new ApiServer.Refusal(400, "第" + n + "片还未上传");
                }
                joined.write(u.parts[n - 1]);
            }
            u.url = c.base() + "/files/" + u.id + "/" + encode(u.fileName);
            files.put(u.url, joined.toByteArray());
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("upload_id", u.id);
        data.put("url", u.url);
        return ApiServer.ok("data", data);
    }

    private static String encode(String name) throws UnsupportedEncodingException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }
}
