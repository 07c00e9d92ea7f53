/*
 * Sends bursts of 20 requests through MockMvc to /api/task/week, where ExampleApplication's
 * limiter runs. A client passes if its first answer is a JSON array, and counts as limited if any
 * later answer has an empty body. Clients are told apart by the first X-Forwarded-For address, or
 * by remote address when the header is absent.
 */
package com.cq1080.utils.web;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.cq1080.example.ExampleApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class RequestRateLimiterTest {

    @Autowired
    private MockMvc mockMvc;

    private static RequestPostProcessor forwardedFor(String addresses) {
        return request -> {
            request.addHeader("X-Forwarded-For", addresses);
            return request;
        };
    }

    private String week(RequestPostProcessor client) throws Exception {
        return mockMvc.perform(get("/api/task/week").with(client)).andReturn().getResponse().getContentAsString();
    }

    private void assertBurstIsLimited(RequestPostProcessor client) throws Exception {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            bodies.add(week(client));
        }
        // A fresh client's first call must pass, so its body starts with ["; a blocked call comes
        // back empty.
        assertTrue(bodies.get(0).startsWith("[\""), bodies.get(0));
        assertTrue(bodies.subList(1, bodies.size()).contains(""));
    }

    @Test
    void limitsEachClientByFirstForwardedAddress() throws Exception {
        // Each test uses its own loopback address, so counts from other requests in the shared
        // context do not mix in.
        assertBurstIsLimited(forwardedFor("127.0.0.11, 127.0.0.12"));
        assertTrue(week(forwardedFor("127.0.0.13, 127.0.0.12")).startsWith("[\""));
    }

    @Test
    void countsRemoteAddressWithoutForwardedHeader() throws Exception {
        assertBurstIsLimited(request -> {
            // With no forwarded header, the client is identified by this remote address alone.
            request.setRemoteAddr("127.0.0.21");
            return request;
        });
    }
}
