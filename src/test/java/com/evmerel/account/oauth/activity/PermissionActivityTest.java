/*
 * Checks under Robolectric that PermissionActivity, once set up, requests READ_CONTACTS and
 * GET_ACCOUNTS with request code 1. When the permission result arrives it reports a single boolean
 * through its static callback, clears that callback and finishes. The boolean is true only when
 * every permission was granted. start() points the callback at the per-test results list before
 * building the activity, so every report ends up there in order.
 */
package com.evmerel.account.oauth.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty list.
     */
    private final List<Boolean> results = new ArrayList<>();

    private PermissionActivity start() {
        // The callback is static and the activity sets it to null after reporting, so it is
        // reassigned before every build, including the second build in the denial test.
        PermissionActivity.callback = results::add;
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    @Test
    public void asksBothPermissionsAndReportsTrueWhenAllGranted() {
        PermissionActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // assertArrayEquals compares by position, so the order of the request is part of the
        // check.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);
        // Feeds back the request code and permissions the activity asked for, with both granted.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true), results);
        // The callback is gone after one report, so a second result could not report again.
        assertNull(PermissionActivity.callback);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneDeniedGivesFalseAndAnEmptyResultGivesNothing() {
        PermissionActivity activity = start();
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};
        activity.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false), results);

        activity = start();
        // Empty arrays carry no grant and no denial.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // results still holds only the first false, so the empty result reported nothing. The
        // activity still cleared the callback and finished.
        assertEquals(List.of(false), results);
        assertNull(PermissionActivity.callback);
        assertTrue(activity.isFinishing());
    }
}
