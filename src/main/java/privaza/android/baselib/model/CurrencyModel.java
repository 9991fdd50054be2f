package privaza.android.baselib.model;

/**
 * A currency the user can shop in: its code and its rate against the store's currency (0 until
 * the rate is loaded).
 */
public class CurrencyModel {
    private String code;
    private double rate;

    public String getCode() {
        return code;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
