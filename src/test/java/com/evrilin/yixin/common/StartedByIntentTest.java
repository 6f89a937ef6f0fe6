/*
 * Opens screens that start from an intent alone and checks what each one hands back or shows. The
 * date picker and the doctor picker return their choice as result extras. The picture screen loads
 * an image from a server file URL, and the callback screen finishes itself at once.
 */
package com.evrilin.yixin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrilin.yixin.R;
import com.evrilin.yixin.ServerScreens;
import com.evrilin.yixin.infoactivity.BigPicture;
import com.evrilin.yixin.wxapi.WXEntryActivity;

import org.junit.Test;

/** The screens that only an intent starts. */
public class StartedByIntentTest extends ServerScreens {

    @Test
    public void datePickerReturnsTheChosenDate() {
        DateSelectorActivity screen = open(DateSelectorActivity.class, new Intent());
        ((DatePicker) screen.findViewById(R.id.datePicker)).updateDate(2026, 2, 5);
        screen.findViewById(R.id.btnEnter).performClick();
        // DatePicker months are zero-based, so month 2 set above comes back as 3 in the date
        // extra, and no zero padding is added to month or day.
        assertEquals("2026-3-5", shadowOf(screen).getResultIntent().getStringExtra("date"));
    }

    @Test
    public void doctorPickerListsTheHospitalsDoctors() throws Exception {
        signIn("13800000001");
        // The extra key is used exactly as spelled. Its hospital id selects whose doctors are
        // listed, and the sign-in above is needed for that request.
        DoctorSelectorActivity screen = open(DoctorSelectorActivity.class, new Intent().putExtra("hosptialId", "1"));
        ListView list = (ListView) screen.findViewById(R.id.doctorListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Position 1 is the second of the two rows, and that row's name and id become the result
        // extras.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("陈静", shadowOf(screen).getResultIntent().getStringExtra("doctorName"));
        assertEquals("5", shadowOf(screen).getResultIntent().getStringExtra("doctorId"));
    }

    @Test
    public void bigPictureShowsThePicture() throws Exception {
        BigPicture screen = open(BigPicture.class, new Intent().putExtra("PictureURL", server.baseUrl() + "files/ecg1.png"));
        ImageView picture = (ImageView) screen.findViewById(R.id.iv_big_picture);
        // The image arrives over the network, so the drawable is checked only after it has been
        // set.
        waitFor(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
    }

    @Test
    public void weChatCallbackOpensAndCloses() {
        // The screen is already finishing when open returns.
        assertTrue(open(WXEntryActivity.class, new Intent()).isFinishing());
    }
}
