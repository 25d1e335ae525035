/*
 * Checks that TalkingDataHelper turns Lua's JSON strings into calls on TalkingDataAppCpa, whose
 * static events list records each call as a line. One test sends all six events and compares the
 * recorded lines, including how the order's fields are grouped. The other test shows that a
 * missing key or a non-numeric total makes a call send nothing. The list is cleared after the game
 * starts, so only each test's own calls are compared.
 */
package com.obletec.talkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.zenvodor.xym.tw.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Lua's TalkingData events reach the analytics service with the JSON's values. */
@RunWith(RobolectricTestRunner.class)
public class TalkingDataTest {

    /**
     * The object body has no braces, so tests can wrap it or append payType. The total of 300
     * equals unitPrice 150 times amount 2.
     */
    private static final String ORDER = "\"account\":\"u1\",\"orderId\":\"o9\",\"currencyType\":\"TWD\",\"total\":300,"
            + "\"category\":\"gem\",\"name\":\"60 gems\",\"unitPrice\":150,\"amount\":2";

    @Before
    public void startGame() {
        AppHost.startGame();
        TalkingDataAppCpa.events.clear();
    }

    @Test
    public void theSixEventsReachTalkingDataWithTheJsonsValues() {
        TalkingDataHelper.init("{\"appId\":\"A1\",\"channelId\":\"gp\"}");
        TalkingDataHelper.onRegister("{\"account\":\"u1\"}");
        TalkingDataHelper.onLogin("{\"account\":\"u1\"}");
        TalkingDataHelper.onCreateRole("{\"role\":\"悟空\"}");
        TalkingDataHelper.onPlaceOrder("{" + ORDER + "}");
        TalkingDataHelper.onPay("{" + ORDER + ",\"payType\":\"googleplay\"}");

        // An order is rendered as id, total and currency, followed by category/name and then price
        // times amount.
        String order = "Order{o9, 300 TWD, [gem/60 gems 150x2]}";
        assertEquals(Arrays.asList("init: A1, gp", "register: u1", "login: u1", "createRole: 悟空",
                "placeOrder: u1, " + order, "pay: u1, o9, 300, TWD, googleplay, " + order), TalkingDataAppCpa.events);
    }

    @Test
    public void aMissingKeyOrABadNumberSendsNothing() {
        // init lacks channelId, onLogin lacks account, the order's total becomes a string, and
        // onPay lacks payType; each of these calls is dropped.
        TalkingDataHelper.init("{\"appId\":\"A1\"}");
        TalkingDataHelper.onLogin("{}");
        TalkingDataHelper.onPlaceOrder("{" + ORDER.replace("300", "\"many\"") + "}");
        TalkingDataHelper.onPay("{" + ORDER + "}");
        assertTrue(TalkingDataAppCpa.events.isEmpty());
    }
}
