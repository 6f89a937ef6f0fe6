package com.evrilin.yixin.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilin.yixin.AppToolKit;
import com.evrilin.yixin.R;
import com.evrilin.yixin.ServerScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The patient screens against the stand-in server, signed in as 李明. */
public class PatientScreensTest extends ServerScreens {

    @Before
    public void signInVerifiedDoctor() throws Exception {
        // Runs before each test. This account's data gives the counts checked below: three
        // patients and two invitations.
        signIn("13800000001");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void patientListFillsAndOpensTheRecord() throws Exception {
        // PatientFragment is a framework fragment, so it is hosted in a plain Activity through
        // getFragmentManager. commitNow attaches it before the next line looks up its views.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PatientFragment tab = new PatientFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView list = (ListView) host.findViewById(R.id.patientListView);
        // The list is ready once it has all three rows and the third row's picture has become a
        // Bitmap. Waiting for the count alone could read the rows before their pictures load.
        waitFor(() -> list.getAdapter().getCount() == 3
                && ((Map<?, ?>) list.getAdapter().getItem(2)).get("ItemImage") instanceof Bitmap);
        assertEquals("全部（3）", text(host, R.id.txtTitle));

        list.performItemClick(row(list, 0), 0, 0);
        // Tapping row 0 starts the record screen, with the patient's id and name as extras.
        Intent record = nextStarted(host);
        assertEquals("1", record.getStringExtra("patientId"));
        assertEquals("张三", record.getStringExtra("patientName"));

        PatientDetailsActivity details = open(PatientDetailsActivity.class, record);
        assertEquals("张三", text(details, R.id.txtTitle));
        // The title comes from the extras at once, but the detail rows wait for the server's
        // reply.
        waitFor(() -> text(details, R.id.labUserName).equals("张三"));
        assertEquals("男", text(details, R.id.labUserSex));
        assertTrue(text(details, R.id.labUserAge).endsWith("岁"));
        assertEquals("是", text(details, R.id.labIsSmoke));
        assertEquals("无", text(details, R.id.labFamilyHistory));
        assertEquals("冠心病", text(details, R.id.labDiseaseKind));
        // the radiography, diagnosis and discharge report sections follow the basic rows
        assertEquals(9 + 2 * 3, ((LinearLayout) details.findViewById(R.id.infoDetailContainer)).getChildCount());
    }

    /** Hands the screen's list handler a reply, as its fetch does, and runs it. */
    private void reply(Object screen, String patients) {
        // Read by reflection, so renaming mHandler breaks these tests. The message carries what 0
        // and a one-patient list reply. Idling the main looper runs it before the caller asserts.
        android.os.Handler handler = org.robolectric.util.ReflectionHelpers.getField(screen, "mHandler");
        handler.obtainMessage(0, "{\"code\":\"0\",\"message\":\"\",\"result\":{\"count\":1,\"patientList\":["
                + patients + "]}}").sendToTarget();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // a patient without a picture: no picture reply comes to redraw the list
    private static final String NO_PICTURE = "{\"patientId\":\"9\",\"relationId\":\"5\",\"name\":\"钱七\","
            + "\"birthday\":\"1960-01-01\",\"sex\":\"1\",\"age\":\"66\",\"surgeryTime\":\"2026-01-02 10:00\"}";

    @Test
    public void patientListShowsEachFetchOnceAndDropsALateReply() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PatientFragment tab = new PatientFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Detaching and reattaching the tab fetches again. The list must still hold three rows,
        // not six, so each fetch replaces the rows rather than adding to them.
        waitFor(() -> text(host, R.id.txtTitle).equals("全部（3）"));
        host.getFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getFragmentManager().beginTransaction().attach(tab).commitNow();
        waitFor(() -> text(host, R.id.txtTitle).equals("全部（3）"));
        ListView list = (ListView) host.findViewById(R.id.patientListView);
        assertEquals(3, list.getAdapter().getCount());
        // A reply handed straight to the handler replaces the rows as well: three become one.
        // NO_PICTURE has no headThumb, so no picture load follows that could change the list after
        // the assertion.
        reply(tab, NO_PICTURE);
        assertEquals(1, list.getCount());

        // A second tab replaces the first and is removed at once, so any reply to its fetch
        // arrives after it is gone. settle lets that reply run, and the test fails if handling it
        // throws.
        PatientFragment left = new PatientFragment();
        host.getFragmentManager().beginTransaction().replace(android.R.id.content, left).commitNow();
        host.getFragmentManager().beginTransaction().remove(left).commitNow();
        settle();
        // The same for the record screen. It is built for patient 1 and taken through pause, stop
        // and destroy. Its info fragment's handler then gets a real getPatientInfo reply, which
        // must be handled without throwing.
        org.robolectric.android.controller.ActivityController<PatientDetailsActivity> details = Robolectric.buildActivity(
                PatientDetailsActivity.class, new Intent().putExtra("patientId", "1")).setup();
        Object record = details.get().getFragmentManager().findFragmentById(R.id.infoFragment);
        details.pause().stop().destroy();
        android.os.Handler recordHandler = org.robolectric.util.ReflectionHelpers.getField(record, "mHandler");
        recordHandler.obtainMessage(0, ask(s -> s.getPatientInfo(AppToolKit.token, "1", "1")).toString()).sendToTarget();
        settle();
    }

    @Test
    public void invitationsListInviteByPhoneAndShowQrCode() throws Exception {
        NewPatientActivity screen = open(NewPatientActivity.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.patientListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("赵六", ((TextView) row(list, 0).findViewById(R.id.txtPatientName)).getText().toString());
        // The second entry has only an id and a name, with no birthday, sex or picture, and must
        // still be shown as a row.
        reply(screen, NO_PICTURE + ",{\"patientId\":\"10\",\"name\":\"孙八\"}");
        assertEquals(3, list.getCount());

        ((TextView) screen.findViewById(R.id.labPatientPhone)).setText("123");
        screen.findViewById(R.id.btnToInvite).performClick();
        // The server accepts only 1 followed by ten digits, so "123" comes back as its refusal
        // toast after the round trip, hence waitFor.
        waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) screen.findViewById(R.id.labPatientPhone)).setText("13912345678");
        screen.findViewById(R.id.btnToInvite).performClick();
        waitFor(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));

        // The QR code is shown in a dialog whose custom view is an ImageView. It must hold a
        // drawable once the code is drawn.
        screen.findViewById(R.id.imgMyBarCode).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ImageView code = (ImageView) org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertNotNull(code.getDrawable());
    }

    @Test
    public void acceptingSendsCheckedTagsAndReturnsToReloadedInvitations() throws Exception {
        NewPatientActivity invitations = open(NewPatientActivity.class, new Intent());
        ListView list = (ListView) invitations.findViewById(R.id.patientListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, 0).findViewById(R.id.btnAccept).performClick();
        // Accept on row 0 passes patient 4 and relation 1 to the accept screen.
        Intent toAccept = org.robolectric.Shadows.shadowOf(invitations).getNextStartedActivity();
        assertEquals("4", toAccept.getStringExtra("patientId"));
        assertEquals("1", toAccept.getStringExtra("relationId"));

        AcceptNewPatientActivity accept = open(AcceptNewPatientActivity.class, toAccept);
        LinearLayout tags = (LinearLayout) accept.findViewById(R.id.typeSelectorContainer);
        // The server sends the five tags in the same reply as the patient's details, so once the
        // tags are shown the detail fields can be read.
        waitFor(() -> tags.getChildCount() == 5);
        assertEquals("赵六", text(accept, R.id.txtUserName));
        assertEquals("女", text(accept, R.id.txtUserSex));
        assertEquals("有", text(accept, R.id.txtFamilyMedicalHistory));
        assertEquals("结构性心脏病", text(accept, R.id.txtDiseaseKind));
        ((CheckBox) tags.getChildAt(1)).setChecked(true);
        // With the second tag ticked, accepting sends its id and returns to the invitations
        // screen. The server moves the patient to this doctor and removes the invitation, leaving
        // four patients and one invitation.
        accept.findViewById(R.id.btnEnter).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(accept).peekNextStartedActivity() != null);
        assertEquals(NewPatientActivity.class.getName(), nextStarted(accept).getComponent().getClassName());
        assertEquals(4, ask(s -> s.getPatientList(AppToolKit.token, "1", "")).getJSONObject("result").getInt("count"));
        assertEquals(1, ask(s -> s.getInvitePatientList(AppToolKit.token, "1")).getJSONObject("result").getInt("count"));
    }
}
