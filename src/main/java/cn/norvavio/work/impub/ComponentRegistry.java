/*
 * Maps integer ids to factories. create looks up a factory, runs it with the bundle and returns
 * the product cast to the caller's type, or null if the id is unknown. get is create with a null
 * bundle.
 */
package cn.norvavio.work.impub;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ComponentRegistry {
    private Map<Integer, Factory> components;

    /**
     * Package-private, so instances are created within this package, as IMManager does.
     */
    ComponentRegistry() {
        components = Collections.synchronizedMap(new HashMap<Integer, Factory>());
    }

    public <T> T get(Context context, int id) {
        return this.create(context, id, null);
    }

    public <T> T create(Context context, int id, Bundle bundle) {
        if (components.size() > 0) {
            try {
                Factory factory = components.get(id);
                if (factory != null) {
                    // T is erased, so a mismatch with the caller's type shows up at the caller's
                    // assignment. Only a ClassCastException thrown inside the factory is logged
                    // here, and it yields null.
                    return (T)factory.create(context, bundle);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * A null factory is ignored; registering an id again replaces its earlier factory.
     */
    public void register(int id, Factory factory) {
        if (factory != null) {
            components.put(id, factory);
        }
    }


    public interface Factory<T> {
        T create(Context context, Bundle bundle);
    }

}
