/*
 * Dagger factory that fetches the AppDb from its provider and hands it to DbModule.provideImageDao
 * each time get is called.
 */
package obvelor.com.mangaauto.data.db.dao2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

public final class ImageDaoFactory implements Factory<ImageDao> {
    private final DbModule module;
    private final Provider<AppDb> dbProvider;

    public ImageDaoFactory(DbModule module, Provider<AppDb> dbProvider) {
        assert module != null;
        this.module = module;
        assert dbProvider != null;
        this.dbProvider = dbProvider;
    }

    @Override
    public ImageDao get() {
        // Throws NullPointerException with the message below if the module returns null, so
        // callers never receive a null ImageDao.
        return Preconditions.checkNotNull(module.provideImageDao(dbProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ImageDao> create(DbModule module, Provider<AppDb> dbProvider) {
        return new ImageDaoFactory(module, dbProvider);
    }
}
