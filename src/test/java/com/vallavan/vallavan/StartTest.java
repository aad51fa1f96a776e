package com.vallavan.vallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.vallavan.vallavan.base.XgBaseApp;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void loginOpensHome() throws Exception {
        FramActivity fram = login("patrol01", "123456");
        assertNotNull(XgBaseApp.getToken());
        assertEquals(1, XgBaseApp.getInstance().getNotices());
    }
}
