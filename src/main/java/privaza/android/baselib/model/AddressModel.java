/*
 * A read-only holder of address fields. There are no setters or constructor arguments, so the
 * fields are filled only by parsing. Every getter returns null for a field the parsed JSON did not
 * set.
 */
package privaza.android.baselib.model;

/**
 * A postal address of the customer, as parsed from the shop's JSON.
 */
public class AddressModel {
    private String first_name, last_name, company, address1, address2, city, state, country, pincode, mobile;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }

    public String getMobile() {
        return mobile;
    }
}
