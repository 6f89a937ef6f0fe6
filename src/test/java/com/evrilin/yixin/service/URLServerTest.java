package com.evrilin.yixin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** URLServer against the stand-in server, for the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class URLServerTest {
    private StubServer server;
    private final List<Object> replies = new ArrayList<Object>();
    private URLServer urlServer;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty(URLServer.SERVER_SETTING, server.baseUrl());
        urlServer = new URLServer(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                replies.add(msg.obj);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject reply() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(replies.get(replies.size() - 1).toString());
    }

    private String token(String phone) throws Exception {
        urlServer.login(phone, "123456");
        return reply().getJSONObject("result").getString("token");
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneAnswersStatus() throws Exception {
        urlServer.login("13800000001", "wrong");
        assertEquals("1", reply().getString("code"));
        urlServer.login("13800000002", "123456");
        JSONObject ok = reply();
        assertEquals("0", ok.getString("code"));
        assertEquals(2, ok.getJSONObject("result").getInt("status"));
    }

    @Test
    public void smsCodeIsSpentWhenUsed() throws Exception {
        urlServer.getValidateCode("13800000001", "ksdl");
        assertEquals("0", reply().getString("code"));
        String code = server.smsInbox("13800000001", "ksdl");
        urlServer.fastLogin("13800000001", "000000".equals(code) ? "111111" : "000000");
        assertEquals("1", reply().getString("code"));
        urlServer.fastLogin("13800000001", code);
        assertEquals("0", reply().getString("code"));
        urlServer.fastLogin("13800000001", code);
        assertEquals("1", reply().getString("code"));
    }

    @Test
    public void badTokenIsRefused() throws Exception {
        urlServer.getPatientList("no-such-token", "1", "");
        assertEquals("2", reply().getString("code"));
        urlServer.getPatientList(token("13800000001"), "1", "");
        assertEquals(3, reply().getJSONObject("result").getInt("count"));
    }

    @Test
    public void followUpMovesThroughItsStates() throws Exception {
        String token = token("13800000001");
        urlServer.getInitiatingFlupList(token, "1");
        assertEquals("3", reply().getJSONObject("result").getJSONArray("patientList").getJSONObject(0).getString("patientId"));
        urlServer.sendFLupFolllow(token, "1", "1", "3", "13");
        assertEquals("0", reply().getString("code"));
        urlServer.getInitiatingFlupList(token, "1");
        assertEquals(0, reply().getJSONObject("result").getInt("count"));

        urlServer.getFlupProgress(token, 3, 3);
        JSONArray items = reply().getJSONObject("result").getJSONArray("progressList");
        assertEquals(-1, items.getJSONObject(0).getInt("statusId"));
        urlServer.sendFlupProgress(token, "1", String.valueOf(items.getJSONObject(0).getInt("id")), "3", "13", "", "");
        assertEquals("0", reply().getString("code"));
        urlServer.getFlupProgress(token, 3, 3);
        JSONObject sent = reply().getJSONObject("result").getJSONArray("progressList").getJSONObject(0);
        assertEquals(0, sent.getInt("statusId"));
        String operationId = String.valueOf(sent.getInt("oid"));

        // Feedback is refused until the patient has answered.
        urlServer.sendFeedBack(token, operationId, "好", "", "", "", "3", "1", "", "", 1, "3", "13");
        assertEquals("1", reply().getString("code"));
        answer(operationId, "[{\"questionId\":111,\"content\":\"否\"}]");
        urlServer.getFlupList(token, "1", "1");
        JSONArray awaiting = reply().getJSONObject("result").getJSONArray("followupList");
        assertEquals(operationId, awaiting.getJSONObject(awaiting.length() - 1).getString("id"));

        urlServer.sendFeedBack(token, operationId, "继续服药", "", "", "", "3", "1", "", "", 1, "3", "13");
        assertEquals("0", reply().getString("code"));
        urlServer.flupReport(token, operationId, "3", "3");
        JSONObject report = reply().getJSONObject("result");
        assertEquals("继续服药", report.getJSONObject("feedback").getString("content"));
        assertEquals(1, report.getJSONArray("questions").length());
        urlServer.getFlupList(token, "1", "2");
        JSONArray finished = reply().getJSONObject("result").getJSONArray("followupList");
        assertEquals(operationId, finished.getJSONObject(finished.length() - 1).getString("id"));
    }

    /** The patient app's answer, straight to the server. */
    private void answer(String operationId, String answers) throws Exception {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
                server.baseUrl() + "answerFlup").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(("operationId=" + operationId + "&answers="
                + java.net.URLEncoder.encode(answers, "UTF-8")).getBytes("UTF-8"));
        assertNotNull(new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
