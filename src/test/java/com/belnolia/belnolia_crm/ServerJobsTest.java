package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import unnamed.ServerStandIns;

/** The network jobs through the channel, answered by the servers' stand-ins (stubs/unnamed, stubs/servers). */
public class ServerJobsTest extends ChannelHarness {
    static final String ANN = "cloud-u1-4f9c2a7e1b3d5860";

    @Before
    public void servers() {
        ServerStandIns.install();
    }

    /** Signs in as user u1 (Ann) of cloud.json, working in team t1 with its client c1. */
    void signInToTeam() throws Exception {
        call("setCloudSession", "value", new JSONObject().put("accessToken", ANN).put("expiresAt", System.currentTimeMillis() + 7200000L)
                .put("user", new JSONObject().put("id", "u1").put("email", "ann.berger@example.com").put("displayName", "Ann Berger"))
                .toString());
        call("writeState", "json", new JSONObject().put("clients", new JSONArray().put(new JSONObject().put("id", "c1").put("name", "Dora")))
                .put("settings", new JSONObject().put("cloudWorkspace", new JSONObject().put("teamId", "t1").put("userId", "u1")
                        .put("role", "member").put("scope", "edit").put("accessEpoch", "e1")
                        .put("leaseUntil", System.currentTimeMillis() + 3600000L))).toString());
    }

    @Test
    public void teamCustomerHandoffNamesTheTeammate() throws Exception {
        signInToTeam();
        assertEquals("Recent team activity \u00b7 Ben Ortiz", call("teamCustomerHandoff", "workspaceId", "team_t1_u1", "clientId", "c1"));
    }
}
