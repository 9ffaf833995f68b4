package com.mirabex.tunekast3.modules;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the added modules by name; the module of "Name" is the class NameModule in this package.
 */
@Singleton
public class ApplicationModuleFactory {
    /**
     * A linked map, so getModules lists modules in the order their names were first added.
     */
    private final Map<String, ApplicationModule> modules = new LinkedHashMap<>();

    /**
     * Throws when the name has no module class.
     */
    public synchronized void addModule(String name) {
        try {
            // For example, "Flurry" loads FlurryModule from this package, which needs a
            // no-argument constructor. Adding a name again replaces its module with a new
            // instance.
            Class<?> type = Class.forName(ApplicationModule.class.getPackage().getName() + "." + name + "Module");
            modules.put(name, (ApplicationModule) type.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no module " + name, e);
        }
    }

    /**
     * Null when no module was added under the name.
     */
    public synchronized ApplicationModule getModule(String name) {
        return modules.get(name);
    }

    /**
     * The module added under the name when it is of that type, else null.
     */
    public <T> T getModule(String name, Class<T> type) {
        ApplicationModule module = getModule(name);
        return type.isInstance(module) ? type.cast(module) : null;
    }

    public synchronized void removeModule(String name) {
        modules.remove(name);
    }

    public synchronized List<ApplicationModule> getModules() {
        // Returns a copy, so callers can iterate while modules are added or removed.
        return new ArrayList<>(modules.values());
    }
}
