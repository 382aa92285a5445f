/*
 * Checks role reporting: submitExtraData keeps the role on MergeManager, takes its create time
 * from usrole and then sends the whole role to usdata, even when usrole refuses.
 */
package com.zennerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.zennerel.sdk.manager.MergeManager;
import com.zennerel.sdk.models.MergeUserExtraData;

import org.junit.Test;

public class RoleReportTest extends SdkTest {
    private MergeUserExtraData report(String roleId) throws InterruptedException {
        MergeUserExtraData role = new MergeUserExtraData(roleId, "勇者", "1", "s1", "一区");
        // Counting first lets report run twice in one test and still wait for the new submission.
        int submitted = server.roleData.size();
        MergeManager.getInstance().submitExtraData(role);
        runUntil(() -> server.roleData.size() > submitted);
        assertSame(role, MergeManager.getInstance().userExtraData);
        return role;
    }

    @Test
    public void reportKeepsTheCreateTimeAndSubmitsTheRoleData() throws Exception {
        start();
        MergeUserExtraData role = report("r1");
        assertEquals(role.getRoleCreateTime(), server.roleData.get(0).getString("roleCreateTime"));
        assertEquals("1001", server.roleData.get(0).getString("appId"));
        // A second report of the same role id must get back the create time given the first time.
        assertEquals(role.getRoleCreateTime(), report("r1").getRoleCreateTime());
    }

    @Test
    public void refusedReportStillSubmitsTheRoleData() throws Exception {
        start();
        // A null roleId makes usrole refuse, so no create time is set and the usdata body lacks
        // it.
        report(null);
        assertFalse(server.roleData.get(0).has("roleCreateTime"));
    }
}
