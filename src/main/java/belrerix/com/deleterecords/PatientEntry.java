/*
 * Holds one member's details as strings and is serializable. It has an empty constructor for
 * filling by setters and a full constructor that takes every field. isEligibleForQuery decides
 * whether the entry matches a search text.
 */
package belrerix.com.deleterecords;

import java.io.Serializable;

public class PatientEntry  implements Serializable{
    String member_id;
    String member_phone_number;
    String member_first_name;
    String member_last_name;
    String member_gender;
    String member_dob;
    String member_email;
    String member_address_string;
    String member_address_geolocation;

    /**
     * Arguments are assigned in declaration order, so callers pass id, phone, first name, last
     * name, gender, dob, email, address and geolocation in that order.
     */
    public PatientEntry(String member_id, String member_phone_number, String member_first_name, String member_last_name, String member_gender, String member_dob, String member_email, String member_address_string, String member_address_geolocation) {
        this.member_id = member_id;
        this.member_phone_number = member_phone_number;
        this.member_first_name = member_first_name;
        this.member_last_name = member_last_name;
        this.member_gender = member_gender;
        this.member_dob = member_dob;
        this.member_email = member_email;
        this.member_address_string = member_address_string;
        this.member_address_geolocation = member_address_geolocation;
    }

    /**
     * Leaves every field null; FragProfile builds its entry this way and fills it from a server
     * response.
     */
    public PatientEntry()
    {

    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_phone_number() {
        return member_phone_number;
    }

    public void setMember_phone_number(String member_phone_number) {
        this.member_phone_number = member_phone_number;
    }

    public String getMember_first_name() {
        return member_first_name;
    }

    public void setMember_first_name(String member_first_name) {
        this.member_first_name = member_first_name;
    }

    public String getMember_last_name() {
        return member_last_name;
    }

    public void setMember_last_name(String member_last_name) {
        this.member_last_name = member_last_name;
    }

    public String getMember_gender() {
        return member_gender;
    }

    public void setMember_gender(String member_gender) {
        this.member_gender = member_gender;
    }

    public String getMember_dob() {
        return member_dob;
    }

    public void setMember_dob(String member_dob) {
        this.member_dob = member_dob;
    }

    public String getMember_email() {
        return member_email;
    }

    public void setMember_email(String member_email) {
        this.member_email = member_email;
    }

    public String getMember_address_string() {
        return member_address_string;
    }

    public void setMember_address_string(String member_address_string) {
        this.member_address_string = member_address_string;
    }

    public String getMember_address_geolocation() {
        return member_address_geolocation;
    }

    public void setMember_address_geolocation(String member_address_geolocation) {
        this.member_address_geolocation = member_address_geolocation;
    }

    /**
     * Matches when the lowercased query occurs in the lowercased first or last name, or unchanged
     * in the phone number. For example, query AN becomes an and matches first name Ann, and query
     * 345 matches phone 0123456. An empty query matches every entry. A null query, or a null field
     * that is reached, throws NullPointerException.
     */
    public boolean isEligibleForQuery(String queryStr) {
        queryStr = queryStr.toLowerCase();
        return getMember_first_name().toLowerCase().contains(queryStr)
                || getMember_last_name().toLowerCase().contains(queryStr)
                || getMember_phone_number().contains(queryStr);
    }
}
