/*
 * Drives the follow-up screens as a signed-in doctor: the doctor's templates, the template
 * library, cycles and their questions, starting a follow-up, per-item progress, the report with
 * feedback and pictures, and the picture preview. Each test opens a screen with the extras it
 * expects and waits for server data to fill its list. It then clicks a row or button and checks
 * either the intent that was started or the server's state, read directly through ask. The sign-in
 * before each test supplies the account used both by the screens and by those direct ask calls.
 */
package com.evrilin.yixin.flup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.ServerScreens;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshListView;
import com.evrilin.yixin.view.MImageGroupView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The follow-up screens against the stand-in server, signed in as 李明. */
public class FlupScreensTest extends ServerScreens {

    @Before
    public void signInVerifiedDoctor() throws Exception {
        // Runs before every test, so each screen loads its data as the same verified account.
        signIn("13800000001");
    }

    private ListView list(android.app.Activity screen) {
        // These screens wrap their ListView in a PullToRefreshListView, so rows and counts are
        // read from the inner refreshable view. In these tests position 0 of that view is a header
        // row.
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void myTemplatesListDeleteOpenCyclesAndLeadToLibrary() throws Exception {
        TempletActivity screen = open(TempletActivity.class, new Intent());
        ListView list = list(screen);
        waitFor(() -> list.getAdapter().getCount() == 2); // header + 冠心病术后随访
        assertEquals("冠心病术后随访", ((TextView) row(list, 1).findViewById(R.id.id_flup_templet_title)).getText().toString());

        // Clicking the template opens its cycles and passes the template id as a string extra.
        list.performItemClick(row(list, 1), 1, 1);
        Intent cycles = nextStarted(screen);
        assertEquals(FlupCycleActivity.class.getName(), cycles.getComponent().getClassName());
        assertEquals("1", cycles.getStringExtra("templateId"));

        // The right title button leads to the library and tags the intent with the screen it came
        // from.
        screen.findViewById(R.id.right_button).performClick();
        assertEquals("TempletActivity", nextStarted(screen).getStringExtra("comeFrom"));

        // Deleting comes last because it removes row 1, which the clicks above rely on. The empty
        // tip turning visible shows the list is now empty, and the server is then asked to confirm
        // the deletion.
        row(list, 1).findViewById(R.id.id_flup_templet_del).performClick();
        waitFor(() -> screen.findViewById(R.id.pull_refresh_tip).getVisibility() == View.VISIBLE);
        assertEquals("0", ask(s -> s.getMyTemplate(AppToolKit.token, "1")).get("code"));
        assertEquals(0, ask(s -> s.getMyTemplate(AppToolKit.token, "1")).getJSONArray("result").length());
    }

    @Test
    public void libraryAddsTemplateAndReturnsToItsScreen() throws Exception {
        FlupFollowActivity follow = open(FlupFollowActivity.class,
                new Intent().putExtra("patientID", "3").putExtra("medicalExtendId", "13"));
        LinearLayout titleBar = (LinearLayout) follow.findViewById(R.id.container);
        // The library is reached from the follow-up screen so that the patient and medical-record
        // extras travel with it.
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick(); // 模板库
        // The intent the follow-up screen started is replayed here, so the library gets exactly
        // those extras.
        TempletLibActivity screen = open(TempletLibActivity.class, nextStarted(follow));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, 1).findViewById(R.id.id_flup_templatelist_op).performClick();
        // Adding is asynchronous, and the screen navigates back only after the server answers, so
        // the started intent is read only once one exists.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent back = nextStarted(screen);
        assertEquals(FlupFollowActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("3", back.getStringExtra("patientID"));
        assertEquals("13", back.getStringExtra("medicalExtendId"));
        JSONArray mine = ask(s -> s.getMyTemplate(AppToolKit.token, "1")).getJSONArray("result");
        // The count of two includes the template just added from the library.
        assertEquals(2, mine.length());
    }

    @Test
    public void cycleOpensItsQuestions() throws Exception {
        FlupCycleActivity cycles = open(FlupCycleActivity.class, new Intent().putExtra("templateId", "1"));
        ListView list = (ListView) cycles.findViewById(R.id.id_lv_flup_cycle);
        // The adapter is set only once data arrives, so it is null-checked before its count is
        // read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        row(list, 1).findViewById(R.id.id_tv_flup_progress_des).performClick();
        Intent intent = nextStarted(cycles);
        // Tapping row 1's progress text starts the question screen with that cycle's id as an int
        // extra.
        assertEquals(12, intent.getIntExtra("cycleId", 0));

        // The started intent is replayed, so the question screen gets the same cycleId the cycle
        // screen chose.
        FlupQuestionActivity questions = open(FlupQuestionActivity.class, intent);
        ListView qs = list(questions);
        waitFor(() -> qs.getAdapter().getCount() == 3); // header + 2 questions
        View first = row(qs, 1);
        // Question titles are numbered from 1, separated by space, dot, space. Each question row
        // holds its own nested list of options, two here.
        assertEquals("1 . 活动后是否气短？", ((TextView) first.findViewById(R.id.id_flup_question_title)).getText().toString());
        assertEquals(2, ((ListView) first.findViewById(R.id.id_flup_question_list)).getAdapter().getCount());
    }

    /** Starts a follow-up for 王五 with the first of the doctor's templates; the reply is still to come. */
    private FlupFollowActivity sendFirstTemplate() throws Exception {
        FlupFollowActivity screen = open(FlupFollowActivity.class,
                new Intent().putExtra("patientID", "3").putExtra("medicalExtendId", "13"));
        ListView list = (ListView) screen.findViewById(R.id.id_lv_follow_up_data);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is the first template, and tapping its name selects it before the start button
        // sends it. Nothing waits for the reply, so callers choose whether to wait or leave the
        // screen first.
        row(list, 0).findViewById(R.id.id_tv_name).performClick();
        screen.findViewById(R.id.id_btn_follow_up).performClick();
        return screen;
    }

    @Test
    public void startingFollowUpSendsChosenTemplate() throws Exception {
        sendFirstTemplate();
        // The dialog marks the server's reply. After it, no follow-up is left waiting to start,
        // and this patient is last in the executing list.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, ask(s -> s.getInitiatingFlupList(AppToolKit.token, "1")).getJSONObject("result").getInt("count"));
        JSONArray executing = ask(s -> s.getFlupList(AppToolKit.token, "1", "0")).getJSONObject("result").getJSONArray("followupList");
        assertEquals("3", executing.getJSONObject(executing.length() - 1).getString("patientId"));
    }

    @Test
    public void screenLeftWhileSendingShowsNoDialog() throws Exception {
        // Leaving the screen right after the send checks that the late reply is reported by a
        // toast instead of a dialog.
        sendFirstTemplate().findViewById(R.id.backContainer).performClick();
        waitFor(() -> "随访已发起".equals(ShadowToast.getTextOfLatestToast()));

        // The same rule is checked on the progress screen: row 1 is sent and the screen is closed
        // with its left button before the reply can arrive.
        FlupProgressActivity progress = open(FlupProgressActivity.class,
                new Intent().putExtra("followupId", 2).putExtra("patientId", 2)
                        .putExtra("doctorId", "1").putExtra("medicalExtendId", "12"));
        ListView items = (ListView) progress.findViewById(R.id.id_lv_flup_progress);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3);
        row(items, 1).findViewById(R.id.id_btn_flus_progress_status).performClick();
        progress.findViewById(R.id.left_button).performClick();
        settle();
        // The server still records the send, with item 1 now at statusId 0, so only the dialog is
        // dropped and not the request.
        assertEquals(0, ask(s -> s.getFlupProgress(AppToolKit.token, 2, 2)).getJSONObject("result")
                .getJSONArray("progressList").getJSONObject(1).getInt("statusId"));
        // A second settle lets any late reply handler run before checking that no dialog was ever
        // shown.
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void progressShowsStatusesAndSendsUnsentItem() throws Exception {
        FlupProgressActivity screen = open(FlupProgressActivity.class,
                new Intent().putExtra("followupId", 2).putExtra("patientId", 2)
                        .putExtra("doctorId", "1").putExtra("medicalExtendId", "12"));
        ListView list = (ListView) screen.findViewById(R.id.id_lv_flup_progress);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 is an unanswered item. Its button opens the questions of that item's own cycle
        // instead of sending anything.
        row(list, 0).findViewById(R.id.id_btn_flus_progress_status).performClick();
        assertEquals(11, nextStarted(screen).getIntExtra("cycleId", 0)); // the unanswered item's own cycle
        // Row 1 is unsent, and its button sends it. The server then holds statusId 0 for item 1
        // while item 2 keeps -1, so one tap sends exactly one item.
        row(list, 1).findViewById(R.id.id_btn_flus_progress_status).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JSONArray items = ask(s -> s.getFlupProgress(AppToolKit.token, 2, 2)).getJSONObject("result").getJSONArray("progressList");
        assertEquals(0, items.getJSONObject(1).getInt("statusId"));
        assertEquals(-1, items.getJSONObject(2).getInt("statusId"));
    }

    @Test
    public void reportShowsPatientAnswersFeedbackAndOpensPictures() throws Exception {
        // This report already has feedback. The header therefore shows the patient name, the
        // feedback text is filled in and the feedback button is disabled.
        FlupReportActivity screen = open(FlupReportActivity.class, new Intent()
                .putExtra("operationId", "1").putExtra("patientId", "1").putExtra("relationId", "1"));
        ListView list = list(screen);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("张三", ((TextView) screen.findViewById(R.id.id_flup_initiating_title)).getText().toString());
        assertEquals("恢复良好，继续按时服药",
                ((TextView) screen.findViewById(R.id.id_flup_report_feedback_content)).getText().toString());
        assertFalse(screen.findViewById(R.id.id_flup_report_feedback).isEnabled());
        // Row 3 holds the answer that has pictures, so its picture group must be visible.
        MImageGroupView pictures = (MImageGroupView) row(list, 3).findViewById(R.id.id_flup_report_pic);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        firstImage(pictures).performClick();
        // The preview intent is read from the application's shadow and must carry both picture
        // URLs of that answer.
        Intent preview = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlupPicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getStringArrayListExtra("mUrls").size());
    }

    /**
     * Searches depth-first through LinearLayout children for the first ImageView and returns null
     * if there is none. Every non-image view on the way must be a LinearLayout, because any other
     * type throws at the cast.
     */
    private static View firstImage(View view) {
        if (view instanceof ImageView) {
            return view;
        }
        LinearLayout group = (LinearLayout) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = firstImage(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void feedbackOffersPhrasesSendsAndReportShowsEachQuestionOnce() throws Exception {
        // This report has no feedback yet, so its feedback button is enabled.
        FlupReportActivity report = open(FlupReportActivity.class, new Intent()
                .putExtra("operationId", "2").putExtra("patientId", "1").putExtra("relationId", "1"));
        ListView answers = list(report);
        waitFor(() -> answers.getAdapter().getCount() == 3);
        assertTrue(report.findViewById(R.id.id_flup_report_feedback).isEnabled());
        report.findViewById(R.id.id_flup_report_feedback).performClick();
        // The same intent is kept for a second attempt further down.
        Intent toFeedback = nextStarted(report);

        FlupFeedbackActivity feedback = open(FlupFeedbackActivity.class, toFeedback);
        ListView phrases = (ListView) feedback.findViewById(R.id.id_lv_flup_fast_feedback);
        waitFor(() -> phrases.getAdapter() != null && phrases.getAdapter().getCount() == 3);
        ((TextView) feedback.findViewById(R.id.id_et_flup_feedback_input)).setText("请来院复查");
        feedback.findViewById(R.id.id_btn_flup_feedback).performClick();
        // The feedback page finishes only on a successful send. The report then shows the new text
        // in its feedback section.
        waitFor(feedback::isFinishing);
        waitFor(() -> report.findViewById(R.id.id_flup_report_ll_feedback).getVisibility() == View.VISIBLE);
        assertEquals("请来院复查", ((TextView) report.findViewById(R.id.id_flup_report_feedback_content)).getText().toString());
        // Reloading the report after feedback must not add rows, so each question still appears
        // once.
        assertEquals(3, answers.getAdapter().getCount());

        // a second send is refused, and the page stays open
        FlupFeedbackActivity again = open(FlupFeedbackActivity.class, toFeedback);
        ((TextView) again.findViewById(R.id.id_et_flup_feedback_input)).setText("再次反馈");
        // A second send for the same report is refused, so the page must still be open after any
        // reply has been handled.
        again.findViewById(R.id.id_btn_flup_feedback).performClick();
        settle();
        assertFalse(again.isFinishing());
    }

    @Test
    public void picturePreviewPagesAndClosesOnTap() throws Exception {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(server.baseUrl() + "files/ecg1.png");
        urls.add(server.baseUrl() + "files/ecg2.png");
        FlupPicturePreviewActivity screen = open(FlupPicturePreviewActivity.class,
                new Intent().putExtra("position", 1).putStringArrayListExtra("mUrls", urls));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.id_vp_pictures);
        assertEquals(1, pager.getCurrentItem());
        LinearLayout dots = (LinearLayout) screen.findViewById(R.id.id_picture_preview_indicater);
        // There is one indicator dot per URL.
        assertEquals(2, dots.getChildCount());
        pager.setCurrentItem(0);
        // After paging to 0, the first dot shows dot2, so dot2 marks the current page.
        assertEquals(shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId(), R.drawable.dot2);

        View image = pager.getChildAt(0).findViewById(R.id.imageView1);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down and an up 50 ms apart at the same point make a single tap. The looper then
        // advances a second so that any delayed tap handling runs before finishing is checked.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }
}
