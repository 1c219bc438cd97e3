/*
 * Holds one matrimonial profile as strings. getParam turns most fields into a URL-encoded query
 * string, getAge derives whole years from dob against today's date, and initNulls replaces null
 * fields with empty strings so that later string use does not hit null.
 */
package com.zalvevik.samaj.models;

import android.net.Uri;

import com.zalvevik.samaj.constants.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Matrimonial {
    public String mid = "", sid = "", uid = "", image = "", name = "", father = "", mother = "", gender = "", btime = "";
    public String bplace = "", dob = "", height = "", education = "", self_work = "", annual_income = "";
    public String father_work = "", curr_loc = "", native_loc = "", gotra_self = "", gotra_m = "", gotra_gm = "", gotra_mgm = "";
    public String mobile = "", created = "", updated = "";

    public Matrimonial() {
    }

    /**
     * Only mid is set; every other field keeps its empty-string default.
     */
    public Matrimonial(String mid) {
        this.mid = mid;
    }

    /**
     * Each value passes through Uri.encode, so spaces, & and = stay inside their own field. mid,
     * image, annual_income, created and updated are not sent.
     */
    public String getParam() {
        return "sid=" + Uri.encode(sid) + "&uid=" + Uri.encode(uid) + "&name=" + Uri.encode(name) + "&father=" + Uri.encode(father) + "&mother=" + Uri.encode(mother) + "&btime=" + Uri.encode(btime) + "&bplace=" + Uri.encode(bplace) + "&gender=" + Uri.encode(gender) + "&dob=" + Uri.encode(dob) + "&height=" + Uri.encode(height) + "&education=" + Uri.encode(education) + "&self_work=" + Uri.encode(self_work) + "&father_work=" + Uri.encode(father_work) + "&curr_loc=" + Uri.encode(curr_loc) + "&native_loc=" + Uri.encode(native_loc) + "&gotra_self=" + Uri.encode(gotra_self) + "&gotra_m=" + Uri.encode(gotra_m) + "&gotra_gm=" + Uri.encode(gotra_gm) + "&gotra_mgm=" + Uri.encode(gotra_mgm) + "&mobile=" + Uri.encode(mobile);
    }

    public String getAge() {
        String age = "";
        Date currentDate = new Date();
        try {
            Date dateOfBirth = Constants.dateFormat.parse(dob);

            // Whole years lived: "20/05/2000" gives "17" up to 19/05/2018 and "18" from 20/05/2018.
            // An unparseable or null dob returns "".
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // Subtracting the two yyyyMMdd numbers and dividing by 10000 drops the month-day part,
            // and a birthday not yet reached takes one year off: 20180519 - 20000520 = 179999,
            // which gives 17.
            age = (Integer.parseInt(day.format(currentDate)) - Integer.parseInt(day.format(dateOfBirth))) / 10000 + "";
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Covers 23 of the 25 fields; mother and annual_income are left as they are.
     */
    public void initNulls() {
        if (name == null)
            name = "";
        if (btime == null)
            btime = "";
        if (bplace == null)
            bplace = "";
        if (curr_loc == null)
            curr_loc = "";
        if (education == null)
            education = "";
        if (height == null)
            height = "";
        if (native_loc == null)
            native_loc = "";
        if (image == null)
            image = "";
        if (mobile == null)
            mobile = "";
        if (father == null)
            father = "";
        if (father_work == null)
            father_work = "";
        if (self_work == null)
            self_work = "";
        if (dob == null)
            dob = "";

        if (created == null) {
            created = "";
        }

        if (updated == null) {
            updated = "";
        }
        if (gender == null) {
            gender = "";
        }
        if (uid == null) {
            uid = "";
        }
        if (sid == null) {
            sid = "";
        }
        if (mid == null) {
            mid = "";
        }

        if (gotra_gm == null) {
            gotra_gm = "";
        }
        if (gotra_m == null) {
            gotra_m = "";
        }
        if (gotra_mgm == null) {
            gotra_mgm = "";
        }
        if (gotra_self == null) {
            gotra_self = "";
        }
    }
}
