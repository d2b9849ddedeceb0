/*
 * Stand-in for the device's build information (android.os.SMARTBuild is the device framework's):
 * the model that Build.MODEL names, or null for a model that ModelType does not list.
 */
package android.os;

import com.norletor.commonframework.ModelType;

public final class SMARTBuild {

    public static final ModelType MODEL = modelOf(Build.MODEL);

    private SMARTBuild() {
    }

    private static ModelType modelOf(String name) {
        for (ModelType model : ModelType.values()) {
            if (model.name().equals(name)) {
                return model;
            }
        }
        return null;
    }
}
