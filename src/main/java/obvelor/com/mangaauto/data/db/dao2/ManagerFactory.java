/*
 * Dagger factory for the AppPreferences object, built by DbModule from the Application. It keeps
 * no instance of its own, so every get yields whatever the module returns for that call.
 */
package obvelor.com.mangaauto.data.db.dao2;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.manager.AppPreferences;

/**
 * Factory that builds AppPreferences through DbModule.providePreferences, asking the provider for
 * the Application on every get call.
 */
public final class ManagerFactory implements Factory<AppPreferences> {
    private final DbModule module;
    /**
     * Read lazily in get rather than in the constructor, so the Application is not needed when the
     * factory is built.
     */
    private final Provider<Application> applicationProvider;

    public ManagerFactory(DbModule module, Provider<Application> applicationProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public AppPreferences get() {
        return Preconditions.checkNotNull(module.providePreferences(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AppPreferences> create(DbModule module, Provider<Application> applicationProvider) {
        return new ManagerFactory(module, applicationProvider);
    }
}
