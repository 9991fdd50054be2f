package privaza.android.baselib.model;

/**
 * The shop client's basic details from the store backend (AppSession.clientBasicInfo), parsed
 * from its JSON: here, how product images are shown.
 */
public class ClientBasicInfoModel {
    private ImageConfigModel imageConfigModel;

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }
}
