/*
 * Talks to the back end over HTTP without any screen. token logs in and returns the session token.
 * call posts a form to one gateway whose INTERFACE_NAME field selects the operation, and each test
 * asserts the message that comes back. Forms are flat arrays of alternating field names and
 * values, which concat extends. Some tests depend on the order of their calls, because a
 * successful check-in or rating makes the next identical call answer that it was already done.
 */
package com.lanravan.xzh.events;

import com.google.gson.Gson;
import com.lanravan.xzh.AppCase;
import com.lanravan.xzh.settings.Ui;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The rules the back end keeps for the activities whatever a client sends: sign-ups inside the
 * window and on the name list (a change any time), check-ins in person inside the window and once,
 * a rating once from the activity's day on, and the days a reservation cannot take.
 */
public class RulesTest extends AppCase {

    private static final String GATEWAY = "http://api.example:7788/xzhweb/XZH2Controller/getApiInformation";

    private static String token(String loginId) throws Exception {
        // Logs in and reads the token field from the JSON reply. A reply without it fails with a
        // NullPointerException on toString.
        return new Gson().fromJson(Ui.http("http://api.example:7788/xzhweb/interface/login", "loginId", loginId,
                "password", "123456", "comId", "xzh"), Map.class).get("token").toString();
    }

    /** The gateway's RETURN_MESSAGE2 (or RESULT) for the call posted as a form. */
    private static String call(String... form) throws Exception {
        // Gson reads the reply into a Map and turns JSON numbers into Double, which is why a
        // numeric RESULT comes back as text like 1.0.
        Map<?, ?> reply = new Gson().fromJson(Ui.http(GATEWAY, form), Map.class);
        // RESULT wins when present. Without either key, String.valueOf gives the text null, so an
        // assertion shows that instead of throwing.
        return String.valueOf(reply.containsKey("RESULT") ? reply.get("RESULT") : reply.get("RETURN_MESSAGE2"));
    }

    private static String confirm(String token, int hdslId, String phone, String address) throws Exception {
        // Name, sex, ID and pick-up point code are fixed; only the activity id, phone and address
        // vary. Concatenating with an empty string turns the id into text.
        return call("INTERFACE_NAME", "SetAActivityResult", "token", token, "HDSLID", "" + hdslId, "PHONE", phone,
                "NAME", "李四", "SEX", "M", "IDCARD", "330106198703151234", "GETONPOINTCODE", "1", "RECEIVEADRESS", address);
    }

    @Test
    public void aSignUpNeedsTheWindowAndTheNameListButAChangeDoesNot() throws Exception {
        String lisi = token("lisi");
        // Activity 104 is refused on time and 103 is accepted. liuyang is refused on 101 for not
        // being on its list.
        assertEquals("不在报名时间内", confirm(lisi, 104, "13805710002", "上城区"));
        assertEquals("报名成功", confirm(lisi, 103, "13805710002", "滨江区"));
        assertEquals("您不在该活动的名单中", confirm(token("liuyang"), 101, "13805710004", "上城区"));
        // SetCActivityResult is held to the window as well, here for activity 302.
        assertEquals("不在报名时间内", call("INTERFACE_NAME", "SetCActivityResult", "token", lisi, "HDSLID", "302",
                "PHONE", "13805710002", "NAME", "李四", "SEX", "M", "IDCARD", "330106198703151234"));
    }

    @Test
    public void aCheckInIsInPersonInsideItsWindowAndOnce() throws Exception {
        String lisi = token("lisi");
        // Every check-in call shares these fields. concat adds the check-in type and the phone of
        // the person checked in.
        String[] checkIn = {"INTERFACE_NAME", "SetCheckInResult", "token", lisi, "HDSLID", "103", "CHECKINID", "2"};
        // Type 0 with another person's number is refused as not in person. Type 1 with the same
        // number is refused because lisi is not in charge.
        assertEquals("只能为本人签到", call(concat(checkIn, "CHECKINTYPE", "0", "MOBILENO", "13905710021")));
        assertEquals("您不是负责人，无法代签", call(concat(checkIn, "CHECKINTYPE", "1", "MOBILENO", "13905710021")));
        // The success must come before the repeat, which then answers that the check-in was
        // already made.
        assertEquals("签到成功", call(concat(checkIn, "CHECKINTYPE", "0", "MOBILENO", "13805710002")));
        assertEquals("已签到", call(concat(checkIn, "CHECKINTYPE", "0", "MOBILENO", "13805710002")));
        // Activity 102 has no check-in with id 2.
        assertEquals("签到不存在", call(concat(new String[] {"INTERFACE_NAME", "SetCheckInResult", "token", lisi, "HDSLID", "102",
            "CHECKINID", "2"}, "CHECKINTYPE", "0", "MOBILENO", "13805710002")));
    }

    private static String[] concat(String[] head, String... tail) {
        // Copies head, then tail, into one new array. The eight-field check-in base plus four more
        // fields gives twelve, and neither input is changed.
        String[] all = new String[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }

    @Test
    public void anActivityIsRatedOnceByThoseWhoTookPartFromItsDayOn() throws Exception {
        String lisi = token("lisi");
        // 101 is refused as not taken part, and 303 is refused for liuyang as not yet open to
        // rating.
        assertEquals("您未参加该活动", call("INTERFACE_NAME", "SetActivityEvaluate", "token", lisi, "HDSLID", "101", "SERVEFLAG", "5"));
        assertEquals("暂时无法评价", call("INTERFACE_NAME", "SetActivityEvaluate", "token", token("liuyang"), "HDSLID", "303", "SERVEFLAG", "5"));
        assertEquals("评价成功", call("INTERFACE_NAME", "SetActivityEvaluate", "token", lisi, "HDSLID", "102", "SERVEFLAG", "4"));
        // Must follow the first rating of 102: the identical call is now refused.
        assertEquals("您已评价", call("INTERFACE_NAME", "SetActivityEvaluate", "token", lisi, "HDSLID", "102", "SERVEFLAG", "4"));
    }

    @Test
    public void weekendsAndPublicHolidaysAreNoReservationDays() throws Exception {
        // a Saturday, a Tuesday, and a Wednesday of the National Day holidays
        assertEquals("0.0", call("INTERFACE_NAME", "JugeHoliday", "DATE", "2030-01-05"));
        // 1.0 marks a day a reservation can take, and 0.0 one it cannot.
        assertEquals("1.0", call("INTERFACE_NAME", "JugeHoliday", "DATE", "2030-01-08"));
        assertEquals("0.0", call("INTERFACE_NAME", "JugeHoliday", "DATE", "2030-10-02"));
    }
}
