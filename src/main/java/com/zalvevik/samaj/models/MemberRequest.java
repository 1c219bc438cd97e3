/*
 * Plain holder for one membership request's string fields, with no behaviour.
 */
package com.zalvevik.samaj.models;

public class MemberRequest {
    public String rid, sid, uid, created, type, name, msg, image, gender, location, mobile;
}
