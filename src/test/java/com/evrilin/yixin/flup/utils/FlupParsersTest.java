/*
 * Feeds hand-written JSON replies to the follow-up parsers and checks how each maps fields, fills
 * defaults and returns null on missing data. Each test gives one parser both a full reply and
 * broken or empty variants.
 */
package com.evrilin.yixin.flup.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evrilin.yixin.flup.bean.FlupExecutFeedFinish;
import com.evrilin.yixin.flup.bean.FlupReport;
import com.evrilin.yixin.flup.bean.TemplateItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The parsers' rules on replies shaped as their screens get them. */
@RunWith(RobolectricTestRunner.class)
public class FlupParsersTest {

    @Test
    public void followUpListCopiesCountAndAddsAgeUnit() {
        // The second entry lacks age and name but still counts. Ages gain the unit, so "35" reads
        // as "35岁".
        ArrayList<FlupExecutFeedFinish> list = FlupExecutFeedFinishParser.parserFlupExecutFeedFinish(
                "{\"code\":\"0\",\"result\":{\"count\":2,\"followupList\":["
                        + "{\"id\":\"7\",\"relationId\":\"3\",\"patientId\":\"1\",\"age\":\"35\",\"patientName\":\"张三\"},"
                        + "{\"id\":\"8\",\"relationId\":\"4\",\"patientId\":\"2\"}]}}");
        assertEquals(2, list.size());
        assertEquals("35岁", list.get(0).getAge());
        assertEquals("张三", list.get(0).getPatientName());
        assertEquals("4", list.get(1).getRelationId());
        // A result without followupList and an empty string both give null, not an empty list.
        assertNull(FlupExecutFeedFinishParser.parserFlupExecutFeedFinish("{\"code\":\"0\",\"result\":{}}"));
        assertNull(FlupExecutFeedFinishParser.parserFlupExecutFeedFinish(""));
    }

    @Test
    public void reportWithAndWithoutFeedback() {
        String base = "{\"code\":\"0\",\"result\":{\"operation\":{\"id\":\"7\",\"type\":1,\"relationTitle\":\"术后一月\"},"
                + "\"patient\":{\"name\":\"张三\",\"sex\":\"1\",\"age\":\"60\"},"
                + "\"questions\":[{\"title\":\"胸痛吗\",\"content\":\"否\",\"type\":\"1\"}]";
        FlupReport withFeedback = FlupReportParser.parserFlupReport(
                base + ",\"feedback\":{\"content\":\"按时服药\",\"createDate\":\"2026-01-02\"}}}");
        assertEquals("按时服药", withFeedback.getFlupReportFeedback().getContent());
        // Sex "1" reads as 男 and the age gains the 岁 unit. The operation type is read as an int.
        assertEquals("男", withFeedback.getFlupReportPatient().getSex());
        assertEquals("60岁", withFeedback.getFlupReportPatient().getAge());
        assertEquals(1, withFeedback.getFlupReportOperation().getType());
        assertEquals(1, withFeedback.getFlupReportQuestions().size());

        // Feedback given as an empty string instead of an object leaves the feedback null while
        // the rest of the report still parses.
        FlupReport without = FlupReportParser.parserFlupReport(base + ",\"feedback\":\"\"}}");
        assertNull(without.getFlupReportFeedback());
        assertEquals("女", FlupReportParser.parserFlupReport(base.replace("\"sex\":\"1\"", "\"sex\":\"0\"") + "}}")
                .getFlupReportPatient().getSex());
        // A non-numeric operation type drops the whole report.
        assertNull(FlupReportParser.parserFlupReport(base.replace("\"type\":1", "\"type\":\"x\"") + "}}"));
    }

    @Test
    public void libraryEntryWithoutIsAddedReadsAsNotAdded() {
        ArrayList<TemplateItem> items = TempletParser.parserTemplateItem(
                "{\"code\":\"0\",\"result\":{\"templateList\":[{\"id\":\"1\",\"templateName\":\"A\",\"isAdded\":\"1\"},"
                        + "{\"id\":\"2\",\"templateName\":\"B\"}]}}");
        assertEquals("1", items.get(0).getIsAdded());
        // A missing isAdded reads as the string "0".
        assertEquals("0", items.get(1).getIsAdded());
        assertNull(TempletParser.parserTemplateItem("{\"code\":\"0\",\"result\":{}}"));
        // parserTemplet reads result as a plain array rather than an object holding templateList.
        assertEquals(1, TempletParser.parserTemplet("{\"result\":[{\"id\":\"5\",\"templateName\":\"C\"}]}").size());
    }
}
