/*
 * Plain holder filled by setters from stored settings and read back through getters;
 * default_values and error_message are only ever set. Because the class is Serializable, the whole
 * object graph is written when it goes into an Intent or Bundle, including detailsObject and the
 * observer list.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One configured integration of a page (a webview, hook, widget, search provider or order note),
 * as built from the stored settings. Serializable so it can travel in an Intent.
 */
public class IntegrationsModel implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape, and adding or
     * removing a field changes it. position is kept as a String here, unlike the int positions of
     * the other models.
     */
    private String type, label, extra_details, value, integration_id, version, position, id, event;
    private String default_values, error_message, url;
    /**
     * False unless setRequired(true) is called.
     */
    private boolean required;
    /**
     * Its runtime type is up to the caller, but it must be Serializable, or serializing this
     * integration throws NotSerializableException.
     */
    private Object detailsObject;
    /**
     * Every ObserverModel in the list is serialized along with the integration; the list is null
     * when never set.
     */
    private ArrayList<ObserverModel> observerModelArrayList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIntegration_id() {
        return integration_id;
    }

    public void setIntegration_id(String integration_id) {
        this.integration_id = integration_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }

    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public void setObserverModelArrayList(ArrayList<ObserverModel> observerModelArrayList) {
        this.observerModelArrayList = observerModelArrayList;
    }
}
