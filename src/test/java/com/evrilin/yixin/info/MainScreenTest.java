/*
 * Exercises the main screen's tab bar and the screens reached from its me tab, as a signed-in
 * doctor. Before each test the main screen is opened into the main field, and most tests drive it
 * by clicking tab layouts and waiting for fragments to fill from the server. Screens it launches
 * are opened with the intents it started, so their extras match real use. Checks cover remind
 * badges and their layout, one visible tab at a time across recreation, the four follow-up lists,
 * account changes, profile editing with the hospital picker, and the team feedback form.
 */
package com.evrilin.yixin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.ServerScreens;
import com.evrilin.yixin.flup.FlupFollowActivity;
import com.evrilin.yixin.flup.TempletActivity;
import com.evrilin.yixin.login.Hospital;
import com.evrilin.yixin.myself.MyAccountActivity;
import com.evrilin.yixin.myself.MyDataActivity;
import com.evrilin.yixin.myself.MyFeedbackActivity;
import com.evrilin.yixin.myself.MyModifyActivity;
import com.evrilin.yixin.myself.MyOrderActivity;
import com.evrilin.yixin.myself.MyTeamActivity;
import com.evrilin.yixin.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** The main screen with its tabs, and the me screens, signed in as 李明. */
public class MainScreenTest extends ServerScreens {
    /**
     * A fresh instance for each test, opened after sign-in so its tabs load that account's data.
     */
    private InformationActivity main;

    @Before
    public void openMainScreen() throws Exception {
        signIn("13800000001");
        main = open(InformationActivity.class, new Intent());
    }

    private TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    @Test
    public void tabsBadgesAndExitQuestion() throws Exception {
        // Badges stay hidden until the counts arrive, so visibility shows both are filled.
        waitFor(() -> text(main, R.id.tv_patient_remind).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.tv_patient_remind).getText().toString());
        assertEquals("2", text(main, R.id.tv_flup_remind).getText().toString());
        // Layout must run before positions are measured.
        settle();
        // The tab bar is the parent of the patient tab. Each badge must have height and end inside
        // the bar's bottom edge, so a badge clipped by the bar fails.
        View bar = (View) main.findViewById(R.id.patient_layout).getParent();
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        for (int id : new int[] {R.id.tv_patient_remind, R.id.tv_flup_remind}) {
            View badge = main.findViewById(id);
            int[] at = new int[2];
            badge.getLocationInWindow(at);
            assertTrue("badge shows whole", badge.getHeight() > 0 && at[1] + badge.getHeight() <= barAt[1] + bar.getHeight());
        }

        // Opening a tab clears its own badge.
        main.findViewById(R.id.patient_layout).performClick();
        assertEquals(View.GONE, text(main, R.id.tv_patient_remind).getVisibility());
        main.findViewById(R.id.flup_layout).performClick();
        assertEquals(View.GONE, text(main, R.id.tv_flup_remind).getVisibility());
        settle();
        // Fragment 0 is the news tab. Returning to it must reuse and show that same instance
        // rather than add a new one.
        android.app.Fragment news = main.getFragmentManager().getFragments().get(0);
        main.findViewById(R.id.info_layout).performClick();
        settle();
        assertSame(news, main.getFragmentManager().getFragments().get(0));
        assertTrue(news.isVisible());

        // Back on the main screen opens an exit question instead of closing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static long shownTabs(InformationActivity screen) {
        // Counts only the fragments currently visible, which the tests expect to be exactly one
        // however many exist.
        return screen.getFragmentManager().getFragments().stream().filter(f -> f.isVisible()).count();
    }

    @Test
    public void recreatedOrSecondMainScreenShowsOneTabAtATime() throws Exception {
        // A separate controller allows recreate, which rebuilds the activity from saved state.
        // Fragments are added only when their tab is first opened: after the patient tab is opened
        // and the activity rebuilt, there are two, news and patients, and one is shown.
        org.robolectric.android.controller.ActivityController<InformationActivity> controller =
                org.robolectric.Robolectric.buildActivity(InformationActivity.class).setup();
        controller.get().findViewById(R.id.patient_layout).performClick();
        settle();
        controller.recreate();
        settle();
        assertEquals(2, controller.get().getFragmentManager().getFragments().size());
        assertEquals(1, shownTabs(controller.get()));

        // The same holds on the field's screen, where opening the follow-up tab makes news and
        // follow-up the two fragments.
        main.findViewById(R.id.flup_layout).performClick();
        settle();
        assertEquals(1, shownTabs(main));
        assertEquals(2, main.getFragmentManager().getFragments().size());
    }

    @Test
    public void newsTabListsTheJournal() throws Exception {
        ListView news = (ListView) main.findViewById(R.id.plistview);
        // News is the default tab, so its list fills without a click.
        waitFor(() -> news.getAdapter().getCount() == 2);
        assertEquals("冠心病二级预防要点", ((TextView) row(news, 0).findViewById(R.id.info_list_title)).getText().toString());
        assertEquals("中华心血管病杂志", ((TextView) row(news, 0).findViewById(R.id.info_list_from)).getText().toString());
    }

    @Test
    public void patientsTabListsPatients() throws Exception {
        main.findViewById(R.id.patient_layout).performClick();
        settle();
        ListView patients = (ListView) main.findViewById(R.id.patientListView);
        waitFor(() -> patients.getAdapter().getCount() == 3);
    }

    private ListView flupList(int fragmentId) {
        // Each follow-up sub-fragment holds its own pull-to-refresh list, so the fragment is found
        // by id first, because the inner list id repeats.
        return ((PullToRefreshListView) main.findViewById(fragmentId).findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void followUpTabFillsFourListsAndReloads() throws Exception {
        main.findViewById(R.id.flup_layout).performClick();
        settle();
        // The four sub-lists fill independently, so all four counts are checked in one condition.
        waitFor(() -> flupList(R.id.flupInitiatingFragment).getAdapter().getCount() == 2
                && flupList(R.id.flupExecutingFragment).getAdapter().getCount() == 2
                && flupList(R.id.flupFeedingFragment).getAdapter().getCount() == 2
                && flupList(R.id.flupFinishedFragment).getAdapter().getCount() == 2);

        // Fragment 1 is the follow-up tab, and the last child of its title container opens the
        // template list.
        LinearLayout container = (LinearLayout) main.getFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.container);
        container.getChildAt(container.getChildCount() - 1).performClick();
        assertEquals(TempletActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        ListView initiating = flupList(R.id.flupInitiatingFragment);
        // Row 1 of the initiating list starts the follow-up screen for that patient, and its
        // intent is replayed to send the first template.
        initiating.performItemClick(row(initiating, 1), 1, 1);
        Intent follow = nextStarted(main);
        FlupFollowActivity start = open(FlupFollowActivity.class, follow);
        ListView templates = (ListView) start.findViewById(R.id.id_lv_follow_up_data);
        waitFor(() -> templates.getAdapter() != null);
        row(templates, 0).findViewById(R.id.id_tv_name).performClick();
        start.findViewById(R.id.id_btn_follow_up).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> main.findViewById(R.id.flupInitiatingFragment).findViewById(R.id.pull_refresh_tip)
                .getVisibility() == View.VISIBLE);

        android.widget.TabHost tabs = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
        ask(s -> s.sendFlupProgress(AppToolKit.token, "1", "12", "2", "12", "", ""));
        // Switching to tab 1 must reload the executing list from the server rather than keep its
        // earlier two rows.
        tabs.setCurrentTab(1);
        waitFor(() -> flupList(R.id.flupExecutingFragment).getAdapter().getCount() == 4); // + the started one
    }

    @Test
    public void followUpTabMarksFollowTheRemindCounts() throws Exception {
        waitFor(() -> text(main, R.id.tv_patient_remind).getVisibility() == View.VISIBLE);
        // feedback sent for the one follow-up awaiting it; one patient still waits for a start
        ask(s -> s.sendFeedBack(AppToolKit.token, "2", "好", "", "", "", "1", "1", "", "", 1, "1", "11"));
        // A new main screen fetches the counts again. The stored RemindFollowupFeedback moving
        // from the -1 default to 0 shows that fetch has finished.
        InformationActivity again = open(InformationActivity.class, new Intent());
        android.content.SharedPreferences config = again.getSharedPreferences("config", 0);
        waitFor(() -> config.getInt("RemindFollowupFeedback", -1) == 0);
        again.findViewById(R.id.flup_layout).performClick();
        settle();
        android.widget.TabHost tabs = (android.widget.TabHost) again.findViewById(android.R.id.tabhost);
        // The mark on tab1 stays while the one on tab3 is hidden, following the counts just
        // stored.
        assertEquals(View.VISIBLE, mark(tabs, "tab1"));
        assertEquals(View.GONE, mark(tabs, "tab3"));
        again.findViewById(R.id.patient_layout).performClick();
        settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_remind_newpatient).getVisibility());
    }

    private static int mark(android.widget.TabHost tabs, String tag) {
        // Finds the remind mark inside the indicator view of the tab with the given tag.
        return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView()
                .findViewById(R.id.tv_tab_remind).getVisibility();
    }

    @Test
    public void meTabOpensEachScreen() throws Exception {
        main.findViewById(R.id.myself_layout).performClick();
        settle();
        assertEquals("李明", text(main, R.id.txtDrName).getText().toString());
        // Entries and screens are paired by index, and each click must start exactly the matching
        // screen.
        int[] entries = {R.id.id_myself_rl_account_number, R.id.contToData, R.id.id_myself_rl_feedback,
                R.id.id_myself_rl_myorder, R.id.id_myself_rl_myteam};
        Class<?>[] screens = {MyAccountActivity.class, MyDataActivity.class, MyFeedbackActivity.class,
                MyOrderActivity.class, MyTeamActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
        assertEquals("我的订单", text(orders, R.id.txtTitle).getText().toString());
        settle();
        View titleBar = (View) text(orders, R.id.txtTitle).getParent();
        // The title bar must fill its parent's height, so a bar squeezed by its container fails.
        assertEquals("title bar shows whole", titleBar.getHeight(), ((View) titleBar.getParent()).getHeight());
        orders.findViewById(R.id.backContainer).performClick();
        assertTrue(orders.isFinishing());
        assertEquals("我的团队", text(open(MyTeamActivity.class, new Intent()), R.id.txtTitle).getText().toString());
    }

    @Test
    public void accountChangesPasswordAndPhone() throws Exception {
        MyAccountActivity account = open(MyAccountActivity.class, new Intent());
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****0001", text(account, R.id.id_myself_tv_phone).getText().toString());
        account.findViewById(R.id.id_myself_rl_modify_password).performClick();
        MyModifyActivity password = open(MyModifyActivity.class, nextStarted(account));
        text(password, R.id.id_et_old).setText("123456");
        text(password, R.id.id_et_new).setText("654321");
        text(password, R.id.id_et_re_new).setText("654321");
        password.findViewById(R.id.id_tv_submit).performClick();
        waitFor(password::isFinishing);
        // Logging in with the new password shows the change reached the server.
        assertEquals("0", ask(s -> s.login("13800000001", "654321")).getString("code"));

        account.findViewById(R.id.id_myself_rl_modify_phone).performClick();
        MyModifyActivity phone = open(MyModifyActivity.class, nextStarted(account));
        text(phone, R.id.id_et_old).setText("13800000001");
        text(phone, R.id.id_et_new).setText("13811112222");
        text(phone, R.id.id_et_re_new).setText("13811112222");
        // This button requests the SMS code. The code is read from the server's inbox for the new
        // number, and the button becomes a seconds countdown.
        phone.findViewById(R.id.id_tv_fm_register_tel).performClick();
        waitFor(() -> server.smsInbox("13811112222", "xgsj") != null);
        waitFor(() -> text(phone, R.id.id_tv_fm_register_tel).getText().toString().matches("\\d+秒后重新发送"));
        text(phone, R.id.id_et_code).setText(server.smsInbox("13811112222", "xgsj"));
        phone.findViewById(R.id.id_tv_submit).performClick();
        waitFor(phone::isFinishing);
        // After the change, the app's stored phone and the server login both use the new number
        // with the password set above.
        assertEquals("13811112222", AppToolKit.tellphone);
        assertEquals("0", ask(s -> s.login("13811112222", "654321")).getString("code"));
    }

    @Test
    public void myDataLoadsPicksAndSaves() throws Exception {
        MyDataActivity data = open(MyDataActivity.class, new Intent());
        // The hospital text is filled once the profile has loaded from the server.
        waitFor(() -> text(data, R.id.txtHospital).getText().toString().equals("北京协和医院"));
        data.findViewById(R.id.txtHospital).performClick();
        Intent toPicker = nextStarted(data);
        assertEquals(Hospital.class.getName(), toPicker.getComponent().getClassName());

        Hospital picker = open(Hospital.class, toPicker);
        ListView hospitals = (ListView) picker.findViewById(R.id.hospital_lv);
        waitFor(() -> hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 3);
        // Row 2 is the third hospital. Picking it finishes the picker, and the picker's result is
        // passed to the profile screen by hand because each activity is driven separately.
        hospitals.performItemClick(row(hospitals, 2), 2, 2);
        assertTrue(picker.isFinishing());
        shadowOf(data).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("广州中山医院", text(data, R.id.txtHospital).getText().toString());

        text(data, R.id.editContent).setText("擅长心衰管理");
        LinearLayout container = (LinearLayout) data.findViewById(R.id.container);
        // The first title child saves the profile. The save has finished once the screen starts
        // another activity, after which the server holds hospital 3 and the new description.
        container.getChildAt(0).performClick();
        waitFor(() -> shadowOf(data).peekNextStartedActivity() != null);
        org.json.JSONObject work = ask(s -> s.getDoctorWorkInfo(AppToolKit.token, "1")).getJSONObject("result");
        assertEquals("3", work.getString("hospitalId"));
        assertEquals("擅长心衰管理", work.getString("description"));
    }

    @Test
    public void teamFeedbackRefusesEmptyAndSends() throws Exception {
        MyFeedbackActivity feedback = open(MyFeedbackActivity.class, new Intent());
        // Submitting with no text is refused with a toast.
        feedback.findViewById(R.id.id_tv_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        text(feedback, R.id.id_tv_feedback).setText("希望增加随访提醒");
        // With text entered, the form submits, finishes itself and confirms with a toast.
        feedback.findViewById(R.id.id_tv_submit).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("反馈意见提交成功", ShadowToast.getTextOfLatestToast());
    }
}
