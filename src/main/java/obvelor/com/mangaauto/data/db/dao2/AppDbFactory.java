/*
 * Dagger factory that builds the AppDb by passing the Application from its provider to
 * DbModule.provideAppDb. Each get call asks the module again, so whether one database instance is
 * shared is decided outside this class.
 */
package obvelor.com.mangaauto.data.db.dao2;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

public final class AppDbFactory implements Factory<AppDb> {
    private final DbModule module;
    private final Provider<Application> applicationProvider;

    public AppDbFactory(DbModule module, Provider<Application> applicationProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public AppDb get() {
        // A null result from the module throws NullPointerException with this message instead of
        // being handed to the caller.
        return Preconditions.checkNotNull(module.provideAppDb(applicationProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AppDb> create(DbModule module, Provider<Application> applicationProvider) {
        return new AppDbFactory(module, applicationProvider);
    }
}
