package com.fenneto.instantx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenneto.instantx.common.appData;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void outletLogsInAndMenuOpens() {
        login("shop01", "shop1357");
        assertEquals(2, appData.user_type);
        assertEquals("85501001", appData.stationCode);
        assertNotNull(appData.allPlans);
    }
}
