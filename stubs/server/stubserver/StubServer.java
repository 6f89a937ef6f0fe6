/*
 * Stand-in for the app's backend, which can't be had: a small working HTTP server (the JDK's
 * HttpServer and Gson) with real state in memory, seeded from stubs/server/data.json. Each call is
 * a POST of form fields to /<call name>, as com.evrilin.yixin.service.URLServer makes it, and every
 * reply is {"code":"0","message":...,"result":...} computed from that state; a refused call answers
 * a code other than "0" and a message. Pictures are served from stubs/server/files. SMS codes are
 * written to the console as the SMS stand-in.
 *
 * Start: mvn -q test-compile exec:java (README); in tests: StubServer.start(0).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps all state in the db tree parsed from data.json plus two maps: tokens (token to doctor id,
 * filled by session) and smsCodes (phone|type to code, set by sendCode and removed by spendCode).
 * Because handle is synchronized, requests run one at a time. Paths under files/ are read from
 * disk, and any other request's form fields go to call. In call, getValidateCode, login,
 * fastLogin, register, forgetPassword and answerFlup run without a token, while every other name
 * first passes doctorOf, which maps the token to a doctor and refuses a doctorId naming someone
 * else. Handlers change db objects in place and throw Refused for handle to turn into the reply,
 * and a "_message" key in a result replaces the reply's message. A follow-up item's statusId goes
 * from -1 to 0 (send), then 1 (answerFlup), then 2 (sendFeedback), and STATUS is indexed by
 * statusId + 1.
 */
public class StubServer {
    static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));

    /** A refused call: its code and message become the reply. */
    static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base;

    private StubServer(int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** Starts a server on the port (0: any free one) with the seeded state. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String baseUrl() {
        return base;
    }

    /** The SMS stand-in's inbox: the code last sent to the phone for the type, null once spent. */
    public synchronized String smsInbox(String phone, String type) {
        return smsCodes.get(phone + "|" + type);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(System.getProperty("port", "8360")));
        System.out.println("stand-in server at " + server.baseUrl()
                + " (run the app with -Dyixin.server=" + server.baseUrl() + ")");
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        if (name.startsWith("files/")) {
            File f = new File(DIR, name);
            if (f.isFile() && !name.contains("..")) {
                body = Files.readAllBytes(f.toPath());
                type = "image/png";
            } else {
                body = new byte[0];
                status = 404;
            }
        } else {
            Map<String, String> p = form(ex.getRequestBody());
            JsonObject reply = new JsonObject();
            try {
                JsonElement result = call(name, p);
                reply.addProperty("code", "0");
                reply.addProperty("message", result == null ? "操作成功" : "成功");
                if (result != null && result.isJsonObject() && result.getAsJsonObject().has("_message")) {
                    reply.addProperty("message", result.getAsJsonObject().remove("_message").getAsString());
                }
                reply.add("result", result == null ? new JsonObject() : result);
            } catch (Refused r) {
                reply.addProperty("code", r.code);
                reply.addProperty("message", r.getMessage());
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> p = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    // ---- calls ----

    JsonElement call(String name, Map<String, String> p) {
        switch (name) {
            case "getValidateCode": return sendCode(p);
            case "login": return login(p);
            case "fastLogin": return fastLogin(p);
            case "register": return register(p);
            case "forgetPassword": return forgetPassword(p);
            case "answerFlup": return answerFlup(p);
            default:
        }
        JsonObject me = doctorOf(p);
        switch (name) {
            case "getHospitalList": return list("hospitalList", db.getAsJsonArray("hospitals"));
            case "getDepartmentList": return list("departmentList", db.getAsJsonArray("departments"));
            case "getPostList": return list("positionList", db.getAsJsonArray("positions"));
            case "getDoctorList": return doctorList(p);
            case "checkInfo": return checkInfo(me, p);
            case "submitInfo": return submitInfo(me, p);
            case "getLastInfo": return lastInfo(me);
            case "remind": return remind(me);
            case "getInformationList": return db.getAsJsonObject("journal").deepCopy();
            case "getPatientList": return patientList(me, p);
            case "getPatientInfo": return patientInfo(me, p);
            case "getInvitePatientList": return invitePatientList(me);
            case "getDoctorBarCode": return obj("qrCode", base + "invite?doctorId=" + me.get("id").getAsInt());
            case "invitePatientByPhone": return invite(me, p);
            case "getAcceptCheckPatient": return acceptCheck(me, p);
            case "acceptPatient": return accept(me, p);
            case "getMyTemplate": return myTemplates(me);
            case "deleteTemplate": return deleteTemplate(me, p);
            case "getTemplateLib": return templateLib(me);
            case "addTemplate": return addTemplate(me, p);
            case "getFlupCycle": return cycles(p);
            case "getQuestionList": return questions(p);
            case "getInitiatingFlupList": return initiating(me);
            case "sendFlupFollow": return startFollowup(me, p);
            case "getFlupProgress": return progress(me, p);
            case "sendFlupProgress": return sendItem(me, p);
            case "getFlupList": return flupList(me, p);
            case "flupReport": return report(me, p);
            case "getFlupFastFeedBack": return fastFeedback(me);
            case "sendFeedBack": return sendFeedback(me, p);
            case "sendTeamFeedBack": return teamFeedback(me, p);
            case "updateDoctorInfo": return updateDoctorInfo(me, p);
            case "getDoctorWorkInfo": return workInfo(me);
            case "modifyPassword": return modifyPassword(me, p);
            case "modifyMobile": return modifyMobile(me, p);
            default: throw new Refused("404", "没有这个接口：" + name);
        }
    }

    // ---- accounts ----

    private JsonElement sendCode(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号");
        String type = need(p, "type", "验证码类型不能为空");
        boolean registered = doctorByPhone(phone) != null;
        if (type.equals("yhzc") && registered) throw new Refused("1", "该手机号已注册");
        if ((type.equals("ksdl") || type.equals("zhmm")) && !registered) throw new Refused("1", "该手机号未注册");
        if (type.equals("xgsj") && registered) throw new Refused("1", "该手机号已被使用");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, code);
        System.out.println("[SMS] " + phone + " (" + type + "): " + code);
        return null;
    }

    /** Checks the code sent to the phone for the type, and spends it. */
    private void spendCode(String phone, String type, String code) {
        String sent = smsCodes.get(phone + "|" + type);
        if (sent == null || !sent.equals(code)) throw new Refused("1", "验证码错误");
        smsCodes.remove(phone + "|" + type);
    }

    private JsonElement login(Map<String, String> p) {
        JsonObject d = doctorByPhone(need(p, "phone", "请输入手机号"));
        if (d == null || !d.get("password").getAsString().equals(p.get("password"))) {
            throw new Refused("1", "手机号或密码错误");
        }
        return session(d);
    }

    private JsonElement fastLogin(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号");
        JsonObject d = doctorByPhone(phone);
        if (d == null) throw new Refused("1", "该手机号未注册");
        spendCode(phone, "ksdl", p.get("code"));
        return session(d);
    }

    private JsonElement register(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号");
        String password = need(p, "password", "请输入密码");
        if (doctorByPhone(phone) != null) throw new Refused("1", "该手机号已注册");
        String inviteCode = p.getOrDefault("inviteCode", "").trim();
        JsonObject invite = null;
        if (!inviteCode.isEmpty()) {
            invite = find(db.getAsJsonArray("inviteCodes"), "code", inviteCode);
            if (invite == null) throw new Refused("1", "邀请码无效");
        }
        spendCode(phone, "yhzc", p.get("code"));
        JsonObject d = new JsonObject();
        d.addProperty("id", nextId("doctors"));
        d.addProperty("userId", 100 + d.get("id").getAsInt());
        d.addProperty("phone", phone);
        d.addProperty("password", password);
        // An invite code brings a prefilled, verified profile; without one the profile is to complete.
        d.addProperty("status", invite == null ? 4 : 1);
        if (invite != null) {
            for (String k : invite.keySet()) {
                if (!k.equals("code")) d.add(k, invite.get(k).deepCopy());
            }
            db.getAsJsonArray("inviteCodes").remove(invite);
        }
        db.getAsJsonArray("doctors").add(d);
        JsonObject s = session(d);
        JsonObject info = profile(d);
        info.addProperty("sex", sexName(str(d, "sex")));
        s.add("doctorInfo", info);
        return s;
    }

    private JsonElement forgetPassword(Map<String, String> p) {
        String phone = need(p, "phone", "请输入手机号");
        JsonObject d = doctorByPhone(phone);
        if (d == null) throw new Refused("1", "该手机号未注册");
        String password = need(p, "password", "请输入新密码");
        spendCode(phone, "zhmm", p.get("code"));
        d.addProperty("password", password);
        JsonObject s = session(d);
        JsonObject r = obj("token", s.get("token").getAsString());
        r.addProperty("useId", d.get("userId").getAsInt());
        r.addProperty("doctorId", d.get("id").getAsInt());
        r.addProperty("status", d.get("status").getAsInt());
        r.addProperty("_message", "密码已重置");
        return r;
    }

    /** A new token for the doctor, with the doctor's status and profile. */
    private JsonObject session(JsonObject d) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, d.get("id").getAsInt());
        JsonObject r = obj("token", token);
        r.addProperty("userId", d.get("userId").getAsInt());
        r.addProperty("doctorId", d.get("id").getAsInt());
        r.addProperty("status", d.get("status").getAsInt());
        JsonObject info = obj("id", d.get("id").getAsString());
        for (String k : new String[] {"name", "birthday"}) info.addProperty(k, str(d, k));
        info.addProperty("sex", sexName(str(d, "sex")));
        info.addProperty("headThumb", url(str(d, "headThumb")));
        r.add("doctorInfo", info);
        return r;
    }

    private JsonObject profile(JsonObject d) {
        JsonObject info = new JsonObject();
        info.addProperty("id", d.get("id").getAsInt());
        info.addProperty("userId", d.get("userId").getAsInt());
        for (String k : new String[] {"name", "sex", "birthday", "description", "goodAt"}) info.addProperty(k, str(d, k));
        info.addProperty("headThumb", url(str(d, "headThumb")));
        info.addProperty("hospitalId", num(d, "hospitalId"));
        info.addProperty("hospital", nameOf("hospitals", num(d, "hospitalId")));
        info.addProperty("departmentId", num(d, "departmentId"));
        info.addProperty("department", nameOf("departments", num(d, "departmentId")));
        info.addProperty("positoinId", num(d, "positionId"));
        info.addProperty("position", nameOf("positions", num(d, "positionId")));
        return info;
    }

    private JsonObject doctorOf(Map<String, String> p) {
        Integer id = tokens.get(p.getOrDefault("token", ""));
        if (id == null) throw new Refused("2", "登录已失效，请重新登录");
        String asked = p.get("doctorId");
        if (asked != null && !asked.isEmpty() && !asked.equals(String.valueOf(id))) {
            throw new Refused("3", "无权操作其他医生的数据");
        }
        return find(db.getAsJsonArray("doctors"), "id", id);
    }

    private JsonElement doctorList(Map<String, String> p) {
        JsonArray out = new JsonArray();
        String name = p.getOrDefault("name", "");
        for (JsonElement e : db.getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            if (num(d, "status") == 1 && String.valueOf(num(d, "hospitalId")).equals(p.get("hospitalId"))
                    && str(d, "name").contains(name)) {
                JsonObject o = obj("doctorId", d.get("id").getAsString());
                o.addProperty("name", str(d, "name"));
                out.add(o);
            }
        }
        return list("doctorList", out);
    }

    private JsonElement checkInfo(JsonObject me, Map<String, String> p) {
        setWork(me, p);
        if (p.containsKey("headThumb")) me.addProperty("headThumb", p.get("headThumb").replace(base, ""));
        me.addProperty("status", 1);
        return obj("_message", "资料已确认");
    }

    private void setWork(JsonObject me, Map<String, String> p) {
        setRef(me, p, "hospitalId", "hospitals");
        setRef(me, p, "departmentId", "departments");
        setRef(me, p, "positionId", "positions");
    }

    private void setRef(JsonObject me, Map<String, String> p, String key, String table) {
        int id = intOf(p.get(key));
        if (find(db.getAsJsonArray(table), "id", id) == null) throw new Refused("1", "请选择" + key);
        me.addProperty(key, id);
    }

    private JsonElement submitInfo(JsonObject me, Map<String, String> p) {
        me.addProperty("name", need(p, "name", "请输入真实姓名"));
        me.addProperty("sex", p.getOrDefault("sex", "1"));
        setWork(me, p);
        me.addProperty("status", 2);
        return obj("_message", "资料已提交，请等待审核");
    }

    private JsonElement lastInfo(JsonObject me) {
        JsonObject info = profile(me);
        JsonObject r = new JsonObject();
        for (String k : new String[] {"name", "sex", "hospitalId", "hospital", "departmentId", "department", "position"}) {
            r.add(k, info.get(k));
        }
        r.addProperty("positionId", num(me, "positionId"));
        r.addProperty("doctorId", me.get("id").getAsInt());
        return r;
    }

    private JsonElement updateDoctorInfo(JsonObject me, Map<String, String> p) {
        setWork(me, p);
        me.addProperty("description", p.getOrDefault("description", ""));
        return obj("_message", "保存成功");
    }

    private JsonElement workInfo(JsonObject me) {
        JsonObject info = profile(me);
        JsonObject r = new JsonObject();
        for (String k : new String[] {"hospitalId", "hospital", "departmentId", "department", "position", "description"}) {
            r.addProperty(k, info.get(k).getAsString());
        }
        r.addProperty("positionId", String.valueOf(num(me, "positionId")));
        return r;
    }

    private JsonElement modifyPassword(JsonObject me, Map<String, String> p) {
        if (!me.get("password").getAsString().equals(p.get("oldPassword"))) throw new Refused("1", "原密码错误");
        me.addProperty("password", need(p, "newPassword", "请输入新密码"));
        return obj("_message", "密码修改成功");
    }

    private JsonElement modifyMobile(JsonObject me, Map<String, String> p) {
        if (!me.get("phone").getAsString().equals(p.get("oldPhone"))) throw new Refused("1", "原手机号错误");
        String phone = need(p, "newPhone", "请输入新手机号");
        if (doctorByPhone(phone) != null) throw new Refused("1", "该手机号已被使用");
        spendCode(phone, "xgsj", p.get("code"));
        me.addProperty("phone", phone);
        return obj("_message", "手机号修改成功");
    }

    private JsonElement teamFeedback(JsonObject me, Map<String, String> p) {
        JsonObject f = obj("content", need(p, "content", "请输入反馈内容"));
        f.addProperty("doctorId", me.get("id").getAsInt());
        f.addProperty("createTime", now());
        db.getAsJsonArray("teamFeedback").add(f);
        return obj("_message", "感谢您的反馈");
    }

    private JsonElement remind(JsonObject me) {
        int waiting = invitePatientList(me).getAsJsonObject().get("count").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("patient", waiting);
        r.addProperty("waitPatient", waiting);
        int feedback = countOps(me, 1);
        int start = initiating(me).getAsJsonObject().get("count").getAsInt();
        r.addProperty("followup", feedback + start);
        r.addProperty("followupFeedback", feedback);
        r.addProperty("followupWaitingStart", start);
        r.addProperty("myAppointment", 0);
        r.addProperty("myTeam", 0);
        r.addProperty("my", 0);
        return r;
    }

    // ---- patients ----

    private JsonObject patient(int id) {
        JsonObject p = find(db.getAsJsonArray("patients"), "id", id);
        if (p == null) throw new Refused("1", "患者不存在");
        return p;
    }

    private boolean isMine(JsonObject me, JsonObject patient) {
        return num(patient, "doctorId") == me.get("id").getAsInt();
    }

    private JsonElement patientList(JsonObject me, Map<String, String> p) {
        JsonArray out = new JsonArray();
        String name = p.getOrDefault("name", "");
        for (JsonElement e : db.getAsJsonArray("patients")) {
            JsonObject pt = e.getAsJsonObject();
            if (isMine(me, pt) && str(pt, "name").contains(name)) {
                JsonObject o = obj("patientId", pt.get("id").getAsString());
                for (String k : new String[] {"name", "birthday", "sex", "surgeryTime", "surgeonDoctorName"}) {
                    o.addProperty(k, str(pt, k));
                }
                o.addProperty("headThumb", url(str(pt, "headThumb")));
                out.add(o);
            }
        }
        return list("patientList", out);
    }

    private JsonElement patientInfo(JsonObject me, Map<String, String> p) {
        JsonObject pt = patient(intOf(p.get("patientId")));
        if (!isMine(me, pt)) throw new Refused("3", "不是您的患者");
        JsonObject r = new JsonObject();
        r.addProperty("sex", sexName(str(pt, "sex")));
        for (String k : new String[] {"name", "isSmoke", "familyMedicalHistory", "caseTypeId",
                "surgeryTime", "operationerName"}) {
            r.addProperty(k, str(pt, k));
        }
        r.addProperty("age", age(str(pt, "birthday")));
        r.addProperty("doctorName", str(me, "name"));
        r.addProperty("headThumb", url(str(pt, "headThumb")));
        for (String k : new String[] {"radiographyList", "diagnosisList", "medicineList"}) {
            JsonArray pics = new JsonArray();
            for (JsonElement path : pt.getAsJsonArray(k)) pics.add(obj("path", url(path.getAsString())));
            r.add(k, pics);
        }
        return r;
    }

    private JsonElement invitePatientList(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("invitations")) {
            JsonObject inv = e.getAsJsonObject();
            if (num(inv, "doctorId") != me.get("id").getAsInt() || num(inv, "patientId") == 0) continue;
            JsonObject pt = patient(num(inv, "patientId"));
            JsonObject o = obj("patientId", pt.get("id").getAsString());
            o.addProperty("relationId", inv.get("relationId").getAsString());
            o.addProperty("name", str(pt, "name"));
            o.addProperty("sex", str(pt, "sex"));
            o.addProperty("age", age(str(pt, "birthday")));
            o.addProperty("headThumb", url(str(pt, "headThumb")));
            out.add(o);
        }
        return list("patientList", out);
    }

    private JsonElement invite(JsonObject me, Map<String, String> p) {
        String phone = need(p, "phone", "请输入患者手机号");
        if (!phone.matches("1\\d{10}")) throw new Refused("1", "手机号格式不正确");
        JsonObject pt = find(db.getAsJsonArray("patients"), "phone", phone);
        if (pt != null && isMine(me, pt)) throw new Refused("1", "该患者已是您的患者");
        JsonObject inv = new JsonObject();
        inv.addProperty("relationId", nextId("invitations", "relationId"));
        inv.addProperty("doctorId", me.get("id").getAsInt());
        inv.addProperty("patientId", pt == null ? 0 : pt.get("id").getAsInt());
        inv.addProperty("phone", phone);
        inv.addProperty("inviteInfo", str(me, "name") + "医生邀请您加入随访");
        db.getAsJsonArray("invitations").add(inv);
        return obj("_message", "邀请已发送");
    }

    private JsonObject invitation(JsonObject me, Map<String, String> p) {
        JsonObject inv = find(db.getAsJsonArray("invitations"), "relationId", intOf(p.get("relationId")));
        if (inv == null || num(inv, "doctorId") != me.get("id").getAsInt() || num(inv, "patientId") == 0) {
            throw new Refused("1", "邀请不存在");
        }
        return inv;
    }

    private JsonElement acceptCheck(JsonObject me, Map<String, String> p) {
        JsonObject inv = invitation(me, p);
        JsonObject pt = patient(num(inv, "patientId"));
        JsonObject info = new JsonObject();
        for (String k : new String[] {"name", "sex", "birthday", "isSmoke", "familyMedicalHistory", "caseTypeId"}) {
            info.addProperty(k, str(pt, k));
        }
        info.addProperty("headThumb", url(str(pt, "headThumb")));
        JsonObject r = new JsonObject();
        r.add("patientInfo", info);
        r.addProperty("inviteInfo", str(inv, "inviteInfo"));
        r.add("tagList", db.getAsJsonArray("tags").deepCopy());
        return r;
    }

    private JsonElement accept(JsonObject me, Map<String, String> p) {
        JsonObject inv = invitation(me, p);
        JsonObject pt = patient(num(inv, "patientId"));
        JsonArray tags = new JsonArray();
        for (String t : p.getOrDefault("tagIds", "").split(",")) {
            if (!t.trim().isEmpty()) {
                if (find(db.getAsJsonArray("tags"), "id", intOf(t.trim())) == null) throw new Refused("1", "标签不存在");
                tags.add(intOf(t.trim()));
            }
        }
        pt.addProperty("doctorId", me.get("id").getAsInt());
        pt.add("tagIds", tags);
        db.getAsJsonArray("invitations").remove(inv);
        return obj("_message", "已接受该患者");
    }

    // ---- templates ----

    private JsonObject template(int id) {
        JsonObject t = find(db.getAsJsonArray("templates"), "id", id);
        if (t == null) throw new Refused("1", "模板不存在");
        return t;
    }

    private JsonArray myTemplateIds(JsonObject me) {
        if (!me.has("templateIds")) me.add("templateIds", new JsonArray());
        return me.getAsJsonArray("templateIds");
    }

    private JsonElement myTemplates(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement id : myTemplateIds(me)) {
            JsonObject t = template(id.getAsInt());
            JsonObject o = obj("id", t.get("id").getAsString());
            for (String k : new String[] {"templateName", "description", "createDate"}) o.addProperty(k, str(t, k));
            o.addProperty("isView", "1");
            o.addProperty("yn", "1");
            out.add(o);
        }
        return out;
    }

    private JsonElement deleteTemplate(JsonObject me, Map<String, String> p) {
        JsonArray ids = myTemplateIds(me);
        int id = intOf(p.get("templateId"));
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsInt() == id) {
                ids.remove(i);
                return obj("_message", "删除成功");
            }
        }
        throw new Refused("1", "模板不在您的模板中");
    }

    private JsonElement templateLib(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = obj("id", t.get("id").getAsString());
            o.addProperty("templateName", str(t, "templateName"));
            o.addProperty("description", str(t, "description"));
            o.addProperty("isAdded", myTemplateIds(me).contains(t.get("id")) ? "1" : "0");
            out.add(o);
        }
        return list("templateList", out);
    }

    private JsonElement addTemplate(JsonObject me, Map<String, String> p) {
        JsonObject t = template(intOf(p.get("templateId")));
        if (myTemplateIds(me).contains(t.get("id"))) throw new Refused("1", "模板已添加");
        myTemplateIds(me).add(t.get("id").getAsInt());
        return obj("_message", "添加成功");
    }

    private JsonElement cycles(Map<String, String> p) {
        JsonObject t = template(intOf(p.get("templateId")));
        JsonArray out = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("cycles")) out.add(cycleJson(t, e.getAsJsonObject()));
        JsonObject r = new JsonObject();
        r.add("NoteList", out);
        return r;
    }

    private JsonObject cycleJson(JsonObject t, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsInt());
        o.addProperty("name", str(c, "name"));
        o.addProperty("description", str(c, "description"));
        o.addProperty("sortId", num(c, "sortId"));
        o.addProperty("templateId", t.get("id").getAsInt());
        o.addProperty("period", str(c, "period"));
        o.addProperty("createDate", str(t, "createDate"));
        o.addProperty("isSendPoint", 1);
        o.addProperty("yn", 1);
        return o;
    }

    /** The template and cycle with the cycle id. */
    private JsonObject[] cycle(int cycleId) {
        for (JsonElement e : db.getAsJsonArray("templates")) {
            JsonObject c = find(e.getAsJsonObject().getAsJsonArray("cycles"), "id", cycleId);
            if (c != null) return new JsonObject[] {e.getAsJsonObject(), c};
        }
        throw new Refused("1", "随访周期不存在");
    }

    private JsonElement questions(Map<String, String> p) {
        JsonObject c = cycle(intOf(p.get("cycleId")))[1];
        JsonArray out = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject o = obj("id", q.get("id").getAsString());
            o.addProperty("title", str(q, "title"));
            o.addProperty("type", str(q, "type"));
            JsonArray options = new JsonArray();
            for (JsonElement opt : q.getAsJsonArray("options")) {
                JsonObject ol = obj("options", opt.getAsString());
                ol.addProperty("nextQuestionId", "");
                options.add(ol);
            }
            o.add("optionList", options);
            o.addProperty("relationId", c.get("id").getAsString());
            out.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("questionList", out);
        return r;
    }

    // ---- follow-ups ----

    /** A follow-up is active while one of its items is not finished (statusId 2). */
    private boolean active(JsonObject f) {
        for (JsonElement i : f.getAsJsonArray("items")) {
            if (num(i.getAsJsonObject(), "statusId") != 2) return true;
        }
        return false;
    }

    private JsonElement initiating(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("patients")) {
            JsonObject pt = e.getAsJsonObject();
            if (!isMine(me, pt)) continue;
            boolean busy = false;
            for (JsonElement f : db.getAsJsonArray("followups")) {
                JsonObject fo = f.getAsJsonObject();
                busy |= num(fo, "patientId") == pt.get("id").getAsInt() && active(fo);
            }
            if (busy) continue;
            JsonObject o = obj("patientId", pt.get("id").getAsString());
            o.addProperty("medicalExtendId", str(pt, "medicalExtendId"));
            o.addProperty("headThumb", url(str(pt, "headThumb")));
            o.addProperty("name", str(pt, "name"));
            o.addProperty("sex", sexName(str(pt, "sex")));
            o.addProperty("birthday", str(pt, "birthday"));
            o.addProperty("age", age(str(pt, "birthday")));
            o.addProperty("surgeryTime", str(pt, "surgeryTime"));
            o.addProperty("surgery", str(pt, "surgeonDoctorName"));
            o.addProperty("caseType", str(pt, "caseTypeId"));
            out.add(o);
        }
        return list("patientList", out);
    }

    private JsonElement startFollowup(JsonObject me, Map<String, String> p) {
        JsonObject pt = patient(intOf(p.get("patientId")));
        if (!isMine(me, pt)) throw new Refused("3", "不是您的患者");
        int templateId = intOf(p.get("templateId"));
        if (!myTemplateIds(me).contains(new com.google.gson.JsonPrimitive(templateId))) {
            throw new Refused("1", "请先将模板加入我的模板");
        }
        for (JsonElement f : db.getAsJsonArray("followups")) {
            JsonObject fo = f.getAsJsonObject();
            if (num(fo, "patientId") == pt.get("id").getAsInt() && active(fo)) throw new Refused("1", "该患者已有进行中的随访");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId("followups"));
        f.addProperty("doctorId", me.get("id").getAsInt());
        f.addProperty("patientId", pt.get("id").getAsInt());
        f.addProperty("templateId", templateId);
        f.addProperty("medicalExtendId", p.getOrDefault("medicalExtendId", str(pt, "medicalExtendId")));
        f.addProperty("createDate", now());
        JsonArray items = new JsonArray();
        for (JsonElement c : template(templateId).getAsJsonArray("cycles")) {
            JsonObject item = new JsonObject();
            item.addProperty("cycleId", c.getAsJsonObject().get("id").getAsInt());
            item.addProperty("statusId", -1);
            item.addProperty("oid", 0);
            items.add(item);
        }
        f.add("items", items);
        db.getAsJsonArray("followups").add(f);
        // The first item is a send point: it goes out as the follow-up starts.
        if (items.size() > 0) send(f, items.get(0).getAsJsonObject());
        return obj("_message", "随访已发起");
    }

    private JsonObject followup(JsonObject me, int id) {
        JsonObject f = find(db.getAsJsonArray("followups"), "id", id);
        if (f == null || num(f, "doctorId") != me.get("id").getAsInt()) throw new Refused("1", "随访不存在");
        return f;
    }

    private static final String[] STATUS = {"未发送", "执行中", "待反馈", "已完成"};

    private JsonElement progress(JsonObject me, Map<String, String> p) {
        JsonObject f = followup(me, intOf(p.get("followupId")));
        JsonArray out = new JsonArray();
        for (JsonElement e : f.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject[] tc = cycle(num(item, "cycleId"));
            JsonObject o = cycleJson(tc[0], tc[1]);
            o.addProperty("oid", num(item, "oid"));
            o.addProperty("relationId", f.get("id").getAsInt());
            o.addProperty("patientId", num(f, "patientId"));
            o.addProperty("statusId", num(item, "statusId"));
            o.addProperty("status", STATUS[num(item, "statusId") + 1]);
            o.addProperty("updateTime", str(item, "updateTime"));
            out.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("progressList", out);
        return r;
    }

    private JsonElement sendItem(JsonObject me, Map<String, String> p) {
        int cycleId = intOf(p.get("progressId"));
        int patientId = intOf(p.get("patientId"));
        for (JsonElement e : db.getAsJsonArray("followups")) {
            JsonObject f = e.getAsJsonObject();
            if (num(f, "doctorId") != me.get("id").getAsInt() || num(f, "patientId") != patientId) continue;
            for (JsonElement i : f.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                if (num(item, "cycleId") == cycleId && num(item, "statusId") == -1) {
                    send(f, item);
                    return obj("_message", "发送成功");
                }
            }
        }
        throw new Refused("1", "没有待发送的随访项");
    }

    /** Sends the follow-up's item to the patient: an operation that waits for the answer. */
    private void send(JsonObject f, JsonObject item) {
        JsonObject op = new JsonObject();
        op.addProperty("id", nextId("operations"));
        op.addProperty("followupId", f.get("id").getAsInt());
        op.addProperty("cycleId", num(item, "cycleId"));
        op.addProperty("createDate", now());
        op.addProperty("updateTime", now());
        db.getAsJsonArray("operations").add(op);
        item.addProperty("statusId", 0);
        item.addProperty("oid", op.get("id").getAsInt());
        item.addProperty("updateTime", now());
    }

    /** The follow-up item that the operation sent. */
    private JsonObject itemOf(JsonObject op) {
        JsonObject f = find(db.getAsJsonArray("followups"), "id", num(op, "followupId"));
        return find(f.getAsJsonArray("items"), "oid", op.get("id").getAsInt());
    }

    private JsonObject operation(JsonObject me, int id) {
        JsonObject op = find(db.getAsJsonArray("operations"), "id", id);
        if (op == null) throw new Refused("1", "随访记录不存在");
        if (me != null) followup(me, num(op, "followupId"));
        return op;
    }

    /** The patient's answers to a sent item (the patient app's call): answers is a JSON array of {questionId, content}. */
    private JsonElement answerFlup(Map<String, String> p) {
        JsonObject op = operation(null, intOf(p.get("operationId")));
        JsonObject item = itemOf(op);
        if (num(item, "statusId") != 0) throw new Refused("1", "该随访项不在执行中");
        JsonArray answers;
        try {
            answers = JsonParser.parseString(need(p, "answers", "请填写回答")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refused("1", "回答格式不正确");
        }
        op.add("answers", answers);
        op.addProperty("updateTime", now());
        item.addProperty("statusId", 1);
        item.addProperty("updateTime", now());
        return obj("_message", "回答已提交");
    }

    private int countOps(JsonObject me, int status) {
        int n = 0;
        for (JsonElement e : db.getAsJsonArray("operations")) {
            JsonObject op = e.getAsJsonObject();
            JsonObject f = find(db.getAsJsonArray("followups"), "id", num(op, "followupId"));
            if (num(f, "doctorId") == me.get("id").getAsInt() && num(itemOf(op), "statusId") == status) n++;
        }
        return n;
    }

    private JsonElement flupList(JsonObject me, Map<String, String> p) {
        int status = intOf(p.get("status"));
        JsonArray out = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("operations")) {
            JsonObject op = e.getAsJsonObject();
            JsonObject f = find(db.getAsJsonArray("followups"), "id", num(op, "followupId"));
            if (num(f, "doctorId") != me.get("id").getAsInt() || num(itemOf(op), "statusId") != status) continue;
            JsonObject pt = patient(num(f, "patientId"));
            JsonObject c = cycle(num(op, "cycleId"))[1];
            JsonObject o = obj("id", op.get("id").getAsString());
            o.addProperty("relationId", f.get("id").getAsString());
            o.addProperty("relationTitle", str(c, "name"));
            o.addProperty("relationContent", str(c, "description"));
            o.addProperty("type", "1");
            o.addProperty("typeId", "1");
            o.addProperty("createDate", str(op, "createDate"));
            o.addProperty("doctorId", me.get("id").getAsString());
            o.addProperty("patientId", pt.get("id").getAsString());
            o.addProperty("patientName", str(pt, "name"));
            o.addProperty("sex", sexName(str(pt, "sex")));
            o.addProperty("age", age(str(pt, "birthday")));
            o.addProperty("headThumb", url(str(pt, "headThumb")));
            o.addProperty("surgeryTime", str(pt, "surgeryTime"));
            o.addProperty("caseType", str(pt, "caseTypeId"));
            o.addProperty("promoter", str(me, "name"));
            o.addProperty("medicalExtendId", str(f, "medicalExtendId"));
            o.addProperty("yn", "1");
            o.addProperty("status", String.valueOf(status));
            o.addProperty("statusName", STATUS[status + 1]);
            out.add(o);
        }
        return list("followupList", out);
    }

    private JsonElement report(JsonObject me, Map<String, String> p) {
        JsonObject op = operation(me, intOf(p.get("operationId")));
        JsonObject f = followup(me, num(op, "followupId"));
        JsonObject pt = patient(num(f, "patientId"));
        JsonObject c = cycle(num(op, "cycleId"))[1];
        JsonObject operation = obj("id", op.get("id").getAsString());
        operation.addProperty("type", 1);
        operation.addProperty("relationId", f.get("id").getAsString());
        operation.addProperty("relationTitle", str(c, "name"));
        operation.addProperty("relationContent", str(c, "description"));
        operation.addProperty("createDate", str(op, "createDate"));
        operation.addProperty("updateTime", str(op, "updateTime"));
        operation.addProperty("doctorId", me.get("id").getAsString());
        operation.addProperty("patientId", pt.get("id").getAsString());
        operation.addProperty("promoter", str(me, "name"));
        operation.addProperty("medicalExtendId", str(f, "medicalExtendId"));
        operation.addProperty("status", String.valueOf(num(itemOf(op), "statusId")));
        JsonObject patient = obj("id", pt.get("id").getAsString());
        for (String k : new String[] {"name", "sex", "birthday", "surgeryTime", "caseTypeId", "isSmoke", "familyMedicalHistory"}) {
            patient.addProperty(k, str(pt, k));
        }
        patient.addProperty("age", age(str(pt, "birthday")));
        patient.addProperty("headThumb", url(str(pt, "headThumb")));
        JsonArray questions = new JsonArray();
        if (op.has("answers")) {
            for (JsonElement e : op.getAsJsonArray("answers")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject q = find(c.getAsJsonArray("questions"), "id", num(a, "questionId"));
                JsonObject o = obj("id", q.get("id").getAsString());
                o.addProperty("title", str(q, "title"));
                o.addProperty("type", str(q, "type"));
                String content = str(a, "content");
                if ("5".equals(str(q, "type"))) {
                    StringBuilder urls = new StringBuilder();
                    for (String path : content.split(";")) urls.append(urls.length() > 0 ? ";" : "").append(url(path));
                    content = urls.toString();
                }
                o.addProperty("content", content);
                o.addProperty("relationId", f.get("id").getAsString());
                o.addProperty("createDate", str(op, "updateTime"));
                questions.add(o);
            }
        }
        JsonObject r = new JsonObject();
        r.add("operation", operation);
        r.add("patient", patient);
        r.add("questions", questions);
        if (op.has("feedback")) r.add("feedback", op.get("feedback").deepCopy());
        else r.addProperty("feedback", "");
        return r;
    }

    private JsonElement fastFeedback(JsonObject me) {
        JsonArray out = new JsonArray();
        int id = 1;
        for (JsonElement e : db.getAsJsonArray("fastFeedback")) {
            JsonObject o = obj("id", String.valueOf(id++));
            o.addProperty("content", e.getAsString());
            o.addProperty("doctorId", me.get("id").getAsString());
            o.addProperty("createTime", "2026-01-01 00:00:00");
            out.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("expressFeedbackList", out);
        return r;
    }

    private JsonElement sendFeedback(JsonObject me, Map<String, String> p) {
        JsonObject op = operation(me, intOf(p.get("operationId")));
        JsonObject item = itemOf(op);
        if (num(item, "statusId") != 1) throw new Refused("1", "该随访不在待反馈状态");
        JsonObject fb = obj("id", op.get("id").getAsString());
        fb.addProperty("followupId", String.valueOf(num(op, "followupId")));
        fb.addProperty("operationId", op.get("id").getAsString());
        fb.addProperty("patientId", p.getOrDefault("patientId", ""));
        fb.addProperty("doctorId", me.get("id").getAsString());
        fb.addProperty("createDate", now());
        fb.addProperty("isRead", "0");
        fb.addProperty("yn", "1");
        fb.addProperty("content", need(p, "content", "请输入反馈内容"));
        op.add("feedback", fb);
        item.addProperty("statusId", 2);
        item.addProperty("updateTime", now());
        return obj("_message", "反馈已发送");
    }

    // ---- helpers ----

    private JsonObject doctorByPhone(String phone) {
        return find(db.getAsJsonArray("doctors"), "phone", phone);
    }

    private static JsonObject find(JsonArray array, String key, Object value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    private int nextId(String table) {
        return nextId(table, "id");
    }

    private int nextId(String table, String key) {
        int max = 0;
        for (JsonElement e : db.getAsJsonArray(table)) max = Math.max(max, num(e.getAsJsonObject(), key));
        return max + 1;
    }

    private String nameOf(String table, int id) {
        JsonObject o = find(db.getAsJsonArray(table), "id", id);
        return o == null ? "" : str(o, "name");
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject r = new JsonObject();
        r.addProperty("count", items.size());
        r.add(key, items);
        return r;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            throw new Refused("1", "参数错误：" + s);
        }
    }

    private static String need(Map<String, String> p, String key, String message) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refused("1", message);
        return v;
    }

    private String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static String sexName(String sex) {
        return sex.isEmpty() ? "" : "1".equals(sex) ? "男" : "女";
    }

    private static String age(String birthday) {
        if (birthday.length() < 4) return "";
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
