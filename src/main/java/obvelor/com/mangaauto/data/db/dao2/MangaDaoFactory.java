/*
 * Dagger factory that asks its provider for the AppDb on each get call and builds the MangaDao
 * through DbModule.provideMangaDao.
 */
package obvelor.com.mangaauto.data.db.dao2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import obvelor.com.mangaauto.data.db.AppDb;

public final class MangaDaoFactory implements Factory<MangaDao> {
    private final DbModule module;
    private final Provider<AppDb> dbProvider;

    public MangaDaoFactory(DbModule module, Provider<AppDb> dbProvider) {
        assert module != null;
        this.module = module;
        assert dbProvider != null;
        this.dbProvider = dbProvider;
    }

    @Override
    public MangaDao get() {
        // If provideMangaDao returns null, checkNotNull throws NullPointerException with the
        // message that follows.
        return Preconditions.checkNotNull(module.provideMangaDao(dbProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MangaDao> create(DbModule module, Provider<AppDb> dbProvider) {
        return new MangaDaoFactory(module, dbProvider);
    }
}
