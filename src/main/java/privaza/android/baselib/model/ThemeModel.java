/*
 * Holds a set of display settings: five strings named as colours, a layout_type string, a nested
 * LogoModel, five booleans and an int submenu level count. It is Parcelable. writeToParcel and the
 * Parcel constructor handle the thirteen values in one shared order. The nested LogoModel goes
 * through its own writeParcelable and readParcelable round trip, and the other values are written
 * as strings, bytes or an int.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeModel implements Parcelable {
    /**
     * Colours and layout_type are kept as raw strings; nothing here validates or parses their
     * format.
     */
    private String bg_color,text_color,secondary_bg_color,secondary_text_color,icon_color,layout_type;
    private LogoModel logoModel;
    /**
     * Each flag defaults to false after the no-arg constructor and is parcelled as a single byte,
     * 1 or 0.
     */
    private boolean showText,drawer,hide_tabbar,show_search_on_top,show_cart_on_header;
    /**
     * No range check is applied. Because it is written with writeInt, any int value, negative
     * included, survives a parcel round trip.
     */
    private int submenu_levels;

    /**
     * Leaves all strings and logoModel null, all flags false and submenu_levels at 0. The writers
     * accept these nulls, and they read back as null.
     */
    public ThemeModel() {
    }

    public String getBg_color() {
        return bg_color;
    }
    /**
     * Plain read of the drawer flag, which is named get rather than is.
     */
    public boolean getDrawer() {
        return drawer;
    }

    public boolean getHide_tabbar() {
        return hide_tabbar;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public LogoModel getLogoModel() {
        return logoModel;
    }

    public String getSecondary_bg_color() {
        return secondary_bg_color;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public int getSubmenu_levels() {
        return submenu_levels;
    }

    public String getText_color() {
        return text_color;
    }

    public boolean isShowText() {
        return showText;
    }

    public boolean isShow_cart_on_header() {
        return show_cart_on_header;
    }

    public boolean isShow_search_on_top() {
        return show_search_on_top;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setDrawer(boolean drawer) {
        this.drawer = drawer;
    }

    public void setHide_tabbar(boolean hide_tabbar) {
        this.hide_tabbar = hide_tabbar;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }

    public void setLogoModel(LogoModel logoModel) {
        this.logoModel = logoModel;
    }

    public void setSecondary_bg_color(String secondary_bg_color) {
        this.secondary_bg_color = secondary_bg_color;
    }

    public void setSecondary_text_color(String secondary_text_color) {
        this.secondary_text_color = secondary_text_color;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setShow_cart_on_header(boolean show_cart_on_header) {
        this.show_cart_on_header = show_cart_on_header;
    }

    public void setShow_search_on_top(boolean show_search_on_top) {
        this.show_search_on_top = show_search_on_top;
    }

    public void setSubmenu_levels(int submenu_levels) {
        this.submenu_levels = submenu_levels;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: five colours, logoModel, showText, layout_type, drawer, hide_tabbar,
     * show_search_on_top, show_cart_on_header, submenu_levels. The Parcel constructor reads this
     * exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bg_color);
        dest.writeString(this.text_color);
        dest.writeString(this.secondary_bg_color);
        dest.writeString(this.secondary_text_color);
        dest.writeString(this.icon_color);
        // Writes LogoModel's class name followed by its own parcel data. A null logo writes a null
        // marker that the constructor reads back as null.
        dest.writeParcelable(this.logoModel, flags);
        // showText is written between logoModel and layout_type rather than alongside the other
        // flags, and the constructor mirrors that placement.
        dest.writeByte(this.showText ? (byte) 1 : (byte) 0);
        dest.writeString(this.layout_type);
        dest.writeByte(this.drawer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hide_tabbar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_search_on_top ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_cart_on_header ? (byte) 1 : (byte) 0);
        // Written as four bytes and read back with readInt as the last value, so submenu_levels
        // must remain the final read.
        dest.writeInt(this.submenu_levels);
    }

    /**
     * Used by CREATOR; it reads the thirteen values in the same order writeToParcel wrote them.
     */
    protected ThemeModel(Parcel in) {
        this.bg_color = in.readString();
        this.text_color = in.readString();
        this.secondary_bg_color = in.readString();
        this.secondary_text_color = in.readString();
        this.icon_color = in.readString();
        // The class loader resolves the LogoModel class name that writeParcelable stored.
        this.logoModel = in.readParcelable(LogoModel.class.getClassLoader());
        this.showText = in.readByte() != 0;
        this.layout_type = in.readString();
        this.drawer = in.readByte() != 0;
        this.hide_tabbar = in.readByte() != 0;
        this.show_search_on_top = in.readByte() != 0;
        this.show_cart_on_header = in.readByte() != 0;
        this.submenu_levels = in.readInt();
    }

    /**
     * Parcel finds this public static final CREATOR field by name. newArray returns an array of
     * the given size filled with nulls.
     */
    public static final Creator<ThemeModel> CREATOR = new Creator<ThemeModel>() {
        @Override
        public ThemeModel createFromParcel(Parcel source) {
            return new ThemeModel(source);
        }

        @Override
        public ThemeModel[] newArray(int size) {
            return new ThemeModel[size];
        }
    };
}
