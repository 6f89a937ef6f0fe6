package com.evrilin.yixin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evrilin.yixin.ServerScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** URLServer against the stand-in server, for the rules the screens rest on. */
public class URLServerTest extends ServerScreens {

    /**
     * Signs in with the seeded password and returns the fresh token. Each call makes a new
     * session.
     */
    private String token(String phone) throws Exception {
        return ask(s -> s.login(phone, "123456")).getJSONObject("result").getString("token");
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneAnswersStatus() throws Exception {
        assertEquals("1", ask(s -> s.login("13800000001", "wrong")).getString("code"));
        JSONObject ok = ask(s -> s.login("13800000002", "123456"));
        assertEquals("0", ok.getString("code"));
        assertEquals(2, ok.getJSONObject("result").getInt("status"));
    }

    @Test
    public void smsCodeIsSpentWhenUsed() throws Exception {
        assertEquals("0", ask(s -> s.getValidateCode("13800000001", "ksdl")).getString("code"));
        String code = server.smsInbox("13800000001", "ksdl");
        // A wrong code is refused first; the guess is chosen so it can never equal the sent code.
        // The right code signs in once. The second use fails, because the server removes a code
        // when it is used.
        assertEquals("1", ask(s -> s.fastLogin("13800000001", "000000".equals(code) ? "111111" : "000000")).getString("code"));
        assertEquals("0", ask(s -> s.fastLogin("13800000001", code)).getString("code"));
        assertEquals("1", ask(s -> s.fastLogin("13800000001", code)).getString("code"));
    }

    @Test
    public void badTokenIsRefused() throws Exception {
        // Code 2 means the token is unknown. A token from a real sign-in lists the doctor's three
        // patients.
        assertEquals("2", ask(s -> s.getPatientList("no-such-token", "1", "")).getString("code"));
        String token = token("13800000001");
        assertEquals(3, ask(s -> s.getPatientList(token, "1", "")).getJSONObject("result").getInt("count"));
    }

    @Test
    public void followUpMovesThroughItsStates() throws Exception {
        String token = token("13800000001");
        assertEquals("3", ask(s -> s.getInitiatingFlupList(token, "1")).getJSONObject("result").getJSONArray("patientList").getJSONObject(0).getString("patientId"));
        assertEquals("0", ask(s -> s.sendFlupFollow(token, "1", "1", "3", "13")).getString("code"));
        // Once started, patient 3 drops out of the initiating list, which leaves out patients who
        // have a follow-up in progress.
        assertEquals(0, ask(s -> s.getInitiatingFlupList(token, "1")).getJSONObject("result").getInt("count"));

        // Starting sends the first item; the next ones are sent from the progress screen.
        JSONArray items = ask(s -> s.getFlupProgress(token, 3, 3)).getJSONObject("result").getJSONArray("progressList");
        // statusId 0 means sent and waiting for the answer, and -1 means not sent. The first
        // item's oid names the operation that the answer and the feedback refer to. The second
        // item's id is what sendFlupProgress sends.
        assertEquals(0, items.getJSONObject(0).getInt("statusId"));
        assertEquals(-1, items.getJSONObject(1).getInt("statusId"));
        String operationId = String.valueOf(items.getJSONObject(0).getInt("oid"));
        String itemId = String.valueOf(items.getJSONObject(1).getInt("id"));
        assertEquals("0", ask(s -> s.sendFlupProgress(token, "1", itemId, "3", "13", "", "")).getString("code"));
        assertEquals(0, ask(s -> s.getFlupProgress(token, 3, 3)).getJSONObject("result").getJSONArray("progressList").getJSONObject(1).getInt("statusId"));

        // Feedback is refused until the patient has answered.
        assertEquals("1", ask(s -> s.sendFeedBack(token, operationId, "好", "", "", "", "3", "1", "", "", 1, "3", "13")).getString("code"));
        // Posted straight to the server, as the patient app would. The item moves to status 1 and
        // appears last in the status-1 list.
        answer(operationId, "[{\"questionId\":111,\"content\":\"否\"}]");
        JSONArray awaiting = ask(s -> s.getFlupList(token, "1", "1")).getJSONObject("result").getJSONArray("followupList");
        assertEquals(operationId, awaiting.getJSONObject(awaiting.length() - 1).getString("id"));

        // Feedback moves the item to status 2, finished. The report carries the feedback text and
        // the one answered question, and the operation now appears last in the status-2 list.
        assertEquals("0", ask(s -> s.sendFeedBack(token, operationId, "继续服药", "", "", "", "3", "1", "", "", 1, "3", "13")).getString("code"));
        JSONObject report = ask(s -> s.flupReport(token, operationId, "3", "3")).getJSONObject("result");
        assertEquals("继续服药", report.getJSONObject("feedback").getString("content"));
        assertEquals(1, report.getJSONArray("questions").length());
        JSONArray finished = ask(s -> s.getFlupList(token, "1", "2")).getJSONObject("result").getJSONArray("followupList");
        assertEquals(operationId, finished.getJSONObject(finished.length() - 1).getString("id"));
    }

    /** The patient app's answer, straight to the server. */
    private void answer(String operationId, String answers) throws Exception {
        // A plain HttpURLConnection POST of URL-encoded form fields. Reading the body with the \A
        // delimiter takes the whole reply in one token and fails if it is empty.
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
                server.baseUrl() + "answerFlup").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(("operationId=" + operationId + "&answers="
                + java.net.URLEncoder.encode(answers, "UTF-8")).getBytes("UTF-8"));
        assertNotNull(new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
