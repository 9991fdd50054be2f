package privaza.android.baselib.model;

/**
 * A page's configuration as the config handlers emit it: up to four values whose meaning each
 * page defines (lists of integrations, flag objects, layout ids, ...).
 */
public class ConfigModel {
    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
}
