package com.evrilin.yixin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.MainActivity;
import com.evrilin.yixin.R;
import com.evrilin.yixin.ServerScreens;
import com.evrilin.yixin.info.InformationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-in, registering and verification, from the launcher on. */
public class SignInScreensTest extends ServerScreens {

    /**
     * Casts without a check, so an id whose view is not a TextView fails with ClassCastException.
     */
    private static TextView text(Activity screen, int id) {
        return (TextView) screen.findViewById(id);
    }

    /**
     * Waits until the screen has recorded a start, then takes that intent off the shadow's queue.
     * A second call on the same screen therefore sees the following start, not the same one again.
     */
    private String started(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The preferences file holding the sign-in flags IsLogin, Tel and Psw that the tests below
     * write and check.
     */
    private SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Steps the main looper's clock in two parts. After 200 ms nothing may have started yet. After
     * 3.2 s in all the splash has had its time, and callers then wait for its route through
     * started().
     */
    private MainActivity launch() {
        MainActivity splash = open(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the splash waits on the looper's clock, not by holding the main thread
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return splash;
    }

    @Test
    public void splashLeadsToSignInOnFreshInstallAndAutoSignsInWithSavedCredentials() throws Exception {
        // The application must be AppToolKit, because the statics read below (userStatus, doctor,
        // token) live there.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppToolKit);
        // With no saved flags, the splash routes to the sign-in screen.
        assertEquals(LoginActivity.class.getName(), started(launch()));

        // Saved credentials for the account whose sign-in reply carries status 2 make the next
        // splash sign in by itself. It routes to the waiting screen and sets userStatus from the
        // reply.
        config().edit().putBoolean("IsLogin", true).putString("Tel", "13800000002").putString("Psw", "123456").commit();
        assertEquals(WaitingCheckActivity.class.getName(), started(launch()));
        assertEquals("2", AppToolKit.userStatus);
    }

    private LoginActivity signInScreen(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        text(login, R.id.txtUserName).setText(phone);
        text(login, R.id.txtPassword).setText(password);
        return login;
    }

    @Test
    public void passwordSignInRefusesEmptyFieldsSavesChoicesAndRoutesByStatus() throws Exception {
        // The phone is checked before the password, so two empty fields give the phone prompt
        // first. Both toasts are read at once, so these checks happen before any request. The
        // wrong password's toast comes only after the server refuses, hence waitFor.
        LoginActivity login = signInScreen("", "");
        login.findViewById(R.id.btnEnter).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        text(login, R.id.txtUserName).setText("13800000001");
        login.findViewById(R.id.btnEnter).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        text(login, R.id.txtPassword).setText("wrong");
        login.findViewById(R.id.btnEnter).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        text(login, R.id.txtPassword).setText("123456");
        ((CheckBox) login.findViewById(R.id.login_cb)).performClick();
        // After ticking login_cb, psw_cb must be ticked as well.
        assertTrue(((CheckBox) login.findViewById(R.id.psw_cb)).isChecked());
        login.findViewById(R.id.btnEnter).performClick();
        assertEquals(InformationActivity.class.getName(), started(login));
        // A successful sign-in with both boxes ticked saves IsLogin and Tel. AppToolKit.doctor is
        // filled from the reply's doctorInfo, whose sex the server already gives as a word.
        assertTrue(config().getBoolean("IsLogin", false));
        assertEquals("13800000001", config().getString("Tel", ""));
        assertEquals("1", AppToolKit.doctor.getId());
        assertEquals("男", AppToolKit.doctor.getSex());
        // A fresh sign-in screen refills the saved password and keeps psw_cb ticked.
        LoginActivity again = open(LoginActivity.class, new Intent());
        assertEquals("123456", text(again, R.id.txtPassword).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.psw_cb)).isChecked());
        ((CheckBox) again.findViewById(R.id.psw_cb)).performClick();
        // Unticking psw_cb before signing in clears IsLogin and the saved password, as the empty
        // field on the next fresh screen shows.
        again.findViewById(R.id.btnEnter).performClick();
        assertEquals(InformationActivity.class.getName(), started(again));
        assertFalse(config().getBoolean("IsLogin", true));
        assertEquals("", text(open(LoginActivity.class, new Intent()), R.id.txtPassword).getText().toString());

        // Each of these seeded accounts is routed by the status in its sign-in reply: waiting for
        // verification, profile still to complete, or verification failed.
        LoginActivity waiting = signInScreen("13800000002", "123456");
        waiting.findViewById(R.id.btnEnter).performClick();
        assertEquals(WaitingCheckActivity.class.getName(), started(waiting));
        LoginActivity incomplete = signInScreen("13800000004", "123456");
        incomplete.findViewById(R.id.btnEnter).performClick();
        assertEquals(InfoCheckActivity.class.getName(), started(incomplete));
        LoginActivity failed = signInScreen("13800000003", "123456");
        failed.findViewById(R.id.btnEnter).performClick();
        assertEquals(CheckFaile.class.getName(), started(failed));
    }

    @Test
    public void signInReplyWithNullDoctorInfoStillOpensTheMainScreen() throws Exception {
        // Shaped like the server's sign-in result, but doctorInfo is null. With status 1
        // (verified) the screen must still open the main screen and not fail on the missing
        // profile.
        String reply = "{\"code\":\"0\",\"message\":\"\",\"result\":"
                + "{\"token\":\"t\",\"userId\":\"101\",\"doctorId\":1,\"status\":1,\"doctorInfo\":null}}";
        // Both the splash and the sign-in screen handle this reply. Each gets it straight into its
        // private mHandler as message what 0, so no network is involved, and renaming that field
        // breaks this test. clearNextStartedActivities drops the splash's own earlier route, so
        // started() sees only the start this reply causes.
        for (Activity screen : new Activity[] {launch(), open(LoginActivity.class, new Intent())}) {
            shadowOf(screen).clearNextStartedActivities();
            android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(screen, "mHandler");
            handler.obtainMessage(0, reply).sendToTarget();
            assertEquals(InformationActivity.class.getName(), started(screen));
        }
    }

    @Test
    public void failedVerificationLeadsToTheRefilledForm() throws Exception {
        signIn("13800000003");
        CheckFaile failed = open(CheckFaile.class, new Intent());
        // The change link passes isInfo 1. The form then comes up filled with the account's last
        // submitted profile, which arrives from the server. That is why the test waits on the
        // hospital field before reading the others.
        failed.findViewById(R.id.tv_check_change).performClick();
        Intent toForm = shadowOf(failed).getNextStartedActivity();
        assertEquals(1, toForm.getIntExtra("isInfo", 0));
        InfoCheckActivity form = open(InfoCheckActivity.class, toForm);
        waitFor(() -> text(form, R.id.txtHospital).getText().toString().equals("广州中山医院"));
        assertEquals("赵强", text(form, R.id.txtRealName).getText().toString());
        assertEquals("男", text(form, R.id.txtSex).getText().toString());
        assertEquals("副主任医师", text(form, R.id.txtPost).getText().toString());
    }

    @Test
    public void smsCodeSignInKeepsTheSession() throws Exception {
        FastLoginActivity fast = open(FastLoginActivity.class, new Intent());
        text(fast, R.id.txtUserName).setText("13800000005");
        fast.findViewById(R.id.btnValidateCode).performClick();
        // The code exists only in the server's SMS inbox, so the test waits for it there and types
        // it in, as a user would from the message.
        waitFor(() -> server.smsInbox("13800000005", "ksdl") != null);
        text(fast, R.id.txtValidateCode).setText(server.smsInbox("13800000005", "ksdl"));
        fast.findViewById(R.id.btnEnter).performClick();
        assertEquals(InformationActivity.class.getName(), started(fast));
        assertEquals("5", AppToolKit.doctor.getId());
        // The token kept by the fast sign-in must be usable: a patient-list request with it
        // answers code 0.
        assertEquals("0", ask(s -> s.getPatientList(AppToolKit.token, "5", "")).getString("code"));
    }

    /**
     * Fills the whole register form, without submitting. The code is requested with type yhzc,
     * which the server refuses for a registered phone, so callers must pass numbers not yet in
     * use. Password and confirmation match.
     */
    private RegisterActivity registerScreen(String phone, String inviteCode) throws Exception {
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        text(register, R.id.txtUserName).setText(phone);
        register.findViewById(R.id.btnValidateCode).performClick();
        waitFor(() -> server.smsInbox(phone, "yhzc") != null);
        text(register, R.id.txtValidateCode).setText(server.smsInbox(phone, "yhzc"));
        text(register, R.id.txtPassword).setText("abcdef");
        text(register, R.id.txtComfirmPassword).setText("abcdef");
        text(register, R.id.txtInviteCode).setText(inviteCode);
        return register;
    }

    @Test
    public void registerWithoutInviteCodeLeadsToTheProfileForm() throws Exception {
        RegisterActivity register = registerScreen("13700000001", "");
        // tv_yixin opens Meeting directly, with no server call, so the start is read without
        // waiting.
        register.findViewById(R.id.tv_yixin).performClick();
        assertEquals(Meeting.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        ((CheckBox) register.findViewById(R.id.chkAgreeProtocol)).setChecked(false);
        // Without the protocol ticked, the submit button is disabled.
        assertFalse(register.findViewById(R.id.btnEnter).isEnabled());
        ((CheckBox) register.findViewById(R.id.chkAgreeProtocol)).setChecked(true);
        register.findViewById(R.id.btnEnter).performClick();
        // Without an invite code the new account still needs its profile, so registering leads to
        // the profile form.
        assertEquals(InfoCheckActivity.class.getName(), started(register));

        InfoCheckActivity form = open(InfoCheckActivity.class, new Intent());
        text(form, R.id.txtRealName).setText("周医生");
        form.findViewById(R.id.txtSex).performClick();
        assertEquals("女", text(form, R.id.txtSex).getText().toString());
        // The three pickers are replaced by their results: hospital 2 with request code 1,
        // department 1 with code 2, post 3 with code 3.
        pick(form, R.id.ll_infocheck_hospital, 1, new Intent().putExtra("Hospital", "上海瑞金医院").putExtra("HospitalId", 2));
        pick(form, R.id.ll_infocheck_deparment, 2, new Intent().putExtra("Department", "心内科").putExtra("DepartmentId", 1));
        pick(form, R.id.ll_infocheck_post, 3, new Intent().putExtra("Post", "主治医师").putExtra("PostId", 3));
        form.findViewById(R.id.btnCommit).performClick();
        // Committing submits the profile. A direct server login then reports status 2 (waiting)
        // and the entered name.
        assertEquals(WaitingCheckActivity.class.getName(), started(form));
        JSONObject login = ask(s -> s.login("13700000001", "abcdef")).getJSONObject("result");
        assertEquals(2, login.getInt("status"));
        assertEquals("周医生", login.getJSONObject("doctorInfo").getString("name"));
        // Opening the waiting screen afterwards must not throw.
        open(WaitingCheckActivity.class, new Intent());
    }

    /** Taps the row, checks the picker it starts, and hands the picker's result back. */
    private void pick(Activity screen, int rowId, int requestCode, Intent result) {
        screen.findViewById(rowId).performClick();
        // The row is started for result, so its intent is read from the for-result queue. The same
        // start also sits on the plain queue, and the next line drops it there, so a later
        // started() on this screen does not see the picker.
        org.robolectric.shadows.ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, toPicker.requestCode);
        shadowOf(screen).getNextStartedActivity();
        // the pickers answer with their request code as the result code
        shadowOf(screen).receiveResult(toPicker.intent, requestCode, result);
    }

    @Test
    public void registerWithInviteCodeConfirmsOrChangesTheInvitedProfile() throws Exception {
        // YX2026 is a seeded invite code. The server copies the invite's profile into the new
        // account, marks it verified and removes the code, so this code registers only once per
        // server.
        RegisterActivity register = registerScreen("13700000002", "YX2026");
        register.findViewById(R.id.btnEnter).performClick();
        // The DoctorCheck start follows the server's reply, hence the wait. Its intent carries the
        // invited profile, such as the name.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent toCheck = shadowOf(register).getNextStartedActivity();
        assertEquals(DoctorCheck.class.getName(), toCheck.getComponent().getClassName());
        assertEquals("孙伟", toCheck.getStringExtra("Name"));

        // Confirming without changes goes straight to the main screen.
        DoctorCheck unchanged = open(DoctorCheck.class, toCheck);
        assertEquals("男", text(unchanged, R.id.txtSex).getText().toString());
        unchanged.findViewById(R.id.btnEnter).performClick();
        assertEquals(InformationActivity.class.getName(), shadowOf(unchanged).getNextStartedActivity().getComponent().getClassName());
        InformationActivity main = open(InformationActivity.class, new Intent());
        // The myself tab loads the doctor's profile, and settle lets that finish before the name
        // is read. The head picture arrives later still, so it gets its own wait.
        main.findViewById(R.id.myself_layout).performClick();
        settle();
        assertEquals("孙伟", text(main, R.id.txtDrName).getText().toString());
        waitFor(() -> AppToolKit.doctor.getHeadBitmap() != null);
        // The data screen shows the AppToolKit.doctor loaded above, including the head picture.
        com.evrilin.yixin.myself.MyDataActivity data = open(com.evrilin.yixin.myself.MyDataActivity.class, new Intent());
        assertEquals("男", text(data, R.id.txtSex).getText().toString());
        assertTrue(((android.widget.ImageView) data.findViewById(R.id.imgPatient)).getDrawable() != null);

        // A second DoctorCheck from the same intent changes the hospital through the real Hospital
        // picker. Its list loads from the server and row 1 is tapped. Robolectric does not pass
        // results between screens, so the picker's result code and intent are handed back by hand.
        DoctorCheck changed = open(DoctorCheck.class, toCheck);
        changed.findViewById(R.id.ll_infocheck_hospital).performClick();
        Intent toHospital = shadowOf(changed).getNextStartedActivity();
        assertEquals(Hospital.class.getName(), toHospital.getComponent().getClassName());
        Hospital hospitals = open(Hospital.class, toHospital);
        ListView list = (ListView) hospitals.findViewById(R.id.hospital_lv);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(row(list, 1), 1, 1);
        shadowOf(changed).receiveResult(toHospital, shadowOf(hospitals).getResultCode(), shadowOf(hospitals).getResultIntent());
        assertEquals("上海瑞金医院", text(changed, R.id.txtHospital).getText().toString());
        changed.findViewById(R.id.btnEnter).performClick();
        assertEquals(InformationActivity.class.getName(), started(changed));
        // The server now holds hospital 2 and department 1 for this doctor. getDoctorWorkInfo
        // reports both ids as strings.
        assertEquals("2", ask(s -> s.getDoctorWorkInfo(AppToolKit.token, AppToolKit.doctor.getId()))
                .getJSONObject("result").getString("hospitalId"));
        assertEquals("1", ask(s -> s.getDoctorWorkInfo(AppToolKit.token, AppToolKit.doctor.getId()))
                .getJSONObject("result").getString("departmentId"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneSignsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnForgetPwd).performClick();
        // The reset screen is opened with the intent the sign-in screen started, so any extras
        // that screen passes come along.
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        text(forget, R.id.txtUserName).setText("13800000002");
        forget.findViewById(R.id.btnForgetCode).performClick();
        waitFor(() -> server.smsInbox("13800000002", "zhmm") != null);
        text(forget, R.id.txtCode).setText(server.smsInbox("13800000002", "zhmm"));
        text(forget, R.id.txtPassword).setText("newpass");
        text(forget, R.id.txtConfirm_Password).setText("other");
        forget.findViewById(R.id.btnEnter).performClick();
        // Mismatched passwords are refused on the screen before any request, so the toast is read
        // at once.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        text(forget, R.id.txtConfirm_Password).setText("newpass");
        forget.findViewById(R.id.btnEnter).performClick();
        // On success the screen finishes and the server removes the used zhmm code, leaving the
        // inbox empty. Only the new password signs in; the old one now answers code 1.
        waitFor(forget::isFinishing);
        assertNull(server.smsInbox("13800000002", "zhmm"));
        assertEquals("1", ask(s -> s.login("13800000002", "123456")).getString("code"));
        assertEquals("0", ask(s -> s.login("13800000002", "newpass")).getString("code"));
    }

    @Test
    public void pickersListTheirEntries() throws Exception {
        signIn("13800000004");
        DepartmentList departments = open(DepartmentList.class, new Intent());
        ListView list = (ListView) departments.findViewById(R.id.department_lv);
        // The department picker is ready once all three entries are listed. Tapping the first
        // answers result code 2, the request code the profile form uses for departments in pick,
        // together with its name.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(2, shadowOf(departments).getResultCode());
        assertEquals("心内科", shadowOf(departments).getResultIntent().getStringExtra("Department"));
        PostList posts = open(PostList.class, new Intent());
        ListView postList = (ListView) posts.findViewById(R.id.post_lv);
        waitFor(() -> postList.getAdapter() != null && postList.getAdapter().getCount() == 3);
        // Row 2 of the posts carries PostId 3.
        postList.performItemClick(row(postList, 2), 2, 2);
        assertEquals(3, shadowOf(posts).getResultIntent().getIntExtra("PostId", 0));
    }
}
